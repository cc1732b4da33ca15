/*
 * Restarts the device Bluetooth adapter on a background thread and reports the outcome.
 * onPreExecute arms a 30 second timeout on the Handler, whose message cancels the task;
 * doInBackground switches the adapter off, polls every 100 ms until it reads STATE_OFF, switches
 * it on and polls until STATE_ON. A finished run hands its Boolean to the BT_HW_Status callback,
 * while a cancelled run reports false.
 */
package com.valdatia.bt.hardware;

import android.bluetooth.BluetoothAdapter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valdatia.basic.debug.Logs;

/**
 * startet Hardware bluetooth neu.
 */

public class BT_restart extends AsyncTask<Void, Void, Boolean> {

	Handler timeout = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// cancel(true) also interrupts the worker, so a pending Thread.sleep throws and
			// doInBackground returns false.
			BT_restart.this.cancel(true);
		}
	};

	final BT_HW_Status cb;

	public BT_restart(final BT_HW_Status callback) {
		this.cb = callback;
	}

	@Override
	protected void onPreExecute() {
		timeout.sendEmptyMessageDelayed(0, 30000);
		Logs.i("reStart BT");
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// getDefaultAdapter returns null on devices without Bluetooth, giving false straight away.
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return false;
		}
		final boolean disable = adapter.disable();
		if (disable) {
			// Warten bis Status = OFF
			while (adapter.getState() != BluetoothAdapter.STATE_OFF) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return false;
				}
				if (this.isCancelled()) {
					return false;
				}
			}

			// enable
			final boolean enable = adapter.enable();
			if (!enable) {
				Logs.e("bt enable false");
				return false;
			}

			// enable check:
			while (adapter.getState() != BluetoothAdapter.STATE_ON) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return false;
				}
				if (this.isCancelled()) {
					return false;
				}
			}

			// Sleep
			try {
				// Waits a further 500 ms after STATE_ON; an interrupt here still returns true
				// because the adapter already reported on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return true;
			}
			return true;

		} else {
			Logs.e("bt disable false");
			return false;
		}

	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled(result);
		Logs.w("bt restart cancel");
		if (cb != null) {
			cb.onBTswitchedOn(false);
		}
	}

	@Override
	protected void onPostExecute(final Boolean result) {
		Logs.i("bt restarted");
		if (cb != null) {
			cb.onBTswitchedOn(result);
		}
	}
}
