/*
 * Drives one BLE connection to a device found by its advertised name: scan, GATT connection,
 * service discovery, then notifications on one characteristic, after which writes go to an
 * SppSender. A Handler moves the state forward. A scan match posts CONNECT_GATT, and connectGatt
 * then waits for onConnected from BleGattCallback. Service discovery posts the delayed
 * notification step, and timers for connect, scan and ACL teardown post their own messages.
 * Failures go through disconnect, which releases GATT and reports to the listener via
 * resetAndNotify, sometimes only after the ACL link drops. startConnect must set the target before
 * startScan runs.
 */
package app.serial;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.log.Logger;

import java.util.Objects;
import java.util.UUID;

/**
 * GATT events arrive through GattEventListener from BleGattCallback, and scan results reach
 * onLeScan through the ScanCallback built in startScan.
 */
public class BleSppConnection implements BleGattCallback.GattEventListener, BluetoothAdapter.LeScanCallback {


    /**
     * The normal path is no_con, scanning, gatt_connecting, gatt_connected, connected_rdy;
     * teardown passes through disconnecting back to no_con. Only the shutdown methods set
     * shutdown, and most entry points check the state they expect and otherwise log or disconnect.
     */
    enum ConnState {no_con, scanning, gatt_connecting, gatt_connected, connected_rdy, disconnecting, shutdown}

    /**
     * Advertised device name that a scan result must equal exactly; startScan throws
     * NullPointerException while it is null, so startConnect has to run first.
     */
    private String targetName;
    /**
     * The ACL receiver compares device addresses against this handle, so it stays set, even after
     * close in disconnect, until resetAndNotify or shutdown clears it.
     */
    BluetoothGatt gatt;
    BluetoothGattCharacteristic characteristic;
    /**
     * Copied from the DeviceInfo in startConnect and looked up in onServicesDiscovered.
     */
    UUID serviceUuid;
    UUID characteristicUuid;

    ConnState state = ConnState.no_con;
    /**
     * Holds the reason of the first disconnect call in a teardown; later calls made while
     * disconnecting leave it unchanged, resetAndNotify delivers it, and startScan resets it to 0.
     */
    int disconnectReason = 0;

