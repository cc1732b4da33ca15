/*
 * Turns hex-text commands into a fixed nine-char output record. The constructor fills a 128-slot
 * table indexed by a command character, and commandLength and decodeCommand look commands up in
 * that table. Each command reads hex digit pairs through nibblesToBytes and hands the resulting
 * bytes to buildBuffer. buildBuffer writes 'B', the command's two header chars, the two bytes and
 * four bytes of clickBuffer into one reused array. Because that array is shared, each decode on an
 * instance overwrites the record returned by the previous one.
 */
package app.protocol;

public class CommandDecoder {

    public CommandDecoder()
    {
        // Field initializers run before this body, so the commands array already exists when
        // registration fills it.
        registerCommands();
    }

    /**
     * Indexed by command character. Slots with no registered command stay null, and the lookups
     * treat null as unknown.
     */
    final Command[] commands = new Command[128];
    /**
     * Maps every char below 128 to its hex digit value. It is built once and shared by all
     * instances.
     */
    private static final char[] hexValues = buildHexTable();

    // This buffer always has 9 elements
    private char[] buffer = new char[9];


    /**
     * Combines two hex digit chars into one byte; for example, '3','F' gives 0x3F = 63. Both chars
     * must be below 128, or the table lookup throws ArrayIndexOutOfBoundsException.
     */
    public static char nibblesToBytes(char hiN, char loN) {
        return (char) ((hexValues[hiN] << 4) | hexValues[loN]);
    }

    private static char[] buildHexTable() {
        char[] hv = new char[128];
        for(char i =0; i<128; i++)
            hv[i] = (char)CommandDecoder.hexDigitValue(i);
        return hv;
    }
    public static int hexDigitValue(char c) {
        if('0' <= c && c <= '9')
            return c-'0';
        if('a' <= c && c <= 'f')
            return c-'a'+10;
        if('A' <= c && c <= 'F')
            return c-'A'+10;
        // Any other character yields 0 rather than an error, so a non-hex digit decodes as zero.
        return 0;
    }

    /**
     * Declared as a non-static inner class, so every instance needs an enclosing decoder; this is
     * why subclasses call outer.super(...).
     */
    abstract class Command {

        final char first;
        final char second;
        /**
         * Under the default decode, 1 means one data byte and any other value means two. Lengths
         * above 2 appear only on subclasses that override decode.
         */
        final int length;
        /**
         * Offset of the first data char past index; the constructor always sets it to 0.
         */
        final int dataIndex;

        public Command(char first, char second, int length) {
            this.first = first;
            this.second = second;
            this.length = length;
            this.dataIndex = 0;
        }

        // Builds the output from one or two hex-encoded bytes of the command data
        char[] decode(char[] buffer, int index, long clickBuffer)
        {
            if(length == 1)
                return buildBuffer(first, second, nibblesToBytes(buffer[index + dataIndex], buffer[index + dataIndex + 1]),0, clickBuffer);
            // For example, with index 10 and length 2, chars 10..11 and 12..13 become the two
            // bytes.
            return buildBuffer(first, second, nibblesToBytes(buffer[index + dataIndex], buffer[index + dataIndex + 1]), nibblesToBytes(buffer[index + 2 + dataIndex], buffer[index + 3 + dataIndex]), clickBuffer);
        }

        /**
         * Returns the registered length, which commandLength reports to callers.
         */
        final int getKind() {
            return length;
        }

        /**
         * True for lengths 6 and above, which are the registrations at slots 104, 109 and 112.
         * Slots 102 and 108 have length 5 and are not long.
         */
        final boolean isLong() {
            return length > 5;
        }
    }

