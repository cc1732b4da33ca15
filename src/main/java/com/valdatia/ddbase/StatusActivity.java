/*
 * Shows a full-screen status page with three rows: location fix, data connection and the vehicle
 * link. Each row is an icon, a text, a progress bar and a hint or settings button. onCreate gives
 * every row a neutral starting look. onStart registers the activity with the application's data,
 * sync and Bluetooth managers, whose callbacks then rewrite the matching row, and onStop removes
 * exactly those registrations. The last received codes are kept in gpsState, dataState,
 * dataSessionActive and noConnection, which onClick reads to decide whether a tap opens a settings
 * dialog, a hint toast or nothing.
 */
package com.valdatia.ddbase;

import app.application.BaseApplication;
import app.base.DrawableIds;
import app.base.LayoutIds;
import app.base.StringIds;
import app.base.ViewIds;
import app.bluetooth.ConnectionCallback;
import app.car.CarObject;
import app.events.ConnectionEvents;
import app.events.DeviceEventHub;
import ui.dialog.CustomDialog;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Registrations exist only between onStart and onStop, which lies inside the span between onCreate
 * and onDestroy during which the view fields the callbacks write to are set.
 */
public class StatusActivity extends BaseActivity implements ConnectionEvents.ConnectionListener, DeviceEventHub.DeviceEventListener, ConnectionCallback {

	/**
	 * True only when the last connection state was keine_verbindung, because
	 * onConnectionStateChanged clears it before every switch; onClick uses it to decide whether
	 * tapping the vehicle text shows the Bluetooth hint.
	 */
	boolean noConnection = false;

	//GPS
	private int gpsState;

	//DATA
	private int dataState;
	/**
	 * Starts false and becomes true when any net code from 0 to 8 arrives; only codes 9 and 10 set
	 * it back to false. It decides how code -1 is drawn, and while false it lets the data row open
	 * the roaming dialog.
	 */
	private boolean dataSessionActive = false;

	/**
	 * Both settings buttons stay hidden until a callback shows them: the GPS one on GPS code 4,
	 * the roaming one on net code -1 without a session, 2 or 4.
	 */
	private ImageButton gpsSettingsButton, roamingSettingsButton;
	private TextView titleText;
	private Button actionButton;
	private TextView statusText, motorStatusText, dataStatusText;
	private ImageView gpsStatusIcon, motorIcon, dataStatusIcon;
	private ProgressBar gpsProgress, dataProgress, motorProgress;
	/**
	 * All three hints read the settings string and start hidden; the location hint appears on GPS
	 * code 3, the roaming hint on net codes 0 and 3, and the vehicle hint only in endVerbunden.
	 */
	private TextView locationHint, motorHint, roamingHint;

	// dialoge:
	private CustomDialog dialog;

