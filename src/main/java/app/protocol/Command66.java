/*
 * Inherits the default decoding; registered with header '4','C', reading two bytes.
 */
package app.protocol;

class Command66 extends CommandDecoder.Command {
    Command66(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
