/*
 * Inherits the default decoding; registered with header '4','4', reading one byte.
 */
package app.protocol;

class Command76 extends CommandDecoder.Command {
    Command76(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
