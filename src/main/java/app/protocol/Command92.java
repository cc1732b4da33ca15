/*
 * Inherits the default decoding; registered with header '6','7', reading one byte.
 */
package app.protocol;

class Command92 extends CommandDecoder.Command {
    Command92(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
