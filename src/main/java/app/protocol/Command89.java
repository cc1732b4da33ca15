/*
 * Inherits the default decoding; registered with header '4','E', reading two bytes.
 */
package app.protocol;

class Command89 extends CommandDecoder.Command {
    Command89(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