    /**
     * Several slots share one header; for example, slots 20 to 27 all write '4','3', so the output
     * record does not show which slot decoded it.
     */
    void registerCommands()
    {
        commands[4] = new Command4(this, '4','5',1);
        commands[5] = new Command5(this, '4','7',1);
        commands[11] = new Command11(this, '5','2',2);
        commands[12] = new Command12(this, '4','0',2);
        commands[13] = new Command13(this, '4','1',1);
        commands[14] = new Command14(this, '4','8',2);
        commands[15] = new Command15(this, '4','9',1);
        commands[16] = new Command16(this, '4','2',2);
        commands[17] = new Command17(this, '4','4',1);
        commands[20] = new Command20(this, '4','3',2);
        commands[21] = new Command21(this, '4','3',2);
        commands[22] = new Command22(this, '4','3',2);
        commands[23] = new Command23(this, '4','3',2);
        commands[24] = new Command24(this, '4','3',2);
        commands[25] = new Command25(this, '4','3',2);
        commands[26] = new Command26(this, '4','3',2);
        commands[27] = new Command27(this, '4','3',2);
        commands[31] = new Command31(this, '5','3',2);
        commands[34] = new Command34(this, '4','F',2);
        commands[35] = new Command35(this, '4','E',2);
        commands[36] = new Command36(this, '4','D',2);
        commands[37] = new Command37(this, '4','D',2);
        commands[38] = new Command38(this, '4','D',2);
        commands[39] = new Command39(this, '4','D',2);
        commands[40] = new Command40(this, '4','D',2);
        commands[41] = new Command41(this, '4','D',2);
        commands[42] = new Command42(this, '4','D',2);
        commands[43] = new Command43(this, '4','D',2);
        commands[51] = new Command51(this, '4','B',2);
        commands[52] = new Command52(this, '4','D',2);
        commands[53] = new Command53(this, '4','D',2);
        commands[54] = new Command54(this, '4','D',2);
        commands[55] = new Command55(this, '4','D',2);
        commands[56] = new Command56(this, '4','D',2);
        commands[57] = new Command57(this, '4','D',2);
        commands[58] = new Command58(this, '4','D',2);
        commands[59] = new Command59(this, '4','D',2);
        commands[60] = new Command60(this, '4','A',2);
        commands[61] = new Command61(this, '4','A',2);
        commands[62] = new Command62(this, '4','A',2);
        commands[63] = new Command63(this, '4','A',2);
        commands[66] = new Command66(this, '4','C',2);
        commands[67] = new Command67(this, '4','6',2);
        commands[73] = new Command73(this, '6','2',1);
        commands[76] = new Command76(this, '4','4',1);
        commands[89] = new Command89(this, '4','E',2);
        commands[92] = new Command92(this, '6','7',1);
        commands[102] = new Command102(this, '6','A',5); // Special
        commands[103] = new Command103(this, '4','7',3);
        commands[104] = new Command104(this, '4', '9',7);
        commands[108] = new Command108(this, '4', '4',5);
        commands[109] = new Command109(this, '4', 'E',6);
        commands[112] = new Command112(this, '6', 'B',9);
    }

    /**
     * Returns -1 for a character with no registered command. A character of 128 or above throws
     * ArrayIndexOutOfBoundsException.
     */
    int commandLength(final char second) {
        final Command c = commands[second];
        if (c != null)
            return c.getKind();
        return -1;
    }

    /**
     * Command data is taken to start two chars after index, because decode receives index+2.
     * Returns null for an unregistered character.
     */
    char[] decodeCommand(char second, final char[] buffer, int index, long clickBuffer) {
        final Command c = commands[second];
        if (c != null)
            return c.decode(buffer, index + 2, clickBuffer);
        return null;
    }

    /**
     * Splits clickBuffer into four bytes, high first; for example, 0x01020304 fills slots 5..8
     * with 1, 2, 3, 4.
     */
    char[] buildBuffer(char first, char second, int firstByte, int secondByte, long clickBuffer) {
        buffer[0] = 'B';
        buffer[1] = first;
        buffer[2] = second;
        // The casts keep only the low 16 bits of each int; values from nibblesToBytes always fit
        // in one byte.
        buffer[3] = (char)firstByte;
        buffer[4] = (char)secondByte;
        // The mask keeps every bit above 23, and the char cast then leaves bits 24..39. So slot 5
        // can exceed 255 when clickBuffer needs more than 32 bits.
        buffer[5] = (char)((clickBuffer & ~0x00FFFFFFL) >> 24);
        buffer[6] = (char)((clickBuffer & 0x00FF0000L) >> 16);
        buffer[7] = (char)((clickBuffer & 0x0000FF00L) >> 8);
        buffer[8] = (char)((clickBuffer & 0x000000FFL) >> 0);
        // Returns the same array on every call, so a caller that keeps the record must copy it
        // before the next decode.
        return buffer;
    }
}
