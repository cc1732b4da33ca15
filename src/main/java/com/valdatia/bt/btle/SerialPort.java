package com.valdatia.bt.btle;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Message;

import com.valdatia.basic.debug.Logs;
import com.valdatia.bt.MessageBuilder;

import java.util.Arrays;

/**
 * Byte stream over the FIFO characteristic. Outgoing data is split into 20-byte chunks and written
 * one at a time. Incoming notifications pass through MessageBuilder to the receiver.
 */
public class SerialPort implements GATT_Threader.BTLEEvents, MessageBuilder.MessageReceiver {

    /**
     * Static, so it switches verbose logging for all instances.
     */
    public static boolean splog = false;

    /**
     * Implements serial port "over" GATT connection
     */

    // used to build strings pro log eintrag

    final StringBuilder sb = new StringBuilder();
    /**
     * Kept so retryH can resend it and onDATAsent can compare the echoed value.
     */
    byte[] lastSent = null;
    int error_count = 0;
    /**
     * true from the start of a chunk write until its write callback arrives.
     */
    boolean writePending = false;

    /**
     * if spp port connection is open, set with every open call
     */
    boolean open = false;

    /**
     * send pple (a few bytes at a time) and wait for answer before next packet is sent
     */
    Handler delayedSender = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message writes one item of up to 20 bytes. The next one is triggered from
            // onDATAsent, so only one write is ever outstanding.
            if (!writePending && mSendQu.hasItem()) {
                sendDirect(mSendQu.getMaxItems());
            }
        }

        ;
    };

    /**
     * If a send was not write : wait 2ms, then retry sending the message
     */
    Handler retryH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Resends the failed chunk directly, ahead of any chunks still waiting.
            sendDirect(lastSent);
        }
    };

    /**
     * max characters per loop / UART baudrate
     */
    static final int MAX_BYTES_PER_PACKET = 20;

    /**
     * SPP needs the GATT and the FIFO characteristic in order to send/recieve data
     */
    BluetoothGatt mBluetoothGatt;
    BluetoothGattCharacteristic fifo;

    final SendQueue mSendQu = new SendQueue(MAX_BYTES_PER_PACKET);

    // takes the messag from the listener and maps it to usefull messages. Is
    // used to do certaint things with special messages, e.g. ignore error etc.
    final MessageBuilder mbuilder;
    // final object that takes all data
    final MessageBuilder.MessageReceiver mMessageReceiver;

    public SerialPort(MessageBuilder.MessageReceiver messageReceiver, boolean flashing) {

        // durchschleifen ("fwd" mode) von bin. und string messages, nur ASCII
        // pakete ignorieren (da nicht fuer flashen)
        mbuilder = new MessageBuilder(this);
        if (flashing) {
            mbuilder.setDurchschleifen(true);
        }
        mMessageReceiver = messageReceiver;

    }

    /**
     * Open SPP port
     *
     * @param gatt FIFO
     */
    public void open(BluetoothGatt gatt, BluetoothGattCharacteristic fifo) {
        // queue cleanup
        mBluetoothGatt = gatt;
        // Resets all per-connection state. It is called before notifications are enabled, so early
        // data is not dropped.
        this.fifo = fifo;
        mbuilder.reset();
        mSendQu.reset();
        error_count = 0;
        lastSent = null;
        writePending = false;
        open = true;
    }

    /**
     * Close SPP port
     */
    public void close() {
        open = false;
        // Queued chunks remain until the next open() clears them. A pending retryH message ends in
        // sendDirect(), which does nothing while closed.
        delayedSender.removeMessages(0);
    }

    /**
     * Wiederstandslos senden. Es wird nicht verifiziert ob wirklich gut ankommt webus okay ist (chunks mgliw)
     *
     * @param msg
     */
    void send(byte[] msg) {
        if (!open) {
            Logs.e("SPP send, not open");
        } else {
            mSendQu.add(msg);
            // dealyed soll Irrsinn verhindern, wenn send-methoden mit jeweils
            // alllen daten fuellen
            // -> immer nur dann senden, wenn keine andere sendung zum starten
            // ist
            delayedSender.removeMessages(0);
            // Restarting the 5 ms delay on each call means a burst of send() calls starts
            // transmission only once.
            delayedSender.sendEmptyMessageDelayed(0, 5);
        }
    }

    void sendDirect(byte[] msg) {

        if (open) { // check gatt vor weiterleitung
            if ((fifo == null) || (mBluetoothGatt == null)) {
                Logs.e("SerialPort kann nicht senden weil etwas NULL ist");
            } else {
                lastSent = msg;
                writePending = true;
                fifo.setValue(lastSent);

                // false means the write was not started. It is retried after 2 ms, and the sixth
                // failure in a row drops the GATT link. The counter resets on success and in
                // open().
                if (!mBluetoothGatt.writeCharacteristic(fifo)) {
                    // write failed - we need to send again
                    error_count++;
                    Logs.e("writeCharacteristic FIFO war kein success, errorcount " + error_count);
                    if (error_count > 5) {
                        mBluetoothGatt.disconnect();
                    } else {
                        retryH.sendEmptyMessageDelayed(0, 2);
                    }
                } else {
                    if (splog) {
                        Logs.i("writeCharacteristic FIFO success : " + new String(msg) + Arrays.toString(msg));
                    }
                    // reset number of errors
                    error_count = 0;
                }
            }
        }

    }

    // ################## implements the receive calls from the GATT-thread
    @Override
    public void onDATAreceived(byte[] payload) {
        if (open) {
            if (payload == null) {
                Logs.e("FIFO Payload war NULL !");
            } else {
                // and forward the data
                mbuilder.takeNewByteArray(payload);
            }
        }
    }

    @Override
    public void onDATAsent(byte[] val, int status) {
        writePending = false;
        if (open) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Value-Check
                if (Arrays.equals(lastSent, val)) {
                    if (splog) {
                        Logs.i("onCharacteristicWrite FIFO, richtiges ECHO");
                    }
                } else if (splog) {
                    Logs.e("onCharacteristicWrite FIFO, FALSCHES ECHO\nsoll: " + Arrays.toString(lastSent)
                            + new String(lastSent) + "\nist:" + Arrays.toString(val) + new String(val));
                }
                delayedSender.sendEmptyMessageDelayed(0, 5);
            } else {
                // A failed write status sends the same chunk again after 2 ms.
                Logs.e("onCharacteristicWrite (FIFO) kein success: status " + status);
                retryH.sendEmptyMessageDelayed(0, 2);
            }
        }
    }

    // receive string from outputstream
    @Override
    public void onMessageReceived(char[] line) {
        mMessageReceiver.onMessageReceived(line);
    }

    // receive message from outputstream
    @Override
    public void onMessageReceived(int type) {
        mMessageReceiver.onMessageReceived(type);
    }
}
