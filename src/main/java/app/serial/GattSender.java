package app.serial;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import app.log.Logger;
import connection.PacketFifo;
import connection.PacketWriter;

import java.util.Arrays;

/**
 * This is the sender for one attached gatt.
 * It handles queueing/splitting of packets.
 */
public class GattSender implements PacketFifo.PacketListener {
    byte[] lastPayload = null;
    int errorCount = 0;
    boolean open = false;
    boolean debug = false;
    // true while a chunk is written and not yet confirmed, or waits for its retry
    boolean writePending = false;

    BluetoothGattCharacteristic notifyCharacteristic;
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGatt gatt;

    // Sends the next pending chunk of the buffer
    Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!writePending && buffer.hasPending())
                writeChunk(buffer.nextPacket());
        }
    };

    // Writes the last chunk again after a failed write
    Handler retryHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            writeChunk(lastPayload);
        }
    };

    // outgoing bytes, split into 20 byte packets
    final PacketSplitter buffer;
    PacketWriter packets;
    PacketFifo.PacketListener listener;

    /**
     * @param characteristic Notify (input)
     * @param write Write (output)
     */
    public GattSender(BluetoothGatt gatt, PacketFifo.PacketListener lineListener, BluetoothGattCharacteristic characteristic, BluetoothGattCharacteristic write) {
        this.notifyCharacteristic = characteristic;
        this.writeCharacteristic = write;
        this.gatt = gatt;
        this.buffer = new PacketSplitter(20);
        this.packets = new PacketWriter(this);
        this.listener = lineListener;

        // These resets run on freshly built objects, so they only matter if the constructors of
        // those types leave state behind.
        packets.clear();
        buffer.clear();
        errorCount = 0;
        lastPayload = null;
        open = true;
    }

    public void close() {
        open = false;
        // Retry messages stay queued. They reach writeChunk, which returns because open is false.
        sendHandler.removeMessages(0);
    }

    // Here we feed data to send
    public void feed(byte[] payload) {
        // Nothing is fed after close. A null payload is logged and skipped rather than passed to
        // the writer.
        if (!open) return;
        if (payload == null) {
            Logger.error("FIFO Payload war NULL !");
        } else {
            packets.write(payload);
        }
    }

    /**
     * Callback after a characteristic write.
     *
     * @param status  success, etc
     */
    public void onWriteResult(byte[] payload, int status) {
        if (!open) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // An echo that differs from the last written chunk is only logged. Sending continues
            // either way.
            if (Arrays.equals(lastPayload, payload)) {
                if (debug) {
                    Logger.info("onCharacteristicWrite FIFO, richtiges ECHO");
                }
            } else {
                if (debug) {
                    Logger.error("onCharacteristicWrite FIFO, FALSCHES ECHO"
                            + "\nsoll: " + Arrays.toString(lastPayload) + new String(lastPayload)
                            + "\nist:" + Arrays.toString(payload) + new String(payload));
                }
            }
            // The next chunk goes out 5 ms after a write is confirmed, so only one write is
            // outstanding at a time. A failed status writes the same chunk again after 2 ms.
            writePending = false;
            sendHandler.sendEmptyMessageDelayed(0, 5);
        } else {
            Logger.error("onCharacteristicWrite (FIFO) kein success: status " + status);
            retryHandler.sendEmptyMessageDelayed(0, 2);
        }
    }

    @Override
    public void onError(int errorcode) {
        listener.onError(errorcode);
    }


    /**
     * Schickt einen String an den Service, indem er ihn enqueued.
     */
    void enqueue(byte[] payload) {
        if (!open) {
            Logger.error("SPP send, not open");
            return;
        }
        buffer.enqueue(payload);
        // Clearing the pending trigger first means a burst of enqueues results in a single send 5
        // ms later.
        sendHandler.removeMessages(0);
        sendHandler.sendEmptyMessageDelayed(0, 5);
    }

    // Schreibt die Portion Bytes ins Write-Characteristic.
    void writeChunk(byte[] chunk) {
        if (!open) {
            // wurde end-of-lifed
            return;
        }
        if (writeCharacteristic != null && gatt != null) {
            // lastPayload is set before the write so that a retry or an echo check refers to this
            // chunk.
            lastPayload = chunk;
            writePending = true;
            writeCharacteristic.setValue(chunk);

            if (!gatt.writeCharacteristic(writeCharacteristic)) {
                errorCount++;
                Logger.error("writeCharacteristic FIFO war kein success, errorcount " + errorCount);
                // Up to five consecutive rejected writes are retried after 2 ms each. The sixth
                // disconnects the gatt. A successful write resets the counter to 0.
                if (errorCount > 5) {
                    gatt.disconnect();
                } else {
                    retryHandler.sendEmptyMessageDelayed(0, 2);
                }
            } else {
                if (debug) {
                    Logger.info("writeCharacteristic FIFO success : "
                            + new String(chunk) + Arrays.toString(chunk));
                }
                errorCount = 0;
            }
        } else {
            Logger.error("SerialPort kann nicht senden weil etwas NULL ist");
        }
    }

    /**
     * Output of text as char array
     */
    @Override
    public void onText(char[] chars) {
        listener.onText(chars);
    }
}
