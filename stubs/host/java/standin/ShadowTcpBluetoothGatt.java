/*
 * Stand-in for the BLE radio link to a dongle (not part of the app): a Robolectric shadow of
 * BluetoothGatt that carries a GATT connection to the dongle stand-in over TCP on 127.0.0.1 (port
 * set in `port`). The dongle offers one service with one characteristic used both ways (the UUIDs
 * of the dongles whose names start with 2000): characteristic writes go out on the TCP socket,
 * and what the stand-in sends comes back as notifications of at most 20 bytes. As on a phone, the
 * connection, the notifications and the end of the link arrive after the call (here on the main
 * looper), and nothing arrives after close(). advertise() makes an LE scan find the dongle under
 * its advertised name and ties connectGatt on that device to this stand-in.
 * Use with @Config(shadows = ShadowTcpBluetoothGatt.class), the adapter on and BLUETOOTH_CONNECT
 * granted.
 */
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothGatt.class)
public class ShadowTcpBluetoothGatt extends ShadowBluetoothGatt {

    public static final UUID SERVICE = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d701");
    public static final UUID CHARACTERISTIC = UUID.fromString("2456e1b9-26e2-8f83-e744-f34f01e9d703");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The status a phone reports when the link ends unasked (supervision timeout), or cannot be made. */
    static final int CONN_TIMEOUT = 8, GATT_ERROR = 133;

    /** TCP port of the dongle stand-in. */
    public static volatile int port;

    @RealObject BluetoothGatt gatt;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private volatile Socket tcp;

    /** The dongle advertises its name at this address; connecting to it reaches the stand-in. */
    public static void advertise(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Shadows.shadowOf(device).setGattConnectionInterceptor(
                gatt -> ((ShadowTcpBluetoothGatt) Shadow.extract(gatt)).open());
        byte[] text = name.getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[5 + text.length];
        record[0] = 2; // flags: LE general discoverable, no BR/EDR
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (text.length + 1); // complete local name
        record[4] = 0x09;
        System.arraycopy(text, 0, record, 5, text.length);
        Shadows.shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos()));
    }

    /** A new GATT client on the dongle: its service can be discovered, and the link comes up after the call. */
    void open() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(characteristic);
        addDiscoverableService(service);
        main.post(() -> {
            if (isClosed()) return;
            try {
                Socket s = new Socket("127.0.0.1", port);
                s.setTcpNoDelay(true);
                tcp = s;
                Thread reader = new Thread(() -> read(s), "gatt-standin-notify");
                reader.setDaemon(true);
                reader.start();
                connect(); // reports STATE_CONNECTED
            } catch (IOException e) {
                getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private void read(Socket s) {
        byte[] buffer = new byte[20];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] value = Arrays.copyOf(buffer, n);
                main.post(() -> {
                    if (tcp != s || isClosed()) return;
                    characteristic.setValue(value);
                    getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
                });
            }
        } catch (IOException e) {
            // link ended
        }
        main.post(() -> {
            if (tcp != s || isClosed()) return;
            tcp = null;
            getGattCallback().onConnectionStateChange(gatt, CONN_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        });
    }

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic written) {
        Socket s = tcp;
        if (s == null || written != characteristic) return false;
        try {
            s.getOutputStream().write(written.getValue());
        } catch (IOException e) {
            return false;
        }
        return super.writeCharacteristic(written); // reports the write
    }

    @Implementation
    @Override
    protected void disconnect() {
        closeTcp();
        main.post(() -> {
            if (!isClosed()) ShadowTcpBluetoothGatt.super.disconnect(); // reports STATE_DISCONNECTED
        });
    }

    @Implementation
    @Override
    protected void close() {
        closeTcp();
        super.close();
    }

    private void closeTcp() {
        Socket s = tcp;
        tcp = null;
        try {
            if (s != null) s.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
