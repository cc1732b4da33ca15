/*
 * Inherits the default decoding; registered with header '4','D', reading two bytes.
 */
package app.protocol;

class Command54 extends CommandDecoder.Command {
    Command54(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
