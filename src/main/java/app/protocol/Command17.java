/*
 * Inherits the default decoding; registered with header '4','4', reading one byte.
 */
package app.protocol;

class Command17 extends CommandDecoder.Command {
    Command17(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
