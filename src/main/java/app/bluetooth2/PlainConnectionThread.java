/*
 * Frames received bytes for PlainConnector. '\r' ends a line and sends the buffered chars as one
 * array, '>' is sent alone, and the character 'Ã' discards the buffer and sends 0xff as a single
 * value. Other bytes accumulate in a 256-char buffer that reuses its last slot on overflow.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class PlainConnectionThread extends BluetoothConnectionThread
{
    /**
     * When true, framing events are written to the Android log.
     */
    boolean debugLog = false;

    public PlainConnectionThread(BluetoothAdapter adapter, Handler messageHandler, String address)
    {
        super(adapter, messageHandler, address);
        setName("BTConnection");
    }

    private final char[] buffer = new char[256];
    private int bufferPos = 0;

    private char[] drainBuffer()
    {
        final char[] received = new char[bufferPos];
        System.arraycopy(buffer,0, received, 0, bufferPos);
        bufferPos = 0;
        return received;
    }

    @Override
    protected void onCharReceived(char nextByte)
    {
        // Discards the pending line and sends arg1 0xff with arg2 0xff, which the connector
        // delivers as onByteReceived(0xff).
        if ( nextByte == 'Ã' )
        {
            char[] received = drainBuffer();
            if ( debugLog )
            {
                Log.v("test2", "interner dump von " + Arrays.toString(received));
            }
            bufferPos = 0;
            handler.obtainMessage(MESSAGE_RECEIVED, 0xff, 0xff).sendToTarget();
        }
        else if ( nextByte == '>' )
        {
            if ( debugLog)
            {
                Log.v("test2", ">");
            }
            handler.obtainMessage(MESSAGE_RECEIVED, nextByte, 0xff).sendToTarget();
        }
        else if ( nextByte == '\r' )
        {
            // A CR with nothing buffered sends no message.
            if ( bufferPos > 0 )
            {
                char[] received = drainBuffer();
                if ( debugLog ) Log.v("test2", "sending...");

                handler.obtainMessage(MESSAGE_RECEIVED, received).sendToTarget();
            }
            else if ( debugLog )
            {
                Log.v("test2", "solo CR");
            }
        }
        else
        {
            buffer[bufferPos++] = nextByte;
        }
        // Holds the position at 255 once the buffer is full, so further bytes overwrite the last
        // char until a CR.
        if ( bufferPos >= buffer.length )
        {
            bufferPos = buffer.length-1;
        }
    }

    /**
     * No bytes are written after connecting.
     */
    @Override
    protected void onConnected()
    {
    }

}
