/*
 * Decodes a command whose leading flag byte picks one of two byte pairs, which are written through
 * the outer decoder's shared buffer.
 */
package app.protocol;

class Command112 extends CommandDecoder.Command {
    final CommandDecoder outer;

    Command112(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }
    // The flag byte selects which pair of bytes is used
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        char c = CommandDecoder.nibblesToBytes(bytes[i + 0], bytes[i + 1]);
        // Bit 0x02 is tested first and wins over 0x08. For example, flag "0A" has both bits set,
        // so it reads chars i+6..i+9.
        if ((c & 0x02) > 0)
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 6], bytes[i + 7]), CommandDecoder.nibblesToBytes(bytes[i + 8], bytes[i + 9]), clickBuffer);
        // With only 0x08 set, chars i+14..i+17 are read instead.
        if ((c & 0x08) > 0)
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 14], bytes[i + 15]), CommandDecoder.nibblesToBytes(bytes[i + 16], bytes[i + 17]), clickBuffer);
        // If neither bit is set, both output bytes are zero.
        return outer.buildBuffer(first, second, 0,0, clickBuffer);
    }
}
