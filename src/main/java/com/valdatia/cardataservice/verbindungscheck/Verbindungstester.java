/*
 * Searches for the shortest send delay the dongle link keeps up with. The test only starts if the
 * stored MAC is a valid BLE key and the engine is running. Rounds of Test begin at 100 ms, and the
 * antwort handler steps the delay down while the measured average gap stays within 1 ms of it.
 * Once a round is too fast, it steps up by 5 ms and checks the next passing value with a longer
 * verify round. The result is offered in presentDialog for storing in dongleTiming and sending via
 * sendTimings. A Test timeout or a lost connection ends the activity.
 */
package com.valdatia.cardataservice.verbindungscheck;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valdatia.cardataservice.R;

import app.application.BaseApplication;
import app.bluetooth.BaseActivity;
import app.bluetooth.ConnectionCallback;
import app.prefs.PrefRegistry;
import app.ui.Toasts;
import app.ui.Typography;
import connection.BluetoothConfig;
import ui.dialog.CustomDialog;

public class Verbindungstester extends BaseActivity {

	ProgressDialog progress;
	Test test;

	/**
	 * True when a non-default delay is stored; the second button then offers a reset instead of
	 * starting the test, until resetDialog clears it.
	 */
	boolean show_reset = false;

	public Verbindungstester() {
		super(R.string.verb_titel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateLayout(R.layout.con_test);
		setLocked(true);
		setBottomVisibility(View.GONE);
		setBackVisibility(View.GONE);

		Typography.applyRegularText((TextView) findViewById(R.id.center_text), 0.05f);

		int aktuellesDelay = PrefRegistry.GeneralPrefs.dongleTiming.getValue();
		// A stored value of 0 or less, or exactly 20, counts as the default and shows weiter.
		if (aktuellesDelay > 0 && aktuellesDelay != 20) {
			show_reset = true;
		}

		View.OnClickListener ocl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		createButton(R.string.abbrechen, ocl);

		if (show_reset) {
			createButton(R.string.reset, ocl2);
		} else {
			createButton(R.string.weiter, ocl2);
		}
	}

	View.OnClickListener ocl2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (show_reset) {
				resetDialog((Button) v);
			} else {
				BluetoothConfig mac = new BluetoothConfig(PrefRegistry.GeneralPrefs.dongleMac.getValue());

				if (!mac.isValid() || !mac.isBle()) {
					Toasts.showShortResource(Verbindungstester.this, R.string.bitte_einen_gueltigen_aktivierungsschluessel_eingeben_);
				} else {
					if (BaseApplication.getBluetoothManager().getConnectionState() != ConnectionCallback.ConnectionState.verbunden_motor_an) {
						Toasts.showShortResource(Verbindungstester.this, R.string.meldung_motor_starten);
					} else {
						// Back is disabled and the progress dialog cannot be cancelled, so a
						// running search ends only through a result, a timeout or the activity
						// being destroyed.
						enableBackButton(false);
						progress = new ProgressDialog(Verbindungstester.this);
						progress.setTitle(R.string.verb_titel);
						progress.setMessage(getString(R.string.verb_test1));
						progress.setIndeterminate(true);
						progress.setCancelable(false);
						progress.show();
						Typography.applyTextSize(progress.findViewById(android.R.id.message), (float) 0.05);

						test = new Test(100, AMT_TEST, antwort);
						test.start();
					}
				}
			}
		}
	};

	/**
	 * found is set once any round was too fast; from then on the next passing round is treated as
	 * the best value and re-run as a verify round.
	 */
	boolean found = false;
	boolean verify = false;

	/**
	 * These are passed as anzahl, which Test multiplies by 100: 200 messages per search round,
	 * 1000 per verify round.
	 */
	static final int AMT_TEST = 2;
	static final int AMT_VERIFY = 10;

	// what: 0 = Ergebnis, 2 = naechster Test, sonst Timeout
	Handler antwort = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages still queued after finish() are dropped.
			if (Verbindungstester.this.isFinishing()) {
				return;
			}
			if (msg.what == 0) {
				double rx_interval = (Double) msg.obj;
				int delay = msg.arg1;
				// Extra milliseconds per message beyond the requested delay; at most 1 means the
				// link kept pace.
				double diff = rx_interval - delay;
				Log.d("test", "Result mit " + delay + " ms, " + msg.arg2 * 100 + "x, avg " + rx_interval + " ms");

				if (verify) {
					if (diff <= 1) {
						Log.i("test", "verify successful");
						progress.dismiss();
						presentDialog(delay);
					} else {
						Log.e("test", "verify NOT successful");
						verify = false;
						// Verification failed: the search resumes 5 ms higher with found still
						// set, so the next passing round is verified again.
						sendMessageDelayed(obtainMessage(2, delay + 5, AMT_TEST), 1000);
					}
				} else {
					if (diff <= 1) {
						if (found) {
							Log.i("test", "BEST value found " + delay);
							verify = true;
							sendMessageDelayed(obtainMessage(2, delay, AMT_VERIFY), 1000);
						} else {
							Log.i("test", "es ginge schneller, da diff " + diff);

							// Step-down trace when every round passes: 100, 80, 60, 40, 30, 20,
							// 15, 10, then 10 is presented without a verify round.
							if (delay <= 10) {
								progress.dismiss();
								presentDialog(10);

							} else if (delay <= 20) {
								sendMessageDelayed(obtainMessage(2, delay - 5, AMT_TEST), 1000);

							} else if (delay <= 50) {
								sendMessageDelayed(obtainMessage(2, delay - 10, AMT_TEST), 1000);

							} else {
								sendMessageDelayed(obtainMessage(2, delay - 20, AMT_TEST), 1000);
							}
						}
					} else {
						// Too fast, e.g. 30 fails after 40 passed: 35 is tried next, and if it
						// passes it is verified with AMT_VERIFY.
						found = true;
						Log.w("test", "ZU SCHNELL " + diff);
						sendMessageDelayed(obtainMessage(2, delay + 5, AMT_TEST), 1000);
					}
				}
			} else {
				// what 2 starts the next round at arg1 ms with this handler as feedback, one
				// second after the previous result.
				if (msg.what == 2) {
					progress.setMessage("Test " + msg.arg1 + " ms");
					test = new Test(msg.arg1, msg.arg2, this);
					test.start();
				} else {
					// Any other what, i.e. the Test timeout (what 1), aborts the whole search.
					Log.e("test", "Timeout Error");
					Toasts.showShortResource(Verbindungstester.this, R.string.verb_toast_error);
					Verbindungstester.this.finish();
				}
			}
		}
	};

	void presentDialog(final int delay) {
		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setTitle(getString(R.string.wichtige_hinweise));

		int eingestellt = PrefRegistry.GeneralPrefs.dongleTiming.getValue();
		// Values under 20 or equal to the stored one only get an OK; otherwise the user can store
		// the delay and send it to the dongle.
		if (delay < 20 || eingestellt == delay) {
			b.setMessage(getString(R.string.verb_toast_passt));
			b.setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Verbindungstester.this.finish();
				}
			});
		} else {
			b.setMessage(getString(R.string.verb_popup_text));
			b.setNegativeButtonRes(R.string.abbrechen, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Verbindungstester.this.finish();
				}
			});
			b.setNeutralButton(getString(R.string.uebernehmen), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					PrefRegistry.GeneralPrefs.dongleTiming.setValue(delay);
					BaseApplication.getBluetoothManager().sendTimings(delay);
					Verbindungstester.this.finish();
				}
			});

		}
		b.create().show();
	}

	void resetDialog(final Button button) {
		int aktuellesDelay = PrefRegistry.GeneralPrefs.dongleTiming.getValue();

		CustomDialog.Builder b = new CustomDialog.Builder(this);
		b.setTitle("reset");
		b.setMessage(getString(R.string.verb_reset_text) + " (" + aktuellesDelay + " ms)");
		b.setNegativeButtonRes(R.string.abbrechen, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setPositiveButton("reset", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// reset auf 20ms
				show_reset = false;

				// Writes the default 20 ms, pushes it to the dongle and relabels the button, so
				// the next click runs the test instead of this dialog.
				PrefRegistry.GeneralPrefs.dongleTiming.setValue(20);
				BaseApplication.getBluetoothManager().sendTimings(20);
				button.setText(R.string.weiter);

				dialog.dismiss();
			}
		});
		b.create().show();
	}

	@Override
	protected void onDestroy() {
		// Drops pending what 2 messages so no new round starts after the activity is gone.
		antwort.removeCallbacksAndMessages(null);
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionStateChanged(ConnectionCallback.ConnectionState s) {
		super.onConnectionStateChanged(s);

		// Losing the connection makes any running test meaningless, so the activity closes.
		if (s == ConnectionCallback.ConnectionState.keine_verbindung) {
			finish();
		}
	}
}
