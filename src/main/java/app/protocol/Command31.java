/*
 * Inherits the default decoding; registered with header '5','3', reading two bytes.
 */
package app.protocol;

class Command31 extends CommandDecoder.Command {
    Command31(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
    }
}
