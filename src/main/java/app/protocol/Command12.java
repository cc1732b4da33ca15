/*
 * Inherits the default decoding; registered with header '4','0', reading two bytes.
 */
package app.protocol;

class Command12 extends CommandDecoder.Command {
    Command12(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