	/**
	 * Only builds the views in their initial look; nothing is registered here, so the rows keep
	 * this look until callbacks arrive after onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Layout vorbereiten
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.status_activity);

		titleText = (TextView) findViewById(ViewIds.title);
		Typography.applyRegularText(titleText, 0.053F);
		titleText.setText(getString(StringIds.status_title));

		actionButton = (Button) findViewById(ViewIds.action_button);
		Typography.styleButton(actionButton);

		// icons
		gpsStatusIcon = (ImageView) findViewById(ViewIds.gps_icon);
		motorIcon = (ImageView) findViewById(ViewIds.motor_icon);
		dataStatusIcon = (ImageView) findViewById(ViewIds.data_icon);

		// statusImages besetzen
		dataStatusIcon.setImageResource(DrawableIds.data_initial);
		motorIcon.setImageResource(DrawableIds.no_connection);
		gpsStatusIcon.setImageResource(DrawableIds.gps_inactive);

		// status Texte
		statusText = (TextView) findViewById(ViewIds.gps_text);
		dataStatusText = (TextView) findViewById(ViewIds.data_text);
		motorStatusText = (TextView) findViewById(ViewIds.motor_text);
		// This no-connection text can be replaced below by the Bluetooth selection prompt.
		motorStatusText.setText(StringIds.no_connection);

		statusText.setText(StringIds.gps_starting);

		Typography.applyTextSize(statusText, 0.0522F);
		Typography.applyTextSize(motorStatusText, 0.0522F);
		Typography.applyTextSize(dataStatusText, 0.0522F);

		// buttons
		gpsSettingsButton = (ImageButton) findViewById(ViewIds.gps_settings_button);
		roamingSettingsButton = (ImageButton) findViewById(ViewIds.roaming_settings_button);
		gpsSettingsButton.setVisibility(View.GONE);
		roamingSettingsButton.setVisibility(View.GONE);

		// progressfenster besetzen
		gpsProgress = (ProgressBar) findViewById(ViewIds.gps_progress);
		dataProgress = (ProgressBar) findViewById(ViewIds.data_progress);
		motorProgress = (ProgressBar) findViewById(ViewIds.motor_progress);
		gpsProgress.setVisibility(View.GONE);
		dataProgress.setVisibility(View.GONE);
		motorProgress.setVisibility(View.GONE);

		roamingHint = (TextView) findViewById(ViewIds.roaming_hint);
		locationHint = (TextView) findViewById(ViewIds.location_hint);
		motorHint = (TextView) findViewById(ViewIds.motor_hint);

		locationHint.setText(StringIds.settings);
		roamingHint.setText(StringIds.settings);
		motorHint.setText(StringIds.settings);

		Typography.applyTextSize(locationHint, 0.053F);
		Typography.applyTextSize(roamingHint, 0.053F);
		Typography.applyTextSize(motorHint, 0.053F);

		roamingHint.setVisibility(View.GONE);
		locationHint.setVisibility(View.GONE);
		motorHint.setVisibility(View.GONE);

		// With the ELM option on and a dongle MAC stored, the vehicle text becomes a prompt that
		// opens the selection activity. onStart then skips its immediate state query, so the
		// prompt is not overwritten right away.
		if (PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !PrefRegistry.GeneralPrefs.dongleMac.isDefault()) {
			motorStatusText.setText(StringIds.bt_select);
			motorStatusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// The target is given only as a class name string, so it is resolved at
					// runtime against the application context.
					i.setClassName(getApplicationContext(), "com.valdatia.drivedeck.elm.BTSelect");
					startActivity(i);
				}
			});
		}
	}

	/**
	 * Dismissing a dialog still on screen before the reference is dropped keeps it from staying
	 * attached to the finished window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		gpsSettingsButton = null;
		roamingSettingsButton = null;
		statusText = null;
		gpsStatusIcon = null;
		motorIcon = null;
		motorStatusText = null;
		dataStatusText = null;
		dataStatusIcon = null;
		gpsProgress = null;
		dataProgress = null;
		motorProgress = null;
		motorHint = null;
		roamingHint = null;
		locationHint = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * Runs each time the activity becomes visible; any manager added here must also be removed in
	 * onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		BaseApplication.getDataManager().registerForNetStatus(this);
		BaseApplication.getSyncManager().registerForGPSStatus(this);
		BaseApplication.getBluetoothManager().addConnectionListener(this);
		if (!(PrefRegistry.GeneralPrefs.elmEnabled.getValue() && !PrefRegistry.GeneralPrefs.dongleMac.isDefault())) {
			// Pulls the current Bluetooth state once, so the vehicle row is right without waiting
			// for the next change; for example, a current keine_verbindung sets noConnection at
			// once.
			onConnectionStateChanged(BaseApplication.getBluetoothManager().getConnectionState());
		}
	}

	/**
	 * The click is played after super, which has already begun finishing the activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		playClick();
	}

	/**
	 * A tap on the GPS row acts only if the last GPS code was 4. A tap on the data row acts if the
	 * last net code was 2 or no session has been seen. The vehicle text acts only with
	 * noConnection set. Any other tap does nothing, not even the click sound.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == ViewIds.gps_text || id == ViewIds.gps_settings_button) {
			if (gpsState == 4) {
				playClick();
				showLocationSettingsDialog();
			}
		} else if (id == ViewIds.data_text || id == ViewIds.roaming_settings_button) {
			// Example: before any net callback, dataState is 0 and dataSessionActive is false, so
			// the roaming dialog opens; once code 0 arrives the flag is true and 0 is not 2, so
			// taps are ignored.
			if (dataState == 2 || !dataSessionActive) {
				playClick();
				showRoamingSettingsDialog();
			}
		} else if (id == ViewIds.motor_text) {
			if (noConnection) {
				playClick();
				showBluetoothHint();
			}
		}
	}

	/**
	 * Each call replaces the dialog field; onDestroy dismisses whatever this field points to, so
	 * it must hold the dialog that is shown.
	 */
	private void showLocationSettingsDialog() {
		dialog = null;

		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage(getString(StringIds.gps_dialog_message)).setTitle(getString(StringIds.gps_dialog_title))
				.setPositiveButton(getString(StringIds.settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// While the settings screen covers this activity, onStop and onStart run
						// around it, so the listeners are removed and added again on return.
						startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						dialog.dismiss();

					}
				}).setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Get the dialog from create()
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same pattern as the location dialog, but its positive button opens the system roaming
	 * settings.
	 */
	private void showRoamingSettingsDialog() {
		dialog = null;
		CustomDialog.Builder builder = new CustomDialog.Builder(this);

		// Chain together various setter methods to set the dialog characteristics
		builder.setMessage(getString(StringIds.roaming_dialog_message)).setTitle(getString(StringIds.roaming_dialog_title))
				.setPositiveButton(getString(StringIds.settings), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS));
						dialog.dismiss();

					}
				}).setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Get the dialog from create()
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Uses the application context, so the toast does not depend on this activity's window.
	 */
	private void showBluetoothHint() {
		Toasts.showShortToast(getApplicationContext(), getString(StringIds.bluetooth_hint));
	}

	void playClick() {
		SoundPlayer.playClick();
	}

	/**
	 * Maps the connection state onto the vehicle row. Only verbunden_motor_an hides the spinner
	 * and shows the hint; motor off, Bluetooth only and no connection all keep the spinner
	 * visible.
	 */
	@Override
	public void onConnectionStateChanged(ConnectionState state) {
		noConnection = false;
		switch (state) {
		case verbunden_motor_an:endVerbunden();
			break;
		case verbunden_motor_aus:
			motorIcon.setImageResource(DrawableIds.motor_off);
			motorStatusText.setText(StringIds.motor_off);
			motorProgress.setVisibility(View.VISIBLE);
			motorHint.setVisibility(View.GONE);
			break;
		case nur_bluetooth:
			motorIcon.setImageResource(DrawableIds.motor_off);
			motorStatusText.setText(StringIds.motor_off);
			motorProgress.setVisibility(View.VISIBLE);
			motorHint.setVisibility(View.GONE);
			break;
		case keine_verbindung:
			motorIcon.setImageResource(DrawableIds.no_connection);
			motorStatusText.setText(StringIds.no_connection);
			motorProgress.setVisibility(View.VISIBLE);
			motorHint.setVisibility(View.GONE);
			noConnection = true;
			break;
		}
		// Requests a redraw of the icon through the UI thread's queue after whichever branch ran.
		motorIcon.postInvalidate();
	}

	/**
	 * The only place where the vehicle hint becomes visible.
	 */
	private void endVerbunden() {
		motorStatusText.setText(StringIds.motor_on);
		motorIcon.setImageResource(DrawableIds.motor_on);
		motorProgress.setVisibility(View.GONE);
		motorHint.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onCarChanged(CarObject car) {
	}

	/**
	 * Takes a View so it fits the click-handler signature; the click is played before finishing.
	 */
	public void closeStats(View view) {
		playClick();
		finish();
	}

	/**
	 * dataState is stored before the switch, so onClick sees every code; codes outside -1 to 10
	 * reach default and change no view.
	 */
	@Override
	public void onNetStatusChanged(int state, boolean wlanIsEnabled) {
		dataState = state;
		switch (state) {
		// Does not touch dataSessionActive. After a session was seen, it shows connecting with a
		// spinner; before any session, it shows the disabled look with the settings button.
		case -1:
			if (dataSessionActive) {
				dataProgress.setVisibility(View.VISIBLE);
				roamingSettingsButton.setVisibility(View.GONE);

				dataStatusText.setText(StringIds.data_connecting);
				dataStatusIcon.setImageResource(DrawableIds.data_inactive);

				roamingHint.setVisibility(View.GONE);
			} else {
				dataStatusText.setText(StringIds.data_disabled);
				dataStatusIcon.setImageResource(DrawableIds.data_inactive);

				roamingSettingsButton.setVisibility(View.VISIBLE);

				roamingHint.setVisibility(View.GONE);
				dataProgress.setVisibility(View.GONE);
			}
			break;
		case 0:
			dataSessionActive = true;

			roamingSettingsButton.setVisibility(View.GONE);
			dataProgress.setVisibility(View.GONE);

			roamingHint.setVisibility(View.VISIBLE);
			// the last character of the text is cut off
			String hint = getString(StringIds.data_connected);
			// substring needs a non-empty string, or it throws; e.g. a 10-character text shows its
			// first 9.
			dataStatusText.setText(hint.substring(0, hint.length() - 1));
			dataStatusIcon.setImageResource(DrawableIds.data_connected);
			break;
		case 1:
			dataSessionActive = true;

			dataProgress.setVisibility(View.VISIBLE);

			roamingSettingsButton.setVisibility(View.GONE);

			dataStatusText.setText(StringIds.data_connecting);
			dataStatusIcon.setImageResource(DrawableIds.data_inactive);

			roamingHint.setVisibility(View.GONE);

			break;
		case 2:
			dataSessionActive = true;

			dataStatusText.setText(StringIds.data_disabled);
			dataStatusIcon.setImageResource(DrawableIds.data_inactive);

			roamingSettingsButton.setVisibility(View.VISIBLE);

			roamingHint.setVisibility(View.GONE);
			dataProgress.setVisibility(View.GONE);

			break;
		case 3:
			dataSessionActive = true;
			dataStatusText.setText(StringIds.wlan_connected);
			dataStatusIcon.setImageResource(DrawableIds.wlan_connected);

			roamingSettingsButton.setVisibility(View.GONE);

			dataProgress.setVisibility(View.GONE);

			roamingHint.setVisibility(View.VISIBLE);
			break;
		case 4:
			dataSessionActive = true;

			dataStatusText.setText(StringIds.data_disabled);
			dataStatusIcon.setImageResource(DrawableIds.data_inactive);

			dataProgress.setVisibility(View.GONE);
			roamingSettingsButton.setVisibility(View.VISIBLE);

			roamingHint.setVisibility(View.GONE);
			break;
		// Codes 5 to 8 only set the flag and the text; icon, spinner, button and hint keep what
		// the previous code left.
		case 5:
			dataSessionActive = true;
			dataStatusText.setText(StringIds.data_state5);
			break;
		case 6:
			dataSessionActive = true;
			dataStatusText.setText(StringIds.data_state6);
			break;
		case 7:
			dataSessionActive = true;
			dataStatusText.setText(StringIds.data_state7);
			break;
		case 8:
			dataSessionActive = true;
			dataStatusText.setText(StringIds.data_state8);
			break;
		// Codes 9 and 10 clear the session flag, so a later -1 shows the disabled look again and
		// the data row becomes tappable.
		case 9:
			dataSessionActive = false;
			dataStatusText.setText(StringIds.data_state9);
			dataStatusIcon.setImageResource(DrawableIds.data_inactive);
			dataProgress.setVisibility(View.GONE);
			roamingSettingsButton.setVisibility(View.GONE);
			roamingHint.setVisibility(View.GONE);
			break;
		case 10:
			dataSessionActive = false;
			dataStatusText.setText(StringIds.data_state10);
			dataStatusIcon.setImageResource(DrawableIds.data_inactive);
			dataProgress.setVisibility(View.GONE);
			roamingSettingsButton.setVisibility(View.GONE);
			roamingHint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Only codes 1 to 4 change the row; any other code is still stored in gpsState.
	 */
	@Override
	public void onGPSStatusChanged(int state) {

		gpsState = state;

		switch (state) {
		// Code 4 is the only GPS state that shows the settings button, matching the check in
		// onClick.
		case 4:
			gpsStatusIcon.setImageResource(DrawableIds.gps_inactive);
			statusText.setText(StringIds.gps_disabled);
			gpsProgress.setVisibility(View.GONE);
			gpsSettingsButton.setVisibility(View.VISIBLE);
			locationHint.setVisibility(View.GONE);
			break;
		case 3:
			gpsStatusIcon.setImageResource(DrawableIds.gps_active);
			statusText.setText(StringIds.gps_ready);
			gpsProgress.setVisibility(View.GONE);
			gpsSettingsButton.setVisibility(View.GONE);
			locationHint.setVisibility(View.VISIBLE);
			break;
		case 2:
			gpsStatusIcon.setImageResource(DrawableIds.gps_searching);
			statusText.setText(StringIds.gps_searching);
			gpsProgress.setVisibility(View.VISIBLE);
			gpsSettingsButton.setVisibility(View.GONE);
			locationHint.setVisibility(View.GONE);
			break;
		case 1:
			gpsStatusIcon.setImageResource(DrawableIds.gps_inactive);
			statusText.setText(StringIds.gps_starting);
			gpsProgress.setVisibility(View.VISIBLE);
			gpsSettingsButton.setVisibility(View.GONE);
			locationHint.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Removing the listeners here means no callback reaches the activity while it is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		BaseApplication.getDataManager().unregisterForNetStatus(this);
		BaseApplication.getSyncManager().unregisterForGPSStatus(this);
		BaseApplication.getBluetoothManager().removeConnectionListener(this);
	}
}
