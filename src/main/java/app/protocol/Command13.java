/*
 * Inherits the default decoding; registered with header '4','1', reading one byte.
 */
package app.protocol;

class Command13 extends CommandDecoder.Command {
    Command13(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
