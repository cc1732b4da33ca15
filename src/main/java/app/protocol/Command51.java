/*
 * Inherits the default decoding; registered with header '4','B', reading two bytes.
 */
package app.protocol;

class Command51 extends CommandDecoder.Command {
    Command51(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
