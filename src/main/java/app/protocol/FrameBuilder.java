package app.protocol;

import android.util.Log;

import java.util.Arrays;

abstract class FrameBuilder {

    char[] data = new char[70];

    final int offset;

    final char headerByte1;

    final char headerByte2;

    final char id;

    int dataLength = 0;

    boolean corrupt = false;

    private FrameBuilder(int offset, char[] input) {
        this.offset = offset;
        this.headerByte1 = input[offset];
        this.headerByte2 = input[offset + 1];
        this.id = CommandDecoder.nibblesToBytes(headerByte1,headerByte2);
    }

    static FrameBuilder create(int protocol, char[] input) {
        FrameBuilder builder = null;
        switch (protocol) {
            case 1:
            case 2:
                builder = new CanFrameBuilder(input, true);
                break;
            case 3:
            case 4:
                builder = new CanFrameBuilder(input, false);
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                builder = new KLineFrameBuilder(input);
                break;
        }
        if (builder != null) {
            builder.validateAndParse(input);
        }
        return builder;
    }

    static char extractId(int protocol, char[] data) {
        char id = '\u0000';
        switch (protocol) {
            case 1:
            case 2:
                id = (data.length < 7) ? 0: CommandDecoder.nibblesToBytes(data[1], data[2]);
                break;
            case 3:
            case 4:
                id = (data.length < 12) ? 0: CommandDecoder.nibblesToBytes(data[6], data[7]);
                break;
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
                id = (data.length >= 14 && data[6] == '4' && (data[7] == '1' || data[7] == '9')) ? CommandDecoder.nibblesToBytes(data[4], data[5]): 0;
                break;
        }
        return id;
    }

    abstract void parse(char[] input);

    final void validateAndParse(char[] data) {
        if (data[this.offset] != this.headerByte1 || data[this.offset + 1] != this.headerByte2) {
            throw new IllegalArgumentException("check mit falschem header");
        }
        this.parse(data);
    }

    boolean isCorrupt() {
        return this.corrupt;
    }

    abstract void finish();


    static class CanFrameBuilder extends FrameBuilder {

        int remaining = 0;

        public CanFrameBuilder(char[] data, boolean extended) {
            super(extended ? 1 : 6, data);
        }

        @Override
        void parse(char[] data) {
            int idx = this.offset;
            if (data[idx + 2] == '0') {
                if (this.dataLength > 0 || data[idx + 4] != '4') {
                    this.corrupt = true;
                    Log.w("test","CAN message build corrupt 1 " + Arrays.toString(data));
                    return;
                }
                this.remaining = (data[idx + 3] - 48) * 2;
                if (data.length < idx + 4 + this.remaining) {
                    this.corrupt = true;
                    Log.w("test","CAN message build corrupt 2 zu kurz " + Arrays.toString(data));
                    return;
                }
                if (this.remaining > this.data.length) {
                    this.corrupt = true;
                    Log.w("test","CAN message build corrupt 2 zu lang " + Arrays.toString(data));
                    return;
                }
                int i = 0;
                while (this.remaining-- > 0) {
                    this.data[this.dataLength++] = data[this.offset + 4 + i];
                    ++i;
                }
            } else if (data[this.offset + 2] == '1') {
                if (this.dataLength > 0) {
                    this.corrupt = true;
                    Log.w("test","CAN Multi message build corrupt 2.1 " + Arrays.toString(data));
                    return;
                }
                if (data.length < idx + 18) {
                    this.corrupt = true;
                    Log.w("test","CAN Multi message build corrupt 2.2 " + Arrays.toString(data));
                    return;
                }
                if (data[idx + 6] != '4') {
                    this.corrupt = true;
                    Log.w("test","CAN Multi message build corrupt 2.3 " + Arrays.toString(data));
                    return;
                }
                this.remaining = (CommandDecoder.hexDigitValue(data[idx + 4]) * 16 + CommandDecoder.hexDigitValue(data[this.offset + 5])) * 2;
                int i = 6;
                while (i < 18) {
                    this.data[this.dataLength++] = data[this.offset + i];
                    --this.remaining;
                    ++i;
                }
            } else {
                if (this.dataLength == 0) {
                    this.corrupt = true;
                    Log.w("test","CAN Multi message build corrupt 3.1 " + Arrays.toString(data));
                    return;
                }
                int frame = this.dataLength / 14 + 1;
                if (data.length < idx + 4 || data[idx + 3] - 48 != frame) {
                    this.corrupt = true;
                    Log.w("test","CAN Multi message build corrupt 3.2 " + Arrays.toString(data));
                    return;
                }
                int i = 0;
                while (i < 14) {
                    if (this.remaining > 0) {
                        if (this.dataLength >= this.data.length || this.offset + 4 + i >= data.length) {
                            this.corrupt = true;
                            Log.w("test","CAN Multi message build corrupt 3.3 " + Arrays.toString(data));
                            return;
                        }
                        this.data[this.dataLength++] = data[this.offset + 4 + i];
                        --this.remaining;
                        ++i;
                        continue;
                    }
                    return;
                }
            }
        }

