/*
 * Inherits the default decoding; registered with header '4','5', reading one byte.
 */
package app.protocol;

class Command4 extends CommandDecoder.Command {

    Command4(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
