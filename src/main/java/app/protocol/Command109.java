/*
 * Always reads two bytes from chars i+6..i+9 and ignores the first six data characters, whatever
 * they hold.
 */
package app.protocol;

class Command109 extends CommandDecoder.Command {
    final CommandDecoder outer;

    Command109(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 6], bytes[i + 7]), CommandDecoder.nibblesToBytes(bytes[i + 8], bytes[i + 9]), clickBuffer);
    }
}
