/*
 * Decodes one byte, read from chars i+2..i+3 when bytes[i+1] is '1' and from chars i+4..i+5
 * otherwise. The second output byte is always 0.
 */
package app.protocol;

class Command103  extends CommandDecoder.Command  {
    final CommandDecoder outer;

    Command103(CommandDecoder outer, char first, char second, int length) {
        outer.super(first, second, length);
        this.outer = outer;
    }
    @Override
    char[] decode(final char[] bytes, int i, long clickBuffer) {
        if (bytes[i + 1] == '1')
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 2], bytes[i + 3]), 0, clickBuffer);
        else
            return outer.buildBuffer(first, second, CommandDecoder.nibblesToBytes(bytes[i + 4], bytes[i + 5]), 0, clickBuffer);
    }
}
