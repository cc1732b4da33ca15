/*
 * Inherits the default decoding; registered with header '4','A', reading two bytes.
 */
package app.protocol;

class Command61 extends CommandDecoder.Command {
    Command61(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