    /**
     * The case numbers match the int constants below: 1 CONNECT_GATT, 2 CREATE_SERIAL_PORT, 3
     * CONNECT_TIMEOUT, 4 ACL_TIMEOUT, 5 SCAN_TIMEOUT. Every step therefore runs on the looper this
     * Handler was created on.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    // obj carries the device picked in onLeScan; arg1 holds its RSSI but is not
                    // read.
                    BluetoothDevice dev = (BluetoothDevice) message.obj;
                    connectGatt(dev);
                    break;
                case 2:
                    enableNotifications();
                    break;
                case 3:
                    Logger.error( "Connect Timeout");
                    handler.removeMessages(CONNECT_TIMEOUT);
                    handler.removeMessages(DELAYED_CONNECT);
                    // Reason 7 tells the listener that the 10 s connect window ran out.
                    disconnect(7);
                    break;
                case 4:
                    // Fires 20 s after disconnect when ACL_DISCONNECTED never came, and finishes
                    // the teardown with the stored reason; after shutdown the listener is not
                    // called again.
                    if( state==ConnState.shutdown) return;
                    Logger.error( "ACL Timeout");
                    resetAndNotify(disconnectReason);
                    break;
                case 5:
                    onScanTimeout();
                    break;
            }
        }
    };

    /**
     * Set only by ACL_CONNECTED for the device of gatt. In disconnect it decides whether teardown
     * waits for the ACL link to drop or completes at once.
     */
    boolean aclConnected = false;
    /**
     * Broadcasts for other devices are ignored by comparing addresses with gatt's device, so
     * nothing matches while gatt is null.
     */
    private final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( state==ConnState.shutdown) return;
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    BluetoothDevice dev = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    if (dev != null) {
                        if (gatt != null && gatt.getDevice() != null && dev.getAddress().equals(gatt.getDevice().getAddress())) {
                            aclConnected = true;
                            Logger.debug( "*** ACL connected ***");
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    BluetoothDevice dev = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
                    if (dev != null) {
                        if (gatt != null && gatt.getDevice() != null && dev.getAddress().equals(gatt.getDevice().getAddress())) {
                            Logger.debug( "*** ACL disconnected ***");
                            handler.removeMessages(ACL_TIMEOUT);
                            aclConnected = false;
                            // If disconnect is already waiting, this ACL drop completes it.
                            // Otherwise the link was lost unprompted, and disconnect(-2) starts a
                            // teardown that completes at once, because aclConnected is now false.
                            if (state == ConnState.disconnecting) {
                                resetAndNotify(disconnectReason);
                            } else {
                                disconnect(-2);
                            }
                        }
                    }
                }
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                Logger.error( "*** BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED ***");
            }
        }
    };

    /**
     * Sent by onDescriptorWritten only when retryEnabled is set.
     */
    static final byte[] initPacket = new byte[]{'z', '>', 13};

    static final UUID sppServiceUuid = new UUID(2618528418700103555L, -1782032031871805695L);
    static final UUID sppCharUuid = new UUID(2618528418700103555L, -1782032031871805693L);

    static final UUID altServiceUuid = new UUID(7292228518481826274L, -7018288272672775936L);
    static final UUID altCharUuid = new UUID(7292228518481826274L, -7018288272672775934L);
    /** The client characteristic configuration descriptor, which turns notifications on. */
    static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final Context context;
    final ConnectionListener listener;
    final SppSender serialPort;
    final BleGattCallback gattDispatcher;
    final boolean retryEnabled;

    /**
     * retryEnabled is true only when retry is set and splt is not; splt is passed on to SppSender.
     * The receiver is registered once per action, and the single unregisterReceiver in shutdown
     * removes all three registrations.
     */
    public BleSppConnection(Context context, ConnectionListener listener, boolean splt, boolean retry) {
        this.context = context;
        this.listener = listener;
        retryEnabled = !splt && retry;
        serialPort = new SppSender(listener, splt);
        gattDispatcher = new BleGattCallback(this, serialPort);

        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }



    /**
     * Stops the scan started by startScan, if one is running, and clears the callback so that
     * repeated calls do nothing.
     */
    private void stopScan() {
        if( scanCallback!=null) {
            BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan((ScanCallback) scanCallback);

        }
        scanCallback = null;
    }

    /**
     * Success is accepted only in gatt_connecting; any other state tears down with reason 3, and a
     * failed status with reason 2. CONNECT_TIMEOUT keeps running through discovery and is cleared
     * only once the characteristic is found.
     */
    @Override
    public void onConnected(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (state != ConnState.gatt_connecting) {
                Logger.warn( "will DISCOVER_SERVICES aber Status: " + state);
                disconnect(DISCOVER_SERVICES);
                return;
            }
            Logger.info( "(3) GATT state 'connected' ");
            state = ConnState.gatt_connected;
            gatt.discoverServices();

        } else {
            Logger.error( "(3) GATT state 'connected' kein Erfolg");
            disconnect(2);
        }
    }

    /**
     * A GATT disconnect during setup or while ready starts teardown with reason 10, or -1 on an
     * error status. While already disconnecting, disconnect only clears timers.
     */
    @Override
    public void onDisconnected(int status) {
        if( state==ConnState.shutdown) return;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.info( "GATT state 'disconnected'");
            disconnect( DISCONNECT_TIMEOUT);
        } else {
            Logger.error( "GATT state 'disconnected' ohne Erfolg ?! " + status);
            disconnect(BLUETOOTH_ERROR);
        }
    }


    /**
     * These values serve both as Handler message codes and as disconnect reasons. Equal values
     * share a code, so removeMessages(DELAYED_CONNECT) in disconnect also cancels a pending
     * CREATE_SERIAL_PORT, since both are 2.
     */
    private final int ACL_TIMEOUT = 4;
    private final int CONNECT_TIMEOUT = 3;
    private final int SCAN_TIMEOUT = 5;
    private final int CONNECT_GATT = 1;
    private final int DISCOVER_SERVICES = 3;
    private final int DISCONNECT_TIMEOUT = 10;
    private final int CREATE_SERIAL_PORT = 2;
    private final int CREATE_SERIAL_PORT_FAILED = 9;

    private static final int DISCOVER_SVC_UNEXPECTED = 5;

    private final int SERIALPORT_SETUP_ERRROR = 8;

    private final int BLUETOOTH_ERROR = -1;

    private final int NO_RFCOMM_SERVICE = 6;


    private final int DELAYED_CONNECT = 2;


    /**
     * Only when both the configured service and characteristic exist is the connect timeout
     * cancelled and the notification step scheduled. The failure reasons are 6 for a missing
     * characteristic, 5 for a missing service and 4 for a failed discovery.
     */
    @Override
    public void onServicesDiscovered(int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService bluetoothGattService = gatt.getService(serviceUuid);
            if (bluetoothGattService != null) {

                characteristic = bluetoothGattService.getCharacteristic(characteristicUuid);
                if( characteristic!=null) {
                    Logger.info( "(4) Services Discovered");
                    handler.removeMessages(CONNECT_TIMEOUT);

                    // Code 2 runs enableNotifications 1 s later; the dispatcher receives the
                    // characteristic right after posting, long before that message runs.
                    handler.sendEmptyMessageDelayed(CREATE_SERIAL_PORT, 1000);
                    gattDispatcher.setCharacteristic(characteristic);
                } else {
                    Logger.error( "onServicesDiscovered, fifo null");
                    disconnect(NO_RFCOMM_SERVICE);
                }
            } else {
                Logger.error( "onServicesDiscovered, es war aber kein SPP Service drinnen");
                disconnect(DISCOVER_SVC_UNEXPECTED);
            }
        } else {
            Logger.error( "onServicesDiscovered war kein Success / Status: " + status);
            disconnect(4);
        }
    }

    /**
     * State is set first, so that ACL broadcasts, ACL timeouts and GATT disconnects arriving later
     * return early; the listener is not notified. The catch covers unregistering a receiver that
     * is no longer registered, as on a second shutdown.
     */
    public void shutdown() {
        state = ConnState.shutdown;
        handler.removeCallbacksAndMessages(null);
        stopScan();
        try {
            context.unregisterReceiver(aclReceiver);
        } catch( Exception e) {
            Log.e("test", "Gatt unregister Receiver");
        }
        if (this.gatt != null) {
            gatt.close();
        }
        gatt = null;
        Logger.debug( "GATT_Connection close() shutdown");
    }

    /**
     * Runs from the CONNECT_GATT message. Scan results that arrive before the scan stops can post
     * this more than once: the first sets gatt_connecting, and the state check makes the later
     * ones return. autoConnect false makes one direct attempt, bounded by a 10 s CONNECT_TIMEOUT.
     */
    void connectGatt(BluetoothDevice device) {
        if( state!=ConnState.scanning) {
            Logger.warn( "Handler CONNECT_GATT im falschen Status: " + state);
            return;
        }
        state = ConnState.gatt_connecting;

        gatt = device.connectGatt(context, false, gattDispatcher);
        if (gatt != null) {
            gattDispatcher.setGatt( gatt);
            handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, 10000);
        } else {
            Logger.error( "Gatt returned vom device war null");
            disconnect(CONNECT_GATT);
        }
    }

    /**
     * Attaches the sender, enables local notification delivery and writes
     * ENABLE_NOTIFICATION_VALUE to the descriptor. The connection is reported ready as soon as the
     * write is issued, without waiting for onDescriptorWritten. A wrong state tears down with
     * reason 8, and a missing descriptor with reason 9.
     */
    void enableNotifications() {
        if( state!=ConnState.gatt_connected) {
            Logger.error( "Handler delayedConnect() im falschen Status: " + state);
            disconnect(SERIALPORT_SETUP_ERRROR);
            return;
        }
        serialPort.attach( gatt, characteristic);

        gatt.setCharacteristicNotification(characteristic, true);
        // Uses the client characteristic configuration descriptor as the notification descriptor.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientConfigUuid);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
            state = ConnState.connected_rdy;
            Logger.info( "(5) connected");
            listener.onConnected();
        } else {
            Logger.error( "bluetoothGattDescriptor null");
            disconnect(CREATE_SERIAL_PORT_FAILED);
        }
    }

    /**
     * Timers are cleared on every call, even in no_con. Only the first call of a teardown does the
     * work: it stores the reason, closes the sender, releases GATT and tells the listener. If the
     * ACL link is still up, completion waits for ACL_DISCONNECTED or a 20 s ACL_TIMEOUT; otherwise
     * resetAndNotify runs at once. Called while scanning, it stops the scan and reports right
     * away.
     */
    void disconnect(int reason) {
        Logger.info( "--- disconnect : " + reason + " in state " + state + " ---");
        handler.removeMessages(CONNECT_TIMEOUT);
        handler.removeMessages(DELAYED_CONNECT);
        handler.removeMessages(SCAN_TIMEOUT);
        if( state==ConnState.no_con) return;
        stopScan();

        if (state != ConnState.disconnecting) {
            state = ConnState.disconnecting;
            disconnectReason = reason;

            serialPort.close();

            // gatt is closed here but not set to null, so the ACL receiver can still match this
            // device's ACL_DISCONNECTED.
            if( gatt!=null) {
                if( characteristic!=null)
                    gatt.setCharacteristicNotification(characteristic, false);
                characteristic = null;
                gatt.disconnect();
                gatt.close();
                Logger.warn( "disconnected und BTLE freigegeben");
            }

            listener.onDisconnecting();

            // solange die ACL-Verbindung steht, auf ACL_DISCONNECTED warten
            if( aclConnected) {
                handler.sendEmptyMessageDelayed(ACL_TIMEOUT, 20000);
            } else {
                resetAndNotify(disconnectReason);
            }
        }
    }

    void resetAndNotify(int reason) {
        // Back in no_con, startScan may run again. Clearing gatt stops ACL broadcasts from
        // matching.
        state = ConnState.no_con;
        gatt = null;
        aclConnected = false;
        listener.onDisconnected(reason);
    }


    /**
     * Called from the ScanCallback in startScan. The device is chosen by exact name match, and the
     * GATT connect is posted 500 ms later rather than run here.
     */
    @Override
    public void onLeScan(BluetoothDevice dev, int rssi, byte[] scanRecord) {
        if( dev!=null && dev.getName() != null && dev.getName().equals( targetName)) {
            stopScan();
            handler.removeMessages( SCAN_TIMEOUT);
            Logger.info( "(2) Scan Device gefunden (RSSI: " + rssi + ")");
            handler.sendMessageDelayed( handler.obtainMessage( CONNECT_GATT, rssi, 0, dev), 500);
        }
    }


    /**
     * Restarts the scan every 10 s while no match has been found; state drops to no_con only so
     * that startScan's check passes. A match removes SCAN_TIMEOUT, and in any other state the
     * message is ignored.
     */
    void onScanTimeout() {
        if( state!= ConnState.scanning) {
            return;
        }
        stopScan();
        state = ConnState.no_con;
        startScan();
    }

    /**
     * Outside connected_rdy the data is dropped with a log; otherwise SppSender queues it.
     */
    void send(byte[] buffer) {
        if( state!=ConnState.connected_rdy) {
            Logger.error( "send im falschen Status " + state);
            return;
        };
        serialPort.enqueue( buffer);
    }

    /**
     * Returns false for a null device without touching state; otherwise returns startScan's
     * result, which is false while a connection is already in progress.
     */
    boolean startConnect( String target, ElmDeviceRegistry.DeviceInfo device) {
        if( (device)==null) return false;
        Logger.info( "--- startConnect call " + target + " ---");
        this.targetName = target;
        this.serviceUuid = device.serviceUuid;
        this.characteristicUuid = device.characteristicUuid;
        return startScan();
    }


    /**
     * Fires after the descriptor write from enableNotifications, whatever its status. send accepts
     * initPacket because connected_rdy was already set when the write was issued.
     */
    @Override
    public void onDescriptorWritten(int status, BluetoothGattDescriptor descriptor) {
        if( retryEnabled) {
            send(initPacket);
        }
    }

    /**
     * Each round builds a new ScanCallback that forwards results to onLeScan and keeps it so
     * stopScan can end that scan. A 10 s SCAN_TIMEOUT bounds each round.
     */
    boolean startScan() {
        Objects.requireNonNull(targetName);
        if( state!=ConnState.no_con) {
            Logger.warn( "Handler START SCAN im falschen Status: " + state);
            return false;
        }
        disconnectReason = 0;
        state = ConnState.scanning;
        Logger.info( "(1) starte Scan (new API)");
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        };
        BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan((ScanCallback) scanCallback);
        handler.sendEmptyMessageDelayed(SCAN_TIMEOUT, 10000);
        return true;
    }


    /**
     * Kept as Object and cast to ScanCallback when stopping; null when no scan is running.
     */
    Object scanCallback;

}
