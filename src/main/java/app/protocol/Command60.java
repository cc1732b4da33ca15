/*
 * Inherits the default decoding; registered with header '4','A', reading two bytes.
 */
package app.protocol;

class Command60 extends CommandDecoder.Command {
    Command60(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
