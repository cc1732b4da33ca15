/*
 * Inherits the default decoding; registered with header '6','2', reading one byte.
 */
package app.protocol;

class Command73 extends CommandDecoder.Command {
    Command73(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
