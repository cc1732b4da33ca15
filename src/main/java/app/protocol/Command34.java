/*
 * Inherits the default decoding; registered with header '4','F', reading two bytes.
 */
package app.protocol;

class Command34 extends CommandDecoder.Command {
    Command34(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
