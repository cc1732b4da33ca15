/*
 * Inherits the default decoding; registered with header '4','8', reading two bytes.
 */
package app.protocol;

class Command14 extends CommandDecoder.Command {
    Command14(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
