/*
 * Inherits the default decoding; registered with header '4','6', reading two bytes.
 */
package app.protocol;

class Command67 extends CommandDecoder.Command {
    Command67(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
