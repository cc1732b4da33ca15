package app.serial;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import app.log.Logger;
import connection.PacketFifo;

import java.util.Arrays;

/**
 * Sends queued bytes to one GATT characteristic as 20-byte chunks, one write at a time. It also
 * passes incoming data through a PacketFifo to the output listener. Both Handlers bind to the
 * Looper of the constructing thread, so construct it on a thread that has one.
 */
public class SppSender implements BleGattCallback.GattDataListener, PacketFifo.PacketListener {
    public static boolean debug = true;

    BluetoothGatt gatt;
    BluetoothGattCharacteristic characteristic;

    final StringBuilder log = new StringBuilder();

    byte[] lastPayload = null;
    int errorCount = 0;
    boolean open = false;
    // true while a chunk is written and not yet confirmed, or waits for its retry
    boolean writePending = false;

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
            if (lastPayload != null)
                writeChunk(lastPayload);
        }
    };
    /**
     * Chunk size is 20 bytes. Retried chunks are written again directly, ahead of queued chunks.
     */
    final PacketSplitter buffer = new PacketSplitter(20);
    final PacketFifo packets = new PacketFifo(this);
    final PacketFifo.PacketListener listener;
    
    public SppSender(PacketFifo.PacketListener outputListener, boolean enableFifo) {
        // The FIFO is switched on only when requested. Otherwise it keeps whatever default
        // PacketFifo has.
        if (enableFifo)
            packets.setEnabled(true);
        this.listener = outputListener;
    }

    /**
     * Here we queue incoming packets.
     */
    @Override
    public void onDataReceived(byte[] payload) {
        // Data arriving before attach or after close is dropped silently.
        if (!open) return;
        if (payload == null) {
            Logger.error("FIFO Payload war NULL !");
        } else {
            packets.enqueue(payload);
        }
    }

    /**
     * Callback after a characteristic write.
     *
     * @param status GATT status of the write
     */
    @Override
    public void onDataWritten(byte[] payload, int status) {
        if (!open) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // An echo that does not match is only logged. The next chunk is still sent.
            if (Arrays.equals(lastPayload, payload)) {
                if (debug) {
                    Logger.info("onCharacteristicWrite FIFO, richtiges ECHO");
                }
            } else {
                if (debug) {
                    Logger.error("onCharacteristicWrite FIFO, FALSCHES ECHO"
                            + "\nsoll: " + Arrays.toString(lastPayload)
                            + (lastPayload == null ? "" : new String(lastPayload))
                            + "\nist:" + Arrays.toString(payload) + new String(payload));
                }
            }
            // The next chunk is written only after the previous write has reported back, which
            // keeps one write in flight. A non-success status writes the same chunk again after 2 ms.
            writePending = false;
            sendHandler.sendEmptyMessageDelayed(0, 5);
        } else {
            Logger.error("onCharacteristicWrite (FIFO) kein success: status " + status);
            retryHandler.sendEmptyMessageDelayed(0, 2);
        }
    }

    public void close() {
        open = false;
        // Only pending sends are removed. A queued retry still fires, but writeChunk then returns
        // without writing.
        sendHandler.removeMessages(0);
    }

    @Override
    public void onError(int errorcode) {
        listener.onError(errorcode);
    }

    /**
     * Reattaching drops all queued data and the error streak before sending opens again.
     */
    public void attach(BluetoothGatt newGatt, BluetoothGattCharacteristic write) {
        gatt = newGatt;
        characteristic = write;
        packets.clear();
        buffer.clear();
        errorCount = 0;
        lastPayload = null;
        writePending = false;
        open = true;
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
        // Removing the pending trigger before posting a new one lets several quick enqueues share
        // one delayed send.
        sendHandler.removeMessages(0);
        sendHandler.sendEmptyMessageDelayed(0, 5);
    }

    // Schreibt die Portion Bytes ins Characteristic.
    void writeChunk(byte[] chunk) {
        if (!open) {
            // wurde end-of-lifed
            return;
        }
        if (characteristic != null && gatt != null) {
            lastPayload = chunk;
            writePending = true;
            characteristic.setValue(chunk);
            
            if (!gatt.writeCharacteristic(characteristic)) {
                errorCount++;
                Logger.error("writeCharacteristic FIFO war kein success, errorcount " + errorCount);
                // The first five consecutive refusals each retry after 2 ms. The sixth
                // disconnects. Any accepted write resets the count.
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
