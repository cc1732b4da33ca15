/*
 * Measures the average spacing of connection-test messages. start asks the Bluetooth manager for a
 * run with the given delay and count, each msgReceived stamps the time, and after anzahl*100
 * stamps the mean interval goes to the feedback handler as what 0. A 1000 ms watchdog is re-armed
 * on start and on every message; if it fires, what 1 is posted instead.
 */
package com.valdatia.cardataservice.verbindungscheck;

import android.os.Handler;
import android.os.Message;

import app.application.BaseApplication;
import app.bluetooth.BluetoothManager;

/**
 * Verbindungstest mit send delay und Anzahl an Nachrichten
 * 
 */
public class Test implements BluetoothManager.ConTestMsgReceiver {

	int head = 0;

	final int delay;
	final int anzahl_kurz;
	final int anzahl_voll;

	final long[] times;
	final Handler handler;

	public Test(int delay, int anzahl, Handler feedback) {
		this.delay = delay;
		this.anzahl_kurz = anzahl;
		this.anzahl_voll = anzahl * 100;
		this.handler = feedback;

		times = new long[anzahl_voll];
	}

	public void start() {
		BaseApplication.getBluetoothManager().startConTest(delay, anzahl_kurz, this);
		resetTimeout();
	}

	final Handler timeout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				// what 1: Timeout
				handler.obtainMessage(1, delay, anzahl_kurz).sendToTarget();
			}
		}
	};

	void resetTimeout() {
		timeout.removeMessages(0);
		timeout.sendEmptyMessageDelayed(0, 1000);
	}

	@Override
	public void msgReceived() {
		// Calls after the last slot is filled are ignored, so the result is posted once.
		if (head < anzahl_voll) {
			resetTimeout();
			times[head++] = System.currentTimeMillis();
			if (head == anzahl_voll) {
				auswerten();
			}
		}
	}

	private void auswerten() {
		timeout.removeMessages(0);

		double summe = 0;
		// The sum of consecutive gaps equals last minus first, so anzahl 2 gives 200 stamps and a
		// mean of (t199 - t0) / 199.
		for (int i = 1; i < anzahl_voll; i++) {
			summe += times[i] - times[i - 1];
		}
		summe = summe / (anzahl_voll - 1);

		// what 0: Ergebnis
		handler.obtainMessage(0, delay, anzahl_kurz, new Double(summe)).sendToTarget();
	}
}
