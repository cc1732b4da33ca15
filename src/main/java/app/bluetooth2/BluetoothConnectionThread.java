/*
 * Runs one Bluetooth RFCOMM connection on its own thread. run waits for the adapter to be on,
 * resolves the device by address, retries an insecure socket connect until it succeeds or is
 * cancelled, then reads bytes and hands each one to the subclass through onCharReceived. Progress
 * and failures go to the handler as Messages whose what is one of the constants below, with a
 * stage number or error code in arg1. cancel may be called from another thread: it clears the
 * volatile running flag. closeStreams, guarded by this object's lock and the closed flag, tears
 * everything down at most once and then reports CONNECTION_FINISHED.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract class BluetoothConnectionThread extends Thread
{
    // Message types sent to the handler
    public static final int STATE_CHANGE = 1;
    public static final int ERROR = 2;
    public static final int ACKNOWLEDGE = 3;
    public static final int CONNECTION_FINISHED = 4;
    public static final int MESSAGE_RECEIVED = 5;

    // Error codes sent as arg1 of ERROR
    public static final int SOCKET_ERROR = 7;
    public static final int SOCKET_CREATE_ERROR = 10;
    public static final int BONDING_FAILED = 11;
    public static final int INSECURE_FAILED = 12;

    /**
     * Address passed to BluetoothAdapter.getRemoteDevice in run.
     */
    final String connectAddress;

    protected final Handler handler;

    private final BluetoothAdapter adapter;

    public BluetoothConnectionThread(BluetoothAdapter adapter, Handler handler, String macAddress)
    {
        this.adapter = adapter;
        this.handler = handler;
        connectAddress = macAddress;
    }

    /**
     * Cleared by cancel or by end of stream; each wait and loop in run checks it so the thread can
     * stop early.
     */
    private volatile boolean running = true;

    /**
     * Set only after socket.connect succeeds; cancel uses it to decide whether to close the
     * streams itself or leave that to run.
     */
    private volatile boolean connected = false;

    private BluetoothSocket socket = null;

    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    private BufferedOutputStream bufferedOutput = null;
    private BufferedInputStream bufferedInput = null;

    /**
     * Guarded by this object's lock; once true, closeStreams does nothing and run will not open
     * streams on the socket.
     */
    private boolean closed = false;

    /**
     * Set once the address resolves, so the connector can match it against ACL broadcasts through
     * getDevice.
     */
    private volatile BluetoothDevice remoteDevice = null;

    /**
     * Closes the buffered wrappers, the raw streams and the socket in that order, ignoring stream
     * close failures and nulling each field. Only a socket close failure changes the outcome: it
     * reports SOCKET_CREATE_ERROR and returns before the final STATE_CHANGE and
     * CONNECTION_FINISHED messages.
     */
    private synchronized void closeStreams()
    {
        if ( closed )
        {
            return;
        }
        closed = true;
        if ( bufferedOutput != null )
        {
            try
            {
                bufferedOutput.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                bufferedOutput = null;
            }
        }
        if ( bufferedInput != null )
        {
            try
            {
                bufferedInput.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                bufferedInput = null;
            }
        }
        if ( outputStream != null )
        {
            try
            {
                outputStream.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                outputStream = null;
            }
        }
        if ( inputStream != null )
        {
            try
            {
                inputStream.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                inputStream = null;
            }
        }
        if ( socket != null )
        {
            try
            {
                socket.close();

            }
            catch (IOException e2)
            {
                handler.obtainMessage(ERROR, SOCKET_CREATE_ERROR, 0).sendToTarget();
                return;
            }
            finally
            {
                socket = null;
            }
        }
        // CONNECTION_FINISHED is the connector's signal to return to idle and possibly reconnect.
        handler.obtainMessage(STATE_CHANGE, 7, 0).sendToTarget();
        handler.obtainMessage(CONNECTION_FINISHED ).sendToTarget();
    }

    /**
     * Before the connect succeeds, only the flag is cleared and run exits at its next check; after
     * it, closing the socket here also ends the blocking read in run with an IOException.
     */
    public void cancel()
    {
        running = false;
        if ( connected )
        {
            closeStreams();
        }
    }

    public synchronized BluetoothDevice getDevice()
    {
        return remoteDevice;
    }

    protected abstract void onCharReceived(char c);

    protected abstract void onConnected() throws IOException;

    /**
     * Writes unbuffered to the raw socket stream and throws IOException when the streams are not
     * open or already closed. The boolean result is false in every case, so callers rely on the
     * exception to detect failure.
     */
    protected boolean writeByte(int byte_) throws IOException
    {
        if ( outputStream != null )
        {
            outputStream.write(byte_);
        }
        else
        {
            throw new IOException("no stream available");
        }
        return false;
    }

    /**
     * Sends the whole array on the raw socket stream in one write; the buffered wrapper only
     * serves as the open-connection check, and the exception reports failure, not the result.
     */
    protected boolean writeBytes(byte[] data) throws IOException
    {
        if ( bufferedOutput == null )
        {
            throw new IOException("no stream available");
        }
        outputStream.write(data);
        return false;
    }

    @Override
    public void run()
    {
        // arg1 of STATE_CHANGE rises from 0 as run advances through its steps; the connector only
        // logs it.
        handler.obtainMessage(STATE_CHANGE, 0, 0).sendToTarget();

        // Polls every 100 ms until the adapter reports STATE_ON, asking it to enable only when it
        // is fully off; an adapter that is turning on is simply waited for.
        while ( adapter.getState() != BluetoothAdapter.STATE_ON )
        {
            if ( !running )
            {
                closeStreams();
                return;
            }
            if ( adapter.getState() == BluetoothAdapter.STATE_OFF )
            {
                // A false result means the enable request was refused, so the thread gives up with
                // SOCKET_CREATE_ERROR instead of polling forever.
                boolean success = adapter.enable();
                if ( !success )
                {
                    handler.obtainMessage(ERROR, SOCKET_CREATE_ERROR, 0).sendToTarget();

                    closeStreams();
                    return;
                }
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
        }

        handler.obtainMessage(STATE_CHANGE, 1, 0).sendToTarget();

        BluetoothDevice device = adapter.getRemoteDevice(connectAddress);

        if ( device == null )
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException e1)
            {
            }

            handler.obtainMessage(ERROR, BONDING_FAILED, 0).sendToTarget();

            closeStreams();
            return;
        }

        remoteDevice = device;

        // Each pass creates a fresh socket because a failed connect closes the old one; the loop
        // ends by break on success, by return on a socket creation failure, or when running goes
        // false.
        while( running )
        {

            handler.obtainMessage(STATE_CHANGE, 2, 0).sendToTarget();

            try
            {
                // Gets the insecure RFCOMM socket for channel 1 through reflection. An exception
                // thrown inside that method arrives wrapped in InvocationTargetException and is
                // reported as INSECURE_FAILED; any other reflection failure is reported as
                // SOCKET_CREATE_ERROR.
                socket = (BluetoothSocket)device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class}).invoke(device, 1);
            }
            catch (InvocationTargetException e)
            {
                handler.obtainMessage(ERROR, INSECURE_FAILED, 0).sendToTarget();
                closeStreams();
                return;
            }
            catch (Exception e)
            {
                handler.obtainMessage(ERROR, SOCKET_CREATE_ERROR, 0).sendToTarget();
                closeStreams();
                return;
            }

            try {
                handler.obtainMessage(STATE_CHANGE, 3, 0).sendToTarget();
                socket.connect();
                connected = true;
                break;
            } catch (IOException e) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    handler.obtainMessage(ERROR, SOCKET_CREATE_ERROR, 0).sendToTarget();

                    closeStreams();
                    return;
                }

                // Each failed attempt sends SOCKET_ERROR with the exception as obj, which the
                // connector turns into onUnableToConnect, and then the loop retries.
                handler.obtainMessage(ERROR, SOCKET_ERROR, 0, e).sendToTarget();

                // For these two failure messages the next attempt waits 3 seconds; other failures
                // retry at once.
                if (e.getMessage().equals("Unable to start Service Discovery") || e.getMessage().equals("Device or resource busy"))
                {
                    try
                    {
                        Thread.sleep(3000);
                    }
                    catch (InterruptedException e1)
                    {
                    }
                }
            } catch(NullPointerException e) {
                handler.obtainMessage(ERROR, SOCKET_CREATE_ERROR, 0).sendToTarget();
                closeStreams();
                return;
            }
        }
        // Reached with connected false when cancel stopped the loop before any connect succeeded.
        if ( !connected )
        {
            closeStreams();
            return;
        }
        // Catches a cancel that happened while the successful connect was in progress.
        if ( !running ) {
           closeStreams();
           return;
        }

        handler.obtainMessage(STATE_CHANGE, 4, 0).sendToTarget();

        try {
            // Taken under the same lock as closeStreams, so a cancel either comes first and is
            // seen through closed, or waits until both streams are stored and then closes them.
            synchronized (this) {
                if ( closed ) {
                    return;
                }
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            }
        } catch (IOException e) {
            handler.obtainMessage(ERROR, INSECURE_FAILED, 0).sendToTarget();
            closeStreams();
            return;
        }

        bufferedOutput = new BufferedOutputStream(outputStream, 128);
        bufferedInput = new BufferedInputStream(inputStream, 1024);

        if ( !running ) {
           closeStreams();
           return;
        }

        try
        {
            // Waits 400 ms before announcing the connection; an interrupt during the wait aborts
            // it.
            Thread.sleep(400);
        }
        catch (InterruptedException e)
        {
            closeStreams();
            return;
        }

        handler.obtainMessage(STATE_CHANGE, 5, 0).sendToTarget();

        // ACKNOWLEDGE moves the connector into its connected state; onConnected then runs on this
        // thread and may write.
        handler.obtainMessage(ACKNOWLEDGE).sendToTarget();

        try
        {
            onConnected();

            while (running) {
                // read returns 0 to 255 for a byte and -1 at end of stream, which ends the loop
                // and closes everything.
                int nextByte = bufferedInput.read();
                if ( nextByte < 0 )
                {
                    running = false;
                    closeStreams();
                }
                else
                {
                    onCharReceived((char)nextByte);
                }
            }
        }
        catch (IOException e)
        {
            handler.obtainMessage(STATE_CHANGE, 6, 0).sendToTarget();
        }
        catch(NullPointerException e)
        {
        }

        // After a read failure running is still true, so cleanup happens here; after cancel or end
        // of stream it has already been done.
        if ( running ) {
            closeStreams();
        }
    }
}
