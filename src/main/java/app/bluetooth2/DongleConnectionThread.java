/*
 * Connection thread for a dongle. In direct mode each received byte goes to the handler on its
 * own. Otherwise bytes are framed by '>', with '<' escaping the next two bytes, and each completed
 * frame is sent as a char array. When sendInit is set and direct mode is off, onConnected writes a
 * fixed three-byte sequence once the link is up.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import java.io.IOException;

final class DongleConnectionThread extends BluetoothConnectionThread
{
    private static final byte[] initBytes = {0x7A,0x3E,0x0D};

    final boolean directMode;

    final boolean sendInit;

    private int escapeCount = 0;

    /**
     * Frame in progress; holds at most 255 chars before the last slot is reused.
     */
    private final char[] buffer = new char[256];
    private int bufferPos = 0;

    public DongleConnectionThread(BluetoothAdapter adapter, Handler messageHandler, boolean directMode, boolean sendInit, String connectAddress)
    {
        super(adapter, messageHandler, connectAddress);
        setName("DongleBTConnection");

        this.directMode = directMode;
        this.sendInit = sendInit;
    }

    private char[] drainBuffer()
    {
        final char[] received = new char[bufferPos];
        System.arraycopy(buffer,0, received, 0, bufferPos);
        bufferPos = 0;
        return received;
    }

    private void sendBuffer()
    {
        handler.obtainMessage(MESSAGE_RECEIVED, drainBuffer()).sendToTarget();
    }

    @Override
    protected void onCharReceived(final char c)
    {
        if ( directMode )
        {
            handler.obtainMessage(MESSAGE_RECEIVED, c, 0xff).sendToTarget();
        }
        else
        {
            // After '<', the next two bytes are stored as data even if they are '<' or '>'.
            // Example: '<', '>', 'A', 'B', '>' stores '>' and 'A' as escaped bytes, then 'B', and
            // sends {'>','A','B'}.
            if ( escapeCount > 0 )
            {
                escapeCount--;
                buffer[bufferPos++] = c;
            }
            else if ( c == '<' )
            {
                escapeCount = 2;
            }
            else if ( c == '>' )
            {
                // An empty frame sends nothing.
                if ( bufferPos > 0 )
                {
                    sendBuffer();
                    bufferPos = 0;
                }
            }
            else
            {
                buffer[bufferPos++] = c;
            }
            // Once the 256-char buffer is full the position is held at 255, so further bytes
            // overwrite the last char until a '>' flushes the frame.
            if ( bufferPos >= buffer.length )
            {
                bufferPos = buffer.length-1;
            }
        }
    }

    @Override
    protected void onConnected() throws IOException
    {
        if ( sendInit && !directMode )
        {
            writeBytes(initBytes);
        }
    }
}
