/*
 * Decodes a command whose data carries two alternative byte pairs. The chosen pair is passed to
 * the enclosing decoder's buildBuffer, which is why the outer reference is kept.
 */
package app.protocol;

class Command102 extends CommandDecoder.Command {
    final CommandDecoder outer;

    Command102(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }

    // The second data character selects which pair of bytes is used
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        // Only the exact character '1' selects chars i+2..i+5. Any other value, including '0',
        // falls through to chars i+6..i+9, and bytes[i] is never read.
        if (bytes[i + 1] == '1')
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 2], bytes[i + 3]), CommandDecoder.nibblesToBytes(bytes[i + 4], bytes[i + 5]), clickBuffer);
        else
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 6], bytes[i + 7]), CommandDecoder.nibblesToBytes(bytes[i + 8], bytes[i + 9]), clickBuffer);
    }
}
