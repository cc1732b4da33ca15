/*
 * Keeps a Bluetooth link to a configured address, turning the connection thread's handler messages
 * into listener callbacks and reconnecting when allowed. connect records the config and sets
 * shouldConnect. tryConnect starts a subclass-made thread only while idle, and both the
 * CONNECTION_FINISHED message and ACL disconnect broadcasts call it again, so the link is rebuilt
 * until disconnect clears shouldConnect. state moves from IDLE to CONNECTING, to CONNECTED on
 * ACKNOWLEDGE, to CANCELLING when stopped, and back to IDLE on CONNECTION_FINISHED. Both handlers
 * are created without a Looper argument, so they run on the thread that built the connector.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import connection.BluetoothConfig;
import connection.BluetoothListener;
import connection.ConnectionCallbacks;
import connection.ConnectionWriter;
import app.log.Logger;

import java.io.IOException;

public abstract class BluetoothConnector implements ConnectionWriter.Listener,ConnectionCallbacks {
    // Connection states of the connector
    static final int CONNECTING = 16;
    static final int CONNECTED = 32;
    static final int CANCELLING = 64;
    static final int IDLE = 128;

    BluetoothListener listener;

    int state = IDLE;

    Context context;

    final ConnectionWriter writer;

    /**
     * When false, scheduleTimeout does nothing, so no delayed init-byte writes happen.
     */
    final boolean reconnectEnabled;

    /**
     * Intent to be connected: set by connect and cleared by disconnect; tryConnect and the
     * ACKNOWLEDGE handling both check it.
     */
    boolean shouldConnect = false;

    /**
     * True while the system reports an ACL link to this thread's device; tryConnect will not start
     * a new thread while it is set.
     */
    boolean deviceConnected = false;

    BluetoothConnectionThread connectThread;

    BluetoothDevice connectedDevice;

    BluetoothConfig config;

    private final BroadcastReceiver aclReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ( action.equals(BluetoothDevice.ACTION_ACL_CONNECTED) )
            {
                BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                // Only a link to the device the current thread resolved counts; getDevice stays
                // null until that thread has looked up the address.
                if ( connectThread != null && connectThread.getDevice() != null && connectThread.getDevice().getAddress().equals(device.getAddress()) )
                {
                    connectedDevice = connectThread.getDevice();
                    deviceConnected = true;
                }
            }
            else if ( action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) )
            {
                BluetoothDevice device = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
                if ( connectedDevice != null && connectedDevice.getAddress().equals(device.getAddress()) )
                {
                    deviceConnected = false;
                    connectedDevice = null;

                    // Losing the ACL link triggers a reconnect attempt, subject to the checks in
                    // tryConnect.
                    tryConnect();
                }
            }
            else if ( action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // Turning off cancels the running thread; fully off clears deviceConnected so it
                // no longer blocks a later tryConnect.
                if ( intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_TURNING_OFF )
                {
                    stopConnectThread();
                }
                else if ( intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_OFF )
                {
                    deviceConnected = false;
                }
            }
        }
    };

    private Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message message)
        {
            // With no listener every message is dropped, including the ones that update state.
            if ( listener == null )
            {
                return;
            }

            switch(message.what) {
                case BluetoothConnectionThread.STATE_CHANGE:
                    Logger.debug("BT STATE_CHANGE " + message.arg1);
                    break;

                case BluetoothConnectionThread.ERROR:
                    // Only failed connect attempts reach the listener; other error codes are just
                    // logged.
                    if (message.arg1 == BluetoothConnectionThread.SOCKET_ERROR)
                    {
                        listener.onUnableToConnect();
                    }
                    else
                    {
                        Logger.error("Error " + message.arg1);
                    }
                    break;

                case BluetoothConnectionThread.ACKNOWLEDGE:
                    state = CONNECTED;
                    // A disconnect requested while connecting leaves shouldConnect false, so a
                    // connection that completes afterwards is torn down right away.
                    if ( !shouldConnect )
                    {
                        stopConnectThread();
                    }
                    else
                    {
                        listener.onConnected();
                        if ( writer != null )
                        {
                            writer.start();
                        }

                        // Arms the first delayed write of the init bytes 3 seconds after
                        // connecting, when reconnectEnabled is set.
                        scheduleTimeout(3000);
                    }
                    break;

                case BluetoothConnectionThread.CONNECTION_FINISHED:

                    // Sent after every teardown, including a cancel, so state returns to IDLE here
                    // and not in stopConnectThread; tryConnect then starts a new thread only if
                    // shouldConnect is still true.
                    state = IDLE;
                    connectThread = null;
                    if ( writer != null )
                    {
                        writer.stop();
                    }

                    // -1 cancels any pending delayed write.
                    scheduleTimeout(-1);
                    listener.onDisconnected();

                    tryConnect();
                    break;

                case BluetoothConnectionThread.MESSAGE_RECEIVED:
                    // arg2 of 0xff marks a single value carried in arg1; otherwise obj holds the
                    // char array of a completed frame.
                    if ( message.arg2 == 0xff )
                    {
                        // single character passed through directly
                        if ( writer != null )
                        {
                            writer.reset();
                        }
                        listener.onByteReceived(message.arg1);
                    }
                    else
                    {
                        char[] received = (char[]) message.obj;
                        if ( writer != null )
                        {
                            writer.reset();
                        }
                        listener.onDataReceived(received);
                    }

                    // Arms a 1-second delayed write unless one is already pending.
                    scheduleTimeout(1000);
                    break;
            }
        }
    };

    public BluetoothConnector(Context ctx, BluetoothListener listener, boolean reconnectEnabled, int writeBufferSize)
    {
        this.context = ctx;
        this.listener = listener;
        this.reconnectEnabled = reconnectEnabled;

        // The same receiver is registered once per action; the single unregisterReceiver call in
        // release removes all of its filters.
        ctx.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        ctx.registerReceiver(aclReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        ctx.registerReceiver(aclReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));

        // A non-positive buffer size leaves writer null, and every use of it is then skipped.
        if ( writeBufferSize > 0 )
        {
            writer = new ConnectionWriter(this, writeBufferSize);
        }
        else
        {
            writer = null;
        }
    }

    @Override
    public void disconnect()
    {
        shouldConnect = false;
        stopConnectThread();
    }

    /**
     * Returns quietly unless a connection is wanted, nothing is running, no ACL link is known and
     * the config allows it. config is read here, so connect must have set it first.
     */
    void tryConnect()
    {
        if ( !shouldConnect )
        {
            return;
        }
        if ( state != IDLE )
        {
            return;
        }
        if ( deviceConnected )
        {
            return;
        }
        if ( config.isConnectionDisabled() )
        {
            return;
        }

        state = CONNECTING;
        BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, state goes back to IDLE before the throw, so a later call can try
        // again.
        if ( mBTAdapter == null )
        {
            state = IDLE;
            throw new NullPointerException("Bluetooth not supported on this device");
        }

        connectThread = createConnectThread(mBTAdapter, messageHandler, config.getAddress());

        connectThread.start();
    }

    /**
     * Does nothing when idle or already cancelling; otherwise it marks CANCELLING and drops the
     * thread reference, leaving the return to IDLE to the thread's CONNECTION_FINISHED message.
     */
    void stopConnectThread()
    {
        if ( state == CANCELLING ||
             state == IDLE )
        {
            return;
        }
        if ( connectThread != null )
        {
            state = CANCELLING;
            connectThread.cancel();
            connectThread = null;
        }
    }

    /**
     * Succeeds only in the CONNECTED state; any IOException from the thread becomes false.
     */
    @Override
    public boolean write(byte[] data)
    {
        if ( state != CONNECTED )
        {
            return false;
        }
        if ( connectThread != null )
        {
            try
            {
                connectThread.writeBytes(data);
            }
            catch (IOException e)
            {
                return false;
            }
            return true;
        }
        else return false;
    }

    protected abstract BluetoothConnectionThread createConnectThread(BluetoothAdapter adapter, Handler messageHandler, String address);

    protected abstract byte[] getInitBytes();

    @Override
    public void release()
    {
        disconnect();
        try
        {
            context.unregisterReceiver(aclReceiver);
        }
        catch (Exception e)
        {
        }
        context = null;
    }

    /**
     * True while a delayed init write is pending; stops later scheduleTimeout calls from pushing
     * it back.
     */
    boolean delayScheduled = false;

    /**
     * Example: ACKNOWLEDGE calls this with 3000 at time 0. Data at 1 s calls it with 1000, but the
     * flag is set, so the write still fires at 3 s. Data at 4 s then schedules the next write for
     * 5 s.
     */
    void scheduleTimeout(int delay)
    {
        if ( !reconnectEnabled )
        {
            return;
        }
        if ( delay == -1 )
        {
            delayHandler.removeMessages(0);
            delayScheduled = false;
        }
        else if ( !delayScheduled )
        {
            delayHandler.sendEmptyMessageDelayed(0, delay);
            delayScheduled = true;
        }
    }

    /**
     * Writes the subclass's init bytes through write, which returns false unless connected, then
     * allows the next schedule.
     */
    Handler delayHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            write(getInitBytes());
            delayScheduled = false;
        }
    };

    @Override
    public void connect(BluetoothConfig config)
    {
        shouldConnect = true;
        this.config = config;
        tryConnect();
    }

    @Override
    public boolean writeByte(int value)
    {
        if ( state != CONNECTED )
        {
            return false;
        }
        if ( connectThread != null )
        {
            try
            {
                connectThread.writeByte(value);
            }
            catch (IOException e)
            {
                return false;
            }
            return true;
        }
        else return false;
    }

    /**
     * Passes the value to the writer; does nothing when no writer was created.
     */
    @Override
    public void setTimeout(int rpm)
    {
        if ( writer != null )
        {
            writer.setTimeout(rpm);
        }
    }

    @Override
    public void cancelConnection()
    {
        stopConnectThread();
    }
}
