/*
 * Connector for the line-based PlainConnectionThread, with no delayed init writes and no write
 * buffer. reconnectEnabled is false and the buffer size is 0, so scheduleTimeout and every writer
 * call do nothing.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import connection.BluetoothListener;

public class PlainConnector extends BluetoothConnector
{
    public PlainConnector(Context ctx, BluetoothListener listener)
    {
        super(ctx, listener, false, 0);
    }

    @Override
    public boolean write(byte[] data)
    {
        return super.write(data);
    }

    /**
     * Holds the most recently created thread with its concrete type.
     */
    PlainConnectionThread connectThread2;

    @Override
    protected BluetoothConnectionThread createConnectThread(BluetoothAdapter adapter, Handler messageHandler, String address)
    {
        connectThread2 = new PlainConnectionThread(adapter, messageHandler, address);
        return connectThread2;
    }

    @Override
    public void setProtocol(int timing)
    {
    }

    @Override
    protected byte[] getInitBytes()
    {
        // Never written, because the delayed write is never scheduled while reconnect is disabled.
        return null;
    }
}
