/*
 * Runs the same scan, connect, discover and teardown sequence as BleSppConnection on the older
 * platform APIs: startLeScan for scanning, and GATT callbacks received directly, since this class
 * is itself the BluetoothGattCallback. It uses two characteristics from the DeviceInfo profile,
 * one notifying and one for writes. It waits for the notification descriptor write to succeed
 * before it creates a GattSender and reports ready. The Handler, ACL receiver and teardown mirror
 * the other class, with disconnect, resetAndNotify and connection-state handling synchronized on
 * this object.
 */
package app.serial;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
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

import app.log.Logger;

public class LegacyBleSppConnection extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {


    BleSppConnection.ConnState state = BleSppConnection.ConnState.no_con;
    int disconnectReason = 0;

    /**
     * Same codes as BleSppConnection, except that 2 runs createSerialPort, posted by
     * onDescriptorWrite as DELAYED_CONNECT.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    BluetoothDevice dev = (BluetoothDevice) message.obj;
                    connectGatt(dev);
                    break;
                case 2:
                    createSerialPort();
                    break;
                case 3:
                    Logger.error( "Connect Timeout");
                    handler.removeMessages(CONNECT_TIMEOUT);
                    handler.removeMessages(DELAYED_CONNECT);
                    disconnect(7);
                    break;
                case 4:
                    // Ends a teardown whose ACL link never reported going down within 20 s, unless
                    // shutdown has happened.
                    if( state==BleSppConnection.ConnState.shutdown) return;
                    Logger.error( "ACL Timeout");
                    resetAndNotify(disconnectReason);
                    break;
                case 5:
                    onScanTimeout();
                    break;
            }
        }
    };

    boolean aclConnected = false;
    /**
     * Matches broadcasts to gatt's device. An unprompted ACL drop starts teardown with reason -2;
     * a drop while disconnecting completes the teardown.
     */
    private final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if( state==BleSppConnection.ConnState.shutdown) return;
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
                            if (state == BleSppConnection.ConnState.disconnecting) {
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


    final Context context;
    final ConnectionListener listener;
    /**
     * Built anew by createSerialPort for each connection and null until the first one becomes
     * ready; disconnect closes it without clearing it.
     */
    GattSender serialPort;
    /**
     * Set by startConnect. Its address is compared with scanned device names, and serviceUuid,
     * characteristicUuid and bondUuid select the service and the two characteristics.
     */
    ElmDeviceRegistry.DeviceInfo profile;




    /**
     * One registration per action; the single unregisterReceiver in shutdown removes all three.
     */
    public LegacyBleSppConnection(Context context, ConnectionListener listener) {
        this.context = context;
        this.listener = listener;

        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        context.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
    }


    /**
     * stopLeScan is called whether or not a scan is running, and the listener is not notified.
     */
    public void shutdown() {
        state = BleSppConnection.ConnState.shutdown;
        handler.removeCallbacksAndMessages(null);
        BluetoothAdapter.getDefaultAdapter().stopLeScan( this);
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
     * Passing this object as the callback sends every GATT event to the overrides below. The state
     * check drops duplicate CONNECT_GATT messages from late scan results.
     */
    void connectGatt(BluetoothDevice device) {
        if( state!= BleSppConnection.ConnState.scanning) {
            Logger.warn( "Handler CONNECT_GATT im falschen Status: " + state);
            return;
        }
        state = BleSppConnection.ConnState.gatt_connecting;
        gatt = device.connectGatt(context, false, this);
        if (gatt == null) {
            Logger.error( "Gatt returned vom device war null");
            disconnect(CONNECT_GATT);
            return;
        }
        handler.sendEmptyMessageDelayed(CONNECT_TIMEOUT, 10000);
    }

    /**
     * Runs 50 ms after the descriptor write succeeds. The sender is built before state becomes
     * connected_rdy, so onCharacteristicChanged and send never reach a null sender once ready.
     */
    void createSerialPort() {
        if( state!= BleSppConnection.ConnState.gatt_connected) {
            Logger.error( "Handler delayedConnect() im falschen Status: " + state);
            disconnect(SERIALPORT_SETUP_ERRROR);
            return;
        }
        serialPort = new GattSender(gatt, listener, rxCharacteristic, txCharacteristic);
        Logger.info( "(5) Serial Port created");
        state = BleSppConnection.ConnState.connected_rdy;
        Logger.info( "(6) connected");
        listener.onConnected();
    }

    /**
     * Two threads cannot both pass the state check and tear down twice: GATT callbacks and Handler
     * messages both enter through this synchronized method. Removing DELAYED_CONNECT also cancels
     * a pending createSerialPort.
     */
    synchronized void disconnect(int reason) {
        Logger.info( "--- disconnect : " + reason + " in state " + state + " ---");
        handler.removeMessages(CONNECT_TIMEOUT);
        handler.removeMessages(DELAYED_CONNECT);
        handler.removeMessages(SCAN_TIMEOUT);
        if( state== BleSppConnection.ConnState.no_con) return;
        BluetoothAdapter.getDefaultAdapter().stopLeScan( this);

        if (state != BleSppConnection.ConnState.disconnecting) {
            state = BleSppConnection.ConnState.disconnecting;
            disconnectReason = reason;

            // Null when no connection has become ready since construction.
            if( serialPort!=null) {
                serialPort.close();
            }
            if( gatt!=null) {
                if( rxCharacteristic !=null)
                    gatt.setCharacteristicNotification(rxCharacteristic, false);
                rxCharacteristic = null;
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

    /**
     * Clearing gatt means later ACL broadcasts and connection-state callbacks for the old handle
     * no longer match.
     */
    synchronized void resetAndNotify(int reason) {
        state = BleSppConnection.ConnState.no_con;
        gatt = null;
        aclConnected = false;
        listener.onDisconnected(reason);
    }


    /**
     * Also the retry path after startLeScan fails: state stays scanning, so 500 ms later this
     * stops and restarts the scan.
     */
    void onScanTimeout() {
        if( state!= BleSppConnection.ConnState.scanning) {
            return;
        }
        BluetoothAdapter.getDefaultAdapter().stopLeScan( this);
        state = BleSppConnection.ConnState.no_con;
        startScan();
    }

    void send(byte[] buffer) {
        if( state!= BleSppConnection.ConnState.connected_rdy) {
            Logger.error( "send im falschen Status " + state);
            return;
        };
        serialPort.enqueue( buffer);
    }

    /**
     * Returns false for a null profile without touching state; otherwise returns startScan's
     * result.
     */
    boolean startConnect(ElmDeviceRegistry.DeviceInfo profile) {
        if( (profile)==null) return false;
        Logger.info( "--- startConnect call " + profile.address + " ---");
        this.profile = profile;
        return startScan();
    }

    private final int ACL_TIMEOUT = 4;
    private final int CONNECT_TIMEOUT = 3;
    private final int SCAN_TIMEOUT = 5;
    private final int CONNECT_GATT = 1;
    private final int DISCOVER_SERVICES = 3;

    private final int SERIALPORT_SETUP_ERRROR = 8;



    private final int NO_RFCOMM_SERVICE = 6;


    private final int DELAYED_CONNECT = 2;


    /**
     * When startLeScan fails, false is returned but state remains scanning and SCAN_TIMEOUT
     * retries after 500 ms. A connection can therefore still follow a false result from
     * startConnect.
     */
    boolean startScan() {
        if( state != BleSppConnection.ConnState.no_con) {
            Logger.warn( "Handler START SCAN im falschen Status: " + state);
            return false;
        }
        disconnectReason = 0;
        state = BleSppConnection.ConnState.scanning;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Logger.info( "(1) starte Scan");
        if( !adapter.startLeScan(this)) {
            Logger.error( "kann keinen LE Scan starten ?!");
            handler.sendEmptyMessageDelayed(SCAN_TIMEOUT, 500);
            return false;
        }
        handler.sendEmptyMessageDelayed(SCAN_TIMEOUT, 10000);
        return true;
    }


    /**
     * Notification data reaches the sender only once ready; anything arriving earlier is dropped.
     */
    @Override
    public void onCharacteristicChanged( BluetoothGatt g, BluetoothGattCharacteristic c) {
        if( state != BleSppConnection.ConnState.connected_rdy || serialPort == null) return;
        serialPort.feed( c.getValue());
    }

    /**
     * Hands each write's value and status back to the sender.
     */
    @Override
    public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
        serialPort.onWriteResult(c.getValue(), status);
    }

    /**
     * Callbacks for any handle other than the current gatt, such as one already closed, are
     * ignored. The reasons are 3 for connecting in the wrong state, 2 for a failed connect, 10 for
     * a clean disconnect and -1 for a disconnect with error; a disconnect after shutdown is
     * ignored.
     */
    @Override
    public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if( gatt != this.gatt) return;
        if( newState== BluetoothAdapter.STATE_CONNECTED) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (state != BleSppConnection.ConnState.gatt_connecting) {
                    Logger.warn( "will DISCOVER_SERVICES aber Status: " + state);
                    disconnect(DISCOVER_SERVICES);
                    return;
                }
                Logger.info("(3) GATT state 'connected' ");
                state = BleSppConnection.ConnState.gatt_connected;
                this.gatt.discoverServices();
            } else {
                Logger.error("(3) GATT state 'connected' kein Erfolg");
                disconnect(2);
            }
        } else if( newState== BluetoothAdapter.STATE_DISCONNECTED) {
            if (state == BleSppConnection.ConnState.shutdown) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.info("GATT state 'disconnected'");
                disconnect(10);
            } else {
                Logger.error("GATT state 'disconnected' ohne Erfolg ?! " + status);
                disconnect(-1);
            }
        }
    }



