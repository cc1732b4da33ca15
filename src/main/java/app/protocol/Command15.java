/*
 * Inherits the default decoding; registered with header '4','9', reading one byte.
 */
package app.protocol;

class Command15 extends CommandDecoder.Command {
    Command15(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
