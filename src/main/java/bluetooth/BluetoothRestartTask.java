/*
 * Power-cycles the default Bluetooth adapter in a background task: disable, poll every 100 ms
 * until STATE_OFF, enable, poll until STATE_ON, then pause 500 ms. onPreExecute starts a 30 s
 * timeout whose handler cancels the task, which interrupts the sleeps and makes the wait loops
 * return false. On a normal finish the listener gets the boolean from restartBluetooth, and after
 * a cancellation it gets false; both paths also log.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import app.log.Logger;

public class BluetoothRestartTask extends AsyncTask<Void,Void,Boolean>
{
    final BluetoothCallback listener;

    public BluetoothRestartTask(final BluetoothCallback callback) {
        this.listener = callback;
    }

    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancel(true);
        }
    };

    protected Boolean restartBluetooth(Void... values)
    {
        // get Bluetooth
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        }

        // A refused disable ends the task at once with false, before any waiting.
        if (!bluetoothAdapter.disable()) {
            Logger.error("bt disable false");
            return false;
        }

        // wait until the adapter is off
        while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            if (isCancelled())
                return false;
        }
        // enable() is only attempted after the adapter has reported STATE_OFF, so the restart does
        // not overlap a pending shutdown.
        if(!bluetoothAdapter.enable()) {
            Logger.error("bt enable false");
            return false;
        }

        // make sure bluetooth is enabled
        while (bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
            if (isCancelled())
                return false;
        }

        // short wait before doing the rest
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // An interrupt during the final pause still returns true, since the adapter has
            // already reached STATE_ON.
            return true;
        }
        return true;
    }

    protected void notifyCancelled(final Boolean res)
    {
        // Keeps the base AsyncTask cancellation behaviour before reporting false.
        super.onCancelled(res);
        Logger.warn("bt restart cancel");
        if (listener != null)
            listener.onResult(false);
    }

    protected void notifyRestarted(final Boolean res)
    {
        Logger.info("bt restarted");
        if (listener != null)
            listener.onResult(res);
    }

    @Override
    protected Boolean doInBackground(Void... voids) { return restartBluetooth(voids); }

    @Override
    protected void onPreExecute() {
        timeoutHandler.sendEmptyMessageDelayed(0, 30 * 1000);
        Logger.info("reStart BT");
    }

    // notify caller
    @Override
    protected void onPostExecute(final Boolean res) { notifyRestarted(res); }

    @Override
    protected void onCancelled(Boolean res) { notifyCancelled(res); }

}
