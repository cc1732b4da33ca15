/*
 * Turns the default Bluetooth adapter on in a background task and reports the outcome once through
 * the callback. onPreExecute arms a 10 s timeout message whose handler cancels the task, while
 * doInBackground polls the adapter state every 100 ms until STATE_ON. A normal finish reaches the
 * listener through onPostExecute; a cancellation goes through onCancelled, which reports false. A
 * null listener skips the report.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

public class BluetoothEnableTask extends AsyncTask<Void,Void,Boolean>
{
    final BluetoothCallback listener;

    public BluetoothEnableTask(final BluetoothCallback bluetoothCallback) {
        this.listener = bluetoothCallback;
    }

    /** cancel the task after a fixed timeout (10s) */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // cancel(true) interrupts the worker thread, so a pending Thread.sleep throws and
            // doInBackground returns false.
            cancel(true);
        }
    };

    /** try to enable bluetooth with a timeout */
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        // get Bluetooth
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        }

        // make sure bluetooth is enabled
        while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            // enable() is only requested while the adapter is fully off; in the turning-on or
            // turning-off states the loop just waits for the next poll.
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
                // request enable bluetooth
                if (!bluetoothAdapter.enable())
                    return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            if (isCancelled())
                return false;
        }
        return true;
    }

    protected void notifyCancelled(final Boolean res)
    {
        super.onCancelled(res);
        if (listener != null)
            listener.onResult(false);
    }

    protected void notifyResult(final Boolean res)
    {
        if (listener != null)
            listener.onResult(res);
    }

    @Override
    protected void onPreExecute() {
        timeoutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
    }

    @Override
    protected void onPostExecute(final Boolean res) { notifyResult(res); }

    @Override
    protected void onCancelled(Boolean res) { notifyCancelled(res); }
}
