/*
 * Decodes one byte from chars i+2..i+3 when bytes[i+1] is '1', and otherwise from chars i+6..i+7,
 * skipping chars i+4..i+5. The second output byte is zero.
 */
package app.protocol;

class Command108 extends CommandDecoder.Command {
    final CommandDecoder outer;

    Command108(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        if (bytes[i + 1] == '1')
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 2], bytes[i + 3]), 0, clickBuffer);
        else
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 6], bytes[i + 7]), 0, clickBuffer);
    }
}
