/*
 * Inherits the default decoding; registered with header '5','2', reading two bytes.
 */
package app.protocol;

class Command11 extends CommandDecoder.Command {
    Command11(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