        @Override
        void finish() {
            if (this.remaining > 0) {
                this.corrupt = true;
                Log.w("test","CAN Multi message build corrupt close (len " + this.remaining + ") " + Arrays.toString(this.data));
            }
        }
    }


    static class KLineFrameBuilder extends FrameBuilder {

        char[] raw = new char[70];

        int rawCount = 0;

        int frameCount = 0;

        public KLineFrameBuilder(char[] data) {
            super(4, data);
        }

        @Override
        void parse(char[] data) {
            ++this.frameCount;
            int i = 6;
            while (i < data.length - 2) {
                if (this.rawCount >= this.raw.length) {
                    this.corrupt = true;
                    Log.w("test","KLine message build corrupt zu lang " + Arrays.toString(data));
                    return;
                }
                this.raw[this.rawCount++] = data[i];
                ++i;
            }
        }

        @Override
        void finish() {
            if (this.rawCount % 2 == 1) {
                this.corrupt = true;
                Log.w("test","KLine message build corrupt " + Arrays.toString(this.raw) + " rfil " + this.rawCount);
                return;
            }
            if (this.frameCount > 1) {
                if (this.rawCount < (this.frameCount*7-3)*2) {
                    this.corrupt = true;
                    Log.w("test","KLine Multi message build corrupt 1 " + Arrays.toString(this.raw));
                    return;
                }
                if (this.raw[4] != '0' || this.raw[5] != '1') {
                    this.corrupt = true;
                    Log.w("test","KLine Multi message build corrupt 2 " + Arrays.toString(this.raw));
                    return;
                }
                int i = 1;
                while (i < this.frameCount) {
                    if (this.raw[1] != this.raw[i * 14 + 1] || this.raw[2] != this.raw[i * 14 + 2] || this.raw[3] != this.raw[i * 14 + 3] || '0' != this.raw[i * 14 + 4] || i + 49 != this.raw[i * 14 + 5]) {
                        this.corrupt = true;
                        Log.w("test","KLine Multi message build corrupt 3 " + Arrays.toString(this.raw));
                        return;
                    }
                    ++i;
                }
                this.data[this.dataLength++] = this.raw[0];
                this.data[this.dataLength++] = this.raw[1];
                this.data[this.dataLength++] = this.raw[2];
                this.data[this.dataLength++] = this.raw[3];
                int rawBytes = this.rawCount;
                for (int f = 0; f < this.frameCount; ++f) {
                    rawBytes -= 6;
                    int i2 = 6;
                    // copy the payload of each frame until the frame or the received chars end
                    while (i2 < 14 && rawBytes > 0) {
                        this.data[this.dataLength++] = this.raw[f*14+i2];
                        --rawBytes;
                        ++i2;
                    }
                }
                Log.i("test","KLine Multi Message gebaut: " + Arrays.toString(this.data) + " chr left " + rawBytes);
            } else {
                for (int i3 = 0; i3 < this.rawCount; ++i3) {
                    this.data[this.dataLength++] = this.raw[i3];
                }
            }
        }
    }

}
