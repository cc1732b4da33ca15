/*
 * Inherits the default decoding; registered with header '4','7', reading one byte.
 */
package app.protocol;

class Command5 extends CommandDecoder.Command {
    Command5(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