    /**
     * A successful write of the notification descriptor marks setup as done: it cancels
     * CONNECT_TIMEOUT and posts code 2 for createSerialPort. A failed write leaves the timeout to
     * end the attempt after 10 s.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if( status == BluetoothGatt.GATT_SUCCESS) {
            handler.removeMessages(CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed( DELAYED_CONNECT, 50);
        }
    }

    /**
     * Compares the advertised name with profile.address; a match stops the scan and posts
     * CONNECT_GATT after 500 ms.
     */
    @Override
    public void onLeScan(BluetoothDevice dev, int rssi, byte[] scanRecord) {
        if( dev!=null && dev.getName() != null && dev.getName().equals( profile.address)) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan( this);
            handler.removeMessages( SCAN_TIMEOUT);
            Logger.info( "(2) Scan Device gefunden (RSSI: " + rssi + ")");
            handler.sendMessageDelayed( handler.obtainMessage( CONNECT_GATT, rssi, 0, dev), 500);
        }
    }

    /**
     * Both the notifying and the write characteristic must exist, otherwise teardown uses reason
     * 6; a missing service gives 5 and a failed discovery 4. On success CONNECT_TIMEOUT keeps
     * running until onDescriptorWrite.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService bluetoothGattService = this.gatt.getService(profile.serviceUuid);
            if (bluetoothGattService != null) {
                Logger.info( "(4) Services Discovered");
                rxCharacteristic = bluetoothGattService.getCharacteristic(profile.characteristicUuid);
                txCharacteristic = bluetoothGattService.getCharacteristic(profile.bondUuid);
                if( rxCharacteristic !=null && txCharacteristic !=null) {
                    this.gatt.setCharacteristicNotification( rxCharacteristic, true);
                    // Writes the client characteristic configuration descriptor; without it, CONNECT_TIMEOUT ends the attempt.
                    BluetoothGattDescriptor descriptor = rxCharacteristic.getDescriptor(BleSppConnection.clientConfigUuid);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        this.gatt.writeDescriptor(descriptor);
                    }
                } else {
                    Logger.error( "onServicesDiscovered, fifo null");
                    disconnect(NO_RFCOMM_SERVICE);
                }
            } else {
                Logger.error( "onServicesDiscovered, es war aber kein SPP Service drinnen");
                disconnect(5);
            }
        } else {
            Logger.error( "onServicesDiscovered war kein Success / Status: " + status);
            disconnect(4);
        }
    }

    /**
     * gatt is set in connectGatt and cleared in resetAndNotify and shutdown. disconnect clears
     * rxCharacteristic but leaves txCharacteristic.
     */
    BluetoothGatt gatt;
    BluetoothGattCharacteristic rxCharacteristic;
    BluetoothGattCharacteristic txCharacteristic;
}
