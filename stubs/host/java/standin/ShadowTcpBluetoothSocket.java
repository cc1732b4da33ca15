/*
 * Stand-in for the Bluetooth radio link to a dongle (not part of the app): a Robolectric shadow of
 * BluetoothSocket whose connect() opens a TCP connection to a dongle stand-in on 127.0.0.1 (port
 * set in `port`); the socket's streams, isConnected and close are those of the TCP connection.
 * Use with @Config(shadows = ShadowTcpBluetoothSocket.class), the adapter enabled and
 * BLUETOOTH_CONNECT granted.
 */
package standin;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class ShadowTcpBluetoothSocket extends ShadowBluetoothSocket {

    /** TCP port of the dongle stand-in. */
    public static volatile int port;

    private volatile Socket tcp;

    @Implementation
    @Override
    protected void connect() throws IOException {
        tcp = new Socket("127.0.0.1", port);
        tcp.setTcpNoDelay(true);
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        try {
            return tcp.getInputStream();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("not connected", e);
        }
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        try {
            return tcp.getOutputStream();
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("not connected", e);
        }
    }

    @Implementation
    @Override
    protected boolean isConnected() {
        return tcp != null && tcp.isConnected() && !tcp.isClosed();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (tcp != null) tcp.close();
    }
}
