/*
 * Decodes a command made of a flag byte followed by up to six hex-encoded bytes. It returns one of
 * those bytes, with a zero second byte, through the outer decoder's shared buffer.
 */
package app.protocol;

class Command104 extends CommandDecoder.Command {
    final CommandDecoder outer;

    Command104(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }
    // Uses the byte belonging to the lowest set bit of the flag byte
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        char c = CommandDecoder.nibblesToBytes(bytes[i + 0], bytes[i + 1]);
        for (int x = 0; x < 6; x++) {
            if ((c & 0x01) == 1) {
                // Bit x maps to chars i+2+2x. For example, flag "0C" has bit 2 as its lowest set
                // bit, so it reads chars i+6..i+7.
                int index = i + 2 + x + x;
                return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[index], bytes[index + 1]), 0, clickBuffer);
            }
            c = (char) (c >>> 1);
        }
        // Reached when none of the low six flag bits is set.
        return outer.buildBuffer(first, second, 0, 0, clickBuffer);
    }
}
