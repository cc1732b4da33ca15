/*
 * Inherits the default decoding; registered with header '4','D', reading two bytes.
 */
package app.protocol;

class Command41 extends CommandDecoder.Command {
    Command41(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
