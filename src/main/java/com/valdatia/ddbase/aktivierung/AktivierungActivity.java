/*
 * Asks for a 12-character key, turns it into a MAC through BluetoothConfig and, when a network is
 * up, sends that MAC to the activation URL from an AsyncTask. The JSON reply is checked. On
 * acceptance, feature flags, a ready flag and the upper-cased MAC are stored in PrefRegistry, and
 * the activity then opens the configured next activity or just finishes. An intent extra picks the
 * mode: opened for a new key, the user may cancel or go back; otherwise only skip or a successful
 * activation leaves the screen. The Bluetooth connection is paused while the request runs and
 * resumed on completion or cancellation.
 */
package com.valdatia.ddbase.aktivierung;

import app.base.LayoutIds;
import app.base.StringIds;
import app.base.ViewIds;
import connection.BluetoothConfig;
import app.prefs.PrefRegistry;
import app.application.BaseApplication;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AktivierungActivity extends BaseActivity {

	EditText keyInput;
	/**
	 * Set only when the extra "neuenkeyeingeben" is present and true; it drives the title, which
	 * button is shown, back handling and what happens after success.
	 */
	boolean openedForNewKey = false;
	/**
	 * Set only by startActivation and kept so cancelAndFinish can cancel a running request.
	 */
	AsyncTask activationTask;

	private String getActivationUrl() {
		return getString(StringIds.activation_url);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(LayoutIds.activation_activity);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("neuenkeyeingeben") && bundle.getBoolean("neuenkeyeingeben")) {
				openedForNewKey = true;
			}
		}

		TextView titleText = (TextView) findViewById(ViewIds.title);
		Typography.applyDefaultTextStyle(titleText);
		if (openedForNewKey) {
			titleText.setText(StringIds.new_key_title);
		} else {
			titleText.setText(StringIds.activation_title);
		}

		keyInput = (EditText) findViewById(ViewIds.key_input);
		Typography.applyTextSize(findViewById(ViewIds.key_label), 0.05F);
		Typography.applyTextSize(keyInput, 0.05F);

		// only letters and digits are accepted
		InputFilter filter = new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}

				return null;
			}
		};
		// setFilters replaces any filters that were on the field before.
		keyInput.setFilters(new InputFilter[] { filter });

		ImageButton cancelBtn = (ImageButton) findViewById(ViewIds.cancel_button);
		Button skipBtn = (Button) findViewById(ViewIds.skip_button);
		Button okBtn = (Button) findViewById(ViewIds.ok_button);

		// cancel/skip
		if (openedForNewKey) {
			// In new-key mode, cancel is offered instead of skip; in the first-run mode, skip is
			// the only way past the screen without activating.
			skipBtn.setVisibility(View.GONE);

			cancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPlayer.playClick();
					cancelAndFinish();
				}
			});
		} else {
			cancelBtn.setVisibility(View.GONE);

			Typography.styleButton(skipBtn);

			skipBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SoundPlayer.playClick();
					openNextActivity();
					finish();
				}
			});
		}

		Typography.styleButton(okBtn);

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundPlayer.playClick();

				// Checks run in order (network, exactly 12 characters, BluetoothConfig validity),
				// and each failure ends with a toast and no request.
				if (isNetworkAvailable()) {
					if (keyInput.length() == 12) {
						String key = keyInput.getText().toString();
						BluetoothConfig btKey = new BluetoothConfig(key);
						if (btKey.isValid()) {
							startActivation(btKey.getMac());
						} else {
							Toasts.showLongToast(getApplicationContext(), getString(StringIds.invalid_key));
						}
					} else {
						Toasts.showLongToast(getApplicationContext(), getString(StringIds.invalid_key));
					}
				} else {
					Toasts.showLongToast(getApplicationContext(), getString(StringIds.no_network));
				}
			}
		});
	}

	/**
	 * super is not called, so back only leaves the screen when cancelAndFinish allows it.
	 */
	@Override
	public void onBackPressed() {
		cancelAndFinish();
	}

	/**
	 * cancel(true) may interrupt the background request; AsyncTask then calls onCancelled instead
	 * of onPostExecute, which resumes the Bluetooth connection.
	 */
	void cancelAndFinish() {
		if (!openedForNewKey) {
			// Wenn man auf keiner neuen KEy geöffnet wurde, ist "zurück" nicht erlaubt
			return;
		}

		if (activationTask != null) {
			activationTask.cancel(true);
		}
		finish();
	}

	/**
	 * A null active network counts as none; a network that is still connecting counts as
	 * available.
	 */
	boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			// Ein mobile oder wlan ist verfügbar
			return true;
		} else {
			// Weder mobile noch wlan sind verfügbar
			return false;
		}
	}

	/**
	 * onPreExecute pauses Bluetooth and disables OK on the UI thread. doInBackground runs
	 * fetchActivation, and onPostExecute passes the code to handleResult, which resumes Bluetooth.
	 */
	void startActivation(String mac) {
		activationTask = new AsyncTask<String, Void, Integer>() {
			@Override
			protected Integer doInBackground(String... params) {
				return fetchActivation(params);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				BaseApplication.getBluetoothManager().resumeConnection();
			}

			protected void onPostExecute(Integer results) {
				handleResult(results);
			}

			@Override
			protected void onPreExecute() {
				BaseApplication.getBluetoothManager().pauseConnection();
				((Button) findViewById(ViewIds.ok_button)).setEnabled(false);
				Toasts.showShortToast(getApplicationContext(), getString(StringIds.activation_running));
			}

			// Returns 1 when accepted, -1 when the first entry's mac is "-1", and -2 when the
			// reply has no entries or cannot be parsed. A missing key in any entry throws
			// JSONException and also gives -2.
			protected Integer fetchActivation(String... params) {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("mac", params[0]);

				String fetchedContent = net.HttpHelper.fetchText(getActivationUrl(), data);

				ArrayList<HashMap<String, String>> postings = new ArrayList<HashMap<String, String>>();
				try {
					JSONObject jObject = new JSONObject(fetchedContent);
					JSONArray array = jObject.getJSONArray("posts");

					HashMap<String, String> item;

					for (int i = 0; i < array.length(); i++) {
						item = new HashMap<String, String>();
						// each "post" holds its own JSON document as a string
						JSONObject posting = new JSONObject(array.getJSONObject(i).getString("post"));

						item.put("mac", posting.getString("mac"));
						item.put("porsche", posting.getString("porsche"));
						item.put("bmw", posting.getString("bmw"));
						item.put("audi", posting.getString("audi"));
						item.put("mercedes", posting.getString("mercedes"));
						item.put("mini", posting.getString("mini"));
						item.put("volkswagen", posting.getString("volkswagen"));
						postings.add(item);
					}
				} catch (JSONException e) {
					return -2;
				}

				// Only the first entry decides the result and supplies the stored flags.
				if (postings.size() > 0) {
					if (postings.get(0).get("mac").equals("-1")) {
						return -1;
					} else {
						// Es ist eine erlaubte Mac-Adresse
						storeResult(postings, params[0]);
						return 1;
					}
				} else {
					return -2;
				}
			}

			// On 1 the activity finishes; on -1 or -2 the OK button is enabled again for another
			// try. Bluetooth is resumed in every case, including any other code.
			protected void handleResult(Integer result) {
				if (result == 1) {
					Toasts.showLongToast(getApplicationContext(), getString(StringIds.activation_success));

					if (!openedForNewKey) {
						openNextActivity();
					}
					finish();
				} else if (result == -1) {
					Toasts.showLongToast(getApplicationContext(), getString(StringIds.activation_denied));
					((Button) findViewById(ViewIds.ok_button)).setEnabled(true);
				} else if (result == -2) {
					Toasts.showLongToast(getApplicationContext(), getString(StringIds.activation_failed));
					((Button) findViewById(ViewIds.ok_button)).setEnabled(true);
				}

				BaseApplication.getBluetoothManager().resumeConnection();
			}

			// protocolRequest is true if any of the six flags is 1. diagnose is true only when the
			// first five flags read here are 1 and the sixth is -1; e.g. all six "1" gives
			// protocolRequest true and diagnose false.
			void storeResult(ArrayList<HashMap<String, String>> postings, String mac) {
				HashMap<String, String> mapResult = postings.get(0);

				int porsche = parseFlag(mapResult, "porsche");
				int bmw = parseFlag(mapResult, "bmw");
				int vwgolf = parseFlag(mapResult, "volkswagen");
				int mini = parseFlag(mapResult, "mini");
				int audi = parseFlag(mapResult, "audi");
				int merc = parseFlag(mapResult, "mercedes");

				if (porsche == 1 || bmw == 1 || vwgolf == 1 || mini == 1 || audi == 1 || merc == 1) {
					PrefRegistry.GeneralPrefs.protocolRequest.setValue(true);
				} else {
					PrefRegistry.GeneralPrefs.protocolRequest.setValue(false);
				}

				if (porsche == 1 && bmw == 1 && vwgolf == 1 && mini == 1 && audi == 1 && merc == -1) {
					PrefRegistry.GeneralPrefs.diagnose.setValue(true);
				} else {
					PrefRegistry.GeneralPrefs.diagnose.setValue(false);
				}

				PrefRegistry.GeneralPrefs.ready.setValue(true);
				// The MAC is saved upper-cased and ready is set, which in StatusActivity makes the
				// stored dongle MAC count as set.
				PrefRegistry.GeneralPrefs.dongleMac.setValue(mac.toUpperCase());
			}

		};

		activationTask.execute(new String[] { mac });
	}

	/**
	 * The target class comes from a string resource, and the activity is started only when that
	 * lookup returns non-null.
	 */
	private void openNextActivity() {
		Intent intent = new Intent();
		String act = getString(StringIds.next_activity);

		if (act != null) {
			intent.setClassName(getApplicationContext(), act);
			AktivierungActivity.this.startActivity(intent);
		}
	}

	// 1 if the entry is "1", otherwise -1
	static int parseFlag(HashMap<String, String> map, String key) {
		String val = map.get(key);
		// A missing key and any text other than exactly "1" (e.g. "true" or " 1") both give -1, so
		// the result is never 0.
		int returnFlag = -1;
		if (val == null) {
			returnFlag = -1;
		} else {
			if (val.equals("1")) {
				returnFlag = 1;
			} else {
				returnFlag = -1;
			}
		}

		return returnFlag;
	}
}
