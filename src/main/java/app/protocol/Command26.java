/*
 * Inherits the default decoding; registered with header '4','3', reading two bytes.
 */
package app.protocol;

class Command26 extends CommandDecoder.Command {
    Command26(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
