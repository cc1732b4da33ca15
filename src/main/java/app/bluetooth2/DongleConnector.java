/*
 * Creates DongleConnectionThread instances with this connector's options. It supplies the same
 * three bytes that the thread sends on connect as the bytes for the delayed timeout writes. The
 * short constructor turns sending the init bytes on and uses a write buffer size of 10000.
 */
package app.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import connection.BluetoothListener;

public class DongleConnector extends BluetoothConnector
{
    static final byte[] INIT_BYTES = new byte[]{0x7A, 0x3E, 0x0D};

    private final boolean sendInit;    

    private final boolean useSecurePairing;

    public DongleConnector(Context ctx, BluetoothListener listener, boolean reconnectEnabled, boolean useSecurePairing)
    {
        this(ctx, listener, reconnectEnabled, useSecurePairing, true, 10000);
    }

    public DongleConnector(Context ctx, BluetoothListener listener, boolean reconnectEnabled, boolean useSecurePairing, boolean sendInit, int writeBufferSize)
    {
        super(ctx, listener, reconnectEnabled, writeBufferSize);
        this.useSecurePairing = useSecurePairing;
        this.sendInit = sendInit;
    }

    @Override
    protected BluetoothConnectionThread createConnectThread(BluetoothAdapter adapter, Handler messageHandler, String address)
    {
        // useSecurePairing is passed in the thread's directMode position, so it selects unframed
        // byte-by-byte delivery.
        return new DongleConnectionThread(adapter, messageHandler, useSecurePairing, sendInit, address);  
    }

    /**
     * Takes no action for this connector.
     */
    @Override
    public void setProtocol(int timing)
    {
    }

    @Override
    protected byte[] getInitBytes()
    {
        return INIT_BYTES;
    }
}
