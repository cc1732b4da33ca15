package com.valdatia.bt.btle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdatia.basic.debug.Logs;

import java.util.UUID;

/**
 * Runs the connect sequence as a state machine on controlHandler. The steps are: scan for the
 * device by name, connect GATT, discover services, find the FIFO characteristic, then on DELAYED
 * open the serial port and enable notifications. GATT callbacks arrive through GATT_Threader and
 * ACL events through mReceiver. Every step first checks mStatus and either ignores the event or
 * tears down when the state does not fit.
 */
public class Gatt_Connection implements GATT_Threader.BTLEStatusCallback, BluetoothAdapter.LeScanCallback {

    /**
     * Bluetooth LE Connection. Do not use directly, we need a SerialPort. SPP over GATT.
     */
    // "Serial SPP FIFO" beim Microchip/Roving Module
    static final UUID serialPortService = new UUID(2618528418700103555L, -1782032031871805695L);
    static final UUID serialPortFifoCharact = new UUID(2618528418700103555L, -1782032031871805693L);

    // "SPP FIFO" beim Cypress
    static final UUID serialPortServiceCY = new UUID(7292228518481826274L, -7018288272672775936L);
    static final UUID serialPortFifoCharactCY = new UUID(7292228518481826274L, -7018288272672775934L);

    /**
     * "wakeup" message, sent after the notification descriptor was written (if not flashing)
     */
    static final byte[] wakeUpMessage = {0x7a, 0x3e, 0x0d};

    // time until a timeout is raised for a connect call
    static final int TIMEOUT = 3;
    /**
     * Runs from connectGatt() until the FIFO characteristic is found, and onServicesDiscovered
     * cancels it there. A hang while connecting or discovering therefore ends in disconnect(7).
     */
    static final int CONNECT_TIMEOUT = 10000;
    static final int SCAN_RETRY_TIMEOUT = 10000;
    // short delay between scan and connect
    static final int DELAY_SCAN_CONNECT = 500;
    /**
     * This is a message code, not a retry count. A scan restarts every SCAN_RETRY_TIMEOUT ms with
     * no upper limit, until the device is found or disconnect() removes the message.
     */
    static final int SCAN_RETRY = 5;

    /**
     * All message codes share controlHandler's switch on msg.what, so they must stay distinct:
     * CONNECT_GATT 1, DELAYED 2, TIMEOUT 3, ACL_TIMEOUT 4, SCAN_RETRY 5.
     */
    static final int DELAYED = 2;
    static final int DELAY_TIME = 1000;
    static final int ACL_TIMEOUT = 4;
    /**
     * How long disconnect() waits for the ACL disconnected broadcast before reporting
     * onDisconnected anyway.
     */
    static final int ACL_TIMEOUT_TIME = 20000;
    static final int CONNECT_GATT = 1;

    boolean cypress = false;
    BTLE_Status mStatus = BTLE_Status.no_con;
    /**
     * The reason handed to parent.onDisconnected. Only the first disconnect() of a teardown sets
     * it, and startScan() resets it to 0.
     */
    int last_reason = 0;

    // FIFO char from SPP service
    BluetoothGattCharacteristic fifo;

    // Bluetooth GATT interface
    BluetoothGatt mBluetoothGatt;

    // context
    final Context context;

    // callback object
    final BTLE_Events_IFC parent;

    // waku up messag after connection
    final boolean wakeup;

    final SerialPort mSerialPort;

    /**
     * Threader catches the diffente callbacks from GATT and wrapes them up
     */
    final GATT_Threader threader;

    /**
     * defines all sorts of status where we want to know where the connection is located
     */
    enum BTLE_Status {
        no_con, // no connection
        scanning, // hidden status while scanning (not callable)
        gatt_connecting, // hidden status during GATT connecting (not callable)
        gatt_connected, // GATT connection is established, we discoverServices
        connected_rdy, // everything is ready for sending
        disconnecting, // disconnecting callables
        shutdown
        // don't use anymore
    }

