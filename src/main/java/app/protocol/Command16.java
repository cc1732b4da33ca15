/*
 * Inherits the default decoding; registered with header '4','2', reading two bytes.
 */
package app.protocol;

class Command16 extends CommandDecoder.Command {
    Command16(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
