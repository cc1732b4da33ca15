/*
 * Inherits the default decoding; registered with header '4','D', reading two bytes.
 */
package app.protocol;

class Command59 extends CommandDecoder.Command {
    Command59(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