    /**
     * The controlHandler controls all the BTLE connect steps. Since different callback are sent to the
     * "handleMessage(), we control an ongoing process. delays are handled internaly. Always look for the current
     * status befor starting new connect steps. "DELAYED" is used to delay the "delayedConnect()" call until there were
     * no callbacks from the Cypress module for some time.
     */
    // handler that processes the different steps of a connect
    final Handler controlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAYED:
                    // services were discovered, wait, then finish the connect
                    delayedConnect();
                    break;
                case TIMEOUT:
                    // currently waiting for a connected, if this timeout is received, the
                    // connectGATT time was exceeded, so timeout
                    Logs.e("Connect Timeout");
                    controlHandler.removeMessages(TIMEOUT);
                    controlHandler.removeMessages(DELAYED);
                    disconnect(7);
                    break;
                case CONNECT_GATT:
                    // step 2 : device was scanned, now connect GATT
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    connectGatt(device);
                    break;
                case ACL_TIMEOUT:
                    // Keeps a timeout that is already being handled from reporting to the parent
                    // after close().
                    if (mStatus != BTLE_Status.shutdown) {
                        // accepted, but ACL never disconnected
                        Logs.e("ACL Timeout");
                        final_disconnect(last_reason);
                    }
                    break;
                case SCAN_RETRY:
                    // scan found no device in time (or could not be started), restart it
                    retryScan();
                    break;
            }
        }
    };

    /**
     * After this call the object is finished. In shutdown, ACL broadcasts, onDisconnected and
     * ACL_TIMEOUT are ignored. Unregistering once removes all three filters registered in the
     * constructor, and the exception a second close() causes is only logged.
     */
    public void close() {
        if (mStatus == BTLE_Status.scanning) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
        }
        mStatus = BTLE_Status.shutdown;
        controlHandler.removeMessages(ACL_TIMEOUT);
        controlHandler.removeMessages(TIMEOUT);
        controlHandler.removeMessages(DELAYED);
        try {
            context.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            Log.e("test", "Gatt unregister Receiver");
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        mBluetoothGatt = null;
        Logs.d("GATT_Connection close() shutdown");
    }

    /**
     * Initialize after constructor. Register the broadcast receiver
     *
     * @param ctx      context
     * @param parent   callback
     * @param sendwake if we connect with wifly module, we want to send the "wakeup" message after connect
     */
    public Gatt_Connection(final Context ctx, final BTLE_Events_IFC parent, boolean flash, boolean sendwake) {
        this.context = ctx;
        this.parent = parent;
        if (!flash && sendwake) {
            wakeup = true;
        } else {
            wakeup = false;
        }
        mSerialPort = new SerialPort(parent, flash);
        threader = new GATT_Threader(this, mSerialPort);

        // The receiver stays registered for the object's lifetime; close() must be called to
        // unregister it.
        ctx.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        ctx.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ctx.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }

    void send(byte[] msg) {
        // Data is dropped with only a log entry unless the sequence has reached connected_rdy.
        if (mStatus != BTLE_Status.connected_rdy) {
            Logs.e("send im falschen Status " + mStatus);
        } else {
            mSerialPort.send(msg);
        }
    }

    private String mac;

    /**
     * macIn is compared with the advertised device name in onLeScan, not with the hardware
     * address. Returns false if an attempt is already running or the scan could not start; in the
     * second case a retry is still scheduled.
     */
    boolean startConnect(String macIn, boolean cypress) {
        Logs.i("--- startConnect call " + macIn + " ---");
        mac = macIn;
        this.cypress = cypress;
        boolean success = startScan();
        return success;
    }

    /**
     * Only the first call of a teardown does the work. Later calls while disconnecting, and any
     * call in no_con, only cancel pending timers. The order is: close the serial port so no writes
     * go out, switch off notifications, disconnect and close the GATT, then notify the parent.
     */
    void disconnect(int reason) {
        Logs.i("--- disconnect : " + reason + " in state " + mStatus + " ---");
        controlHandler.removeMessages(TIMEOUT);
        controlHandler.removeMessages(DELAYED);
        controlHandler.removeMessages(SCAN_RETRY);
        if (mStatus != BTLE_Status.no_con) {
            // Alles ausser no_con meldet ein neues Device beim Scan !
            BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
            if (mStatus != BTLE_Status.disconnecting) {
                mStatus = BTLE_Status.disconnecting;
                last_reason = reason;
                mSerialPort.close();
                if (mBluetoothGatt != null) {
                    if (fifo != null) {
                        mBluetoothGatt.setCharacteristicNotification(fifo, false);
                    }
                    fifo = null;
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt.close();
                    Logs.w("disconnected und BTLE freigegeben");
                }
                parent.onDisconnecting();
                // parent.onDisconnected waits until the link layer is down. That happens on the
                // ACL disconnected broadcast or, after ACL_TIMEOUT_TIME ms, on ACL_TIMEOUT.
                if (!acl_connected) {
                    final_disconnect(last_reason);
                } else {
                    controlHandler.sendEmptyMessageDelayed(ACL_TIMEOUT, ACL_TIMEOUT_TIME);
                }
            }
        }
    }

    boolean startScan() {
        boolean success = false;
        // Precondition: startConnect() has set mac.
        if (mac == null) {
            throw new NullPointerException();
        }
        if (mStatus != BTLE_Status.no_con) {
            Logs.w("Handler START SCAN im falschen Status: " + mStatus);
        } else {
            last_reason = 0;
            // Set before the start attempt so that a SCAN_RETRY posted on failure still finds
            // scanning and retryScan() proceeds.
            mStatus = BTLE_Status.scanning;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Logs.i("(1) starte Scan");
            boolean scanstart = adapter.startLeScan(this);
            if (!scanstart) {
                Logs.e("kann keinen LE Scan starten ?!");
                // A scan that failed to start is retried after 500 ms. A running scan gets
                // SCAN_RETRY_TIMEOUT ms to find the device.
                controlHandler.sendEmptyMessageDelayed(SCAN_RETRY, DELAY_SCAN_CONNECT);
            } else {
                controlHandler.sendEmptyMessageDelayed(SCAN_RETRY, SCAN_RETRY_TIMEOUT);
                success = true;
            }
        }
        return success;
    }

    void retryScan() {
        if (mStatus == BTLE_Status.scanning) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
            // Returning to no_con lets the state check in startScan() accept the restart.
            mStatus = BTLE_Status.no_con;
            startScan();
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // A device without an advertised name can never match.
        if ((device != null) && (device.getName() != null)) {
            if (device.getName().equals(mac)) {
                BluetoothAdapter.getDefaultAdapter().stopLeScan(this);
                controlHandler.removeMessages(SCAN_RETRY);
                Logs.i("(2) Scan Device gefunden (RSSI: " + rssi + ")");
                // Results may still arrive after stopLeScan. connectGatt() rejects a second
                // CONNECT_GATT because mStatus is gatt_connecting by then. arg1 carries the RSSI,
                // which the handler does not read.
                controlHandler.sendMessageDelayed(controlHandler.obtainMessage(CONNECT_GATT, rssi, 0, device),
                        DELAY_SCAN_CONNECT);
            }
        }
    }

    void connectGatt(BluetoothDevice device) {
        if (mStatus != BTLE_Status.scanning) {
            Logs.w("Handler CONNECT_GATT im falschen Status: " + mStatus);
        } else {
            mStatus = BTLE_Status.gatt_connecting;
            // autoConnect is false, so this is a direct connect attempt. All GATT callbacks go to
            // threader.
            mBluetoothGatt = device.connectGatt(context, false, threader);
            if (mBluetoothGatt == null) {
                Logs.e("Gatt returned vom device war null");
                disconnect(1);
            } else {
                threader.setGATT(mBluetoothGatt);
                controlHandler.sendEmptyMessageDelayed(TIMEOUT, CONNECT_TIMEOUT);
            }
        }
    }

    // ####### GATT CALLBACKS

    @Override
    public void onConnected(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A connected callback outside gatt_connecting, such as one after a timeout has
            // started a teardown, ends the attempt.
            if (mStatus != BTLE_Status.gatt_connecting) {
                Logs.w("will DISCOVER_SERVICES aber Status: " + mStatus);
                disconnect(3);
            } else {
                Logs.i("(3) GATT state 'connected' ");
                // Step 1 : Services erkennen
                mStatus = BTLE_Status.gatt_connected;
                mBluetoothGatt.discoverServices();
            }
        } else {
            Logs.e("(3) GATT state 'connected' kein Erfolg");
            disconnect(2);
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService spp_service;
            if (cypress) {
                spp_service = mBluetoothGatt.getService(serialPortServiceCY);
            } else {
                spp_service = mBluetoothGatt.getService(serialPortService);
            }

            if (spp_service != null) {
                // Step 2 : Characteristic FIFO holen
                if (cypress) {
                    fifo = spp_service.getCharacteristic(serialPortFifoCharactCY);
                } else {
                    fifo = spp_service.getCharacteristic(serialPortFifoCharact);
                }
                if (fifo != null) {
                    Logs.i("(4) Services Discovered");
                    // => weiter zum Handler "delayedConnect" für die Verarbeitung
                    controlHandler.removeMessages(TIMEOUT);
                    controlHandler.sendEmptyMessageDelayed(DELAYED, DELAY_TIME);
                    threader.setFIFO(fifo);
                } else {
                    Logs.e("onServicesDiscovered, fifo " + fifo);
                    disconnect(6);
                }
            } else {
                Logs.e("onServicesDiscovered, es war aber kein SPP Service drinnen");
                disconnect(5);
            }
        } else {
            Logs.e("onServicesDiscovered war kein Success / Status: " + status);
            disconnect(4);
        }
    }

    /**
     * Reacts to the "DELAYED" message and finishes the connect attempt. Is only reached after an initial delay in
     * order to make sure we are receiving callbacks serialy and not in parallel.
     */
    void delayedConnect() {
        // Any state other than gatt_connected means the attempt was overtaken, so it ends with
        // reason 8. The serial port is opened before notifications are enabled because SerialPort
        // drops received data while not open.
        if (mStatus != BTLE_Status.gatt_connected) {
            Logs.e("Handler delayedConnect() im falschen Status: " + mStatus);
            disconnect(8);
        } else {
            // -> SerialPort eastablish
            mSerialPort.open(mBluetoothGatt, fifo);
            // -> Callback for Data
            mBluetoothGatt.setCharacteristicNotification(fifo, true);

            // "client characteristic config"- diese aktiviert den notify beim
            // Remote device:
            // ohne descriptor.setValue(...ENABLE_NOTIFICATION_VALUE passiert
            // onCharacteristicChanged nichts !!!
            final BluetoothGattDescriptor bluetoothGattDescriptor = fifo.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
            if (bluetoothGattDescriptor != null) {
                if (cypress) {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else {
                    bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
                // Set once the descriptor write is queued, not when it completes. The wakeup send
                // in onDescriptorWrite relies on this state to pass send().
                mStatus = BTLE_Status.connected_rdy;
                Logs.i("(5) connected");
                parent.onConnected();
            } else {
                Logs.e("bluetoothGattDescriptor null");
                disconnect(9);
            }
        }

    }

    /**
     * Runs after every descriptor write, whatever the status. With wakeup set, the message goes
     * out each time.
     */
    @Override
    public void onDescriptorWrite(int status, BluetoothGattDescriptor descriptor) {
        // Step 3b : Send the wakeup (if not flashing)
        if (wakeup) {
            send(wakeUpMessage);
        }
    }

    @Override
    public void onDisconnected(int status) {
        // Both branches tear down and differ only in the reason: 10 normally, -1 on error.
        if (mStatus != BTLE_Status.shutdown) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logs.i("GATT state 'disconnected'");
                disconnect(10);
            } else {
                Logs.e("GATT state 'disconnected' ohne Erfolg ?! " + status);
                disconnect(-1);
            }
        }
    }

    /**
     * Only ACL events for the current GATT's device are used. A disconnect broadcast during a
     * teardown completes it. At any other time it counts as link loss and starts a teardown with
     * reason -2, which reports at once because acl_connected is already false.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mStatus != BTLE_Status.shutdown) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        BluetoothDevice device = (BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                                if (device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                    acl_connected = true;
                                    Logs.d("*** ACL connected ***");
                                }
                            }
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        BluetoothDevice device = (BluetoothDevice) extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                        if (device != null) {
                            if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null) {
                                if (device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                                    Logs.d("*** ACL disconnected ***");
                                    controlHandler.removeMessages(ACL_TIMEOUT);
                                    acl_connected = false;
                                    if (mStatus == BTLE_Status.disconnecting) {
                                        final_disconnect(last_reason);
                                    } else {
                                        disconnect(-2);
                                    }
                                }
                            }
                        }
                    }
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                    Logs.e("*** BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED ***");
                }
            }
        }
    };

    /**
     * Ends every teardown by returning to no_con, so a new startConnect() is accepted.
     * disconnect() already closed the GATT; here only the reference is dropped.
     */
    void final_disconnect(int i) {
        mStatus = BTLE_Status.no_con;
        acl_connected = false;
        mBluetoothGatt = null;
        parent.onDisconnected(i);
    }

    /**
     * Only ACL broadcasts for the current GATT device set this. It decides in disconnect() whether
     * to wait for the link to drop.
     */
    boolean acl_connected = false;
}
