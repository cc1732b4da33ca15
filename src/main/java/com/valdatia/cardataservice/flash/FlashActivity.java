/*
 * Lets the user start a dongle firmware update and shows its progress in a modal dialog. On
 * creation the app's automatic Bluetooth connection is stopped and dropped, so the flasher opens
 * its own link to the stored dongle address; finish restarts it. The start button loads the
 * firmware file for the connection type and hands it to a BootloaderFlasher. Its FlashListener
 * callbacks update the dialog, record success in the dongleFlash preference and close the activity
 * five seconds after the end. A timeout ends a stalled flash: 30 s to get started, then 120 s once
 * flashing has begun.
 */
package com.valdatia.cardataservice.flash;

import app.application.BaseApplication;
import app.bluetooth.BaseActivity;
import com.valdatia.cardataservice.flash.BootloaderFlasher.FlashListener;
import com.valdatia.commons.database.FirmwareDownloader;
import connection.BluetoothConfig;
import ui.dialog.ProgressDialogCompat;
import app.prefs.PrefRegistry;
import resources.R;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FlashActivity extends BaseActivity implements FlashListener {
	ProgressDialog progressDialog;
	/**
	 * Set while a flash runs, until the delayed finish; the back key is ignored while it is true.
	 */
	boolean flashing=false;

	TextView titleView;
	BluetoothConfig flashConfig;
	BootloaderFlasher flasher;

	public FlashActivity() {
		super(R.string.flash_title);
	}

	/**
	 * When the file could not be read no flasher exists, so the timeout reports failure directly,
	 * which dismisses the dialog and schedules the finish.
	 */
	final Handler timeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(flasher != null)
				flasher.abort();
			else
				onFlashFinished(true);// kein flasher da, also abort by timeout
		}
	};

	@Override
	public void onFlashStarted() {
		timeoutHandler.removeMessages(0);
		timeoutHandler.sendEmptyMessageDelayed(0, 120000);//120s
		flashing = true;

		// UI work is posted to the main thread so this callback can run on any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog.setMessage(getString(R.string.message_hv_do_update));

			}
		});

	}

	@Override
	public void onFlashFinished(Boolean failed) {
		timeoutHandler.removeMessages(0);
		final boolean flashFailed = failed;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog.isShowing())
					progressDialog.dismiss();

				if (flashFailed) {
					Toasts.showShortResource(FlashActivity.this, R.string.error_flash_file);
				}
				else {
					Toasts.showShortResource(FlashActivity.this, R.string.message_hv_update_done);
					// dongleFlash was cleared when the start button was pressed, so it is true
					// afterwards only if this success branch ran.
					PrefRegistry.GeneralPrefs.dongleFlash.setValue(true);
				}
				finishHandler.sendEmptyMessageDelayed(0, 5000);
			}
		});

	}

	@Override
	public void onProgress(final float newProgress) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (progressDialog == null)
					return;

				// Clamped to 0–100 percent with no decimals, e.g. 0.4533 shows "45 %" and 1.36
				// shows "100 %".
				progressDialog.setMessage(String.format("%.0f %%", Math.max(0, Math.min(100, (newProgress * 100)))));
			}});
	}

	Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			flashing = false;
			finish();
		}
	};

	View.OnClickListener startClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SoundPlayer.playClick();
			// prüfen ob ich connected bin!
			if (BaseApplication.getBluetoothManager().isConnected()) {
				Toasts.showShortResource(FlashActivity.this, R.string.error_dongle_connected);
				return;
			}
			v.setEnabled(false);
			((Button) v).setText("");
			timeoutHandler.sendEmptyMessageDelayed(0,30000);// nach 30s abbrechen
			progressDialog = new ProgressDialogCompat(FlashActivity.this);
			progressDialog.setMessage(getString(R.string.message_hv_on_load));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle(getString(R.string.message_hv_keep_engine_off));
			progressDialog.setCancelable(false);
			progressDialog.show();		
			Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);
			Typography.applyTextSize(progressDialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android")), 0.05f);


			PrefRegistry.GeneralPrefs.dongleFlash.setValue(false);//Wir wollten gerade flashen

			byte data[] = readFlashFile();

			// On null the dialog stays open until the 30 s timeout ends it with a failure.
			if (data != null) {
				flasher = new BootloaderFlasher(data, FlashActivity.this, FlashActivity.this, flashConfig);
			}
			else {
				Log.e("test","FlashFile Array ist NULL");
				Toasts.showShortResource(FlashActivity.this, R.string.error_flash_file);
			}
		}};

		/**
		 * Liest das Flash-File ein.
		 * @return Inhalt der Datei, null wenn keine Datei vorhanden ist
		 */
		byte[] readFlashFile() {
			byte[] re = {};

			FileInputStream in = null;
			try  {
				File f;
				// Low-energy configs take the Cypress file (chosen with the bmwEnabled preference)
				// or the BTLE file; classic configs take the classic file.
				if(flashConfig.isLowEnergy())
					if(flashConfig.isCypress())
						f =  FirmwareDownloader.forCypress(this, PrefRegistry.GeneralPrefs.bmwEnabled.getValue()).findLocalFile();
					else
						f = FirmwareDownloader.forBtle(this).findLocalFile();
				else
					f = FirmwareDownloader.forClassic(this).findLocalFile();
				if (f==null) return null;
				in = new FileInputStream(f);
				re = new byte[in.available()];
				if (in.read(re)==-1) {	
					finish();
				}
			} catch (Exception e) {
				Toasts.showShortResource(FlashActivity.this, R.string.error_flash_file);
				finish();
				re = null;
			} finally {
				if (in!=null) {try {in.close();} catch (IOException e) {}};
			}
			// No file, an empty read or any exception yields null; an exception or a -1 read also
			// finishes the activity.
			return (re == null || re.length == 0) ? null : re;
		}

		@Override
		public void onBackPressed() {
			if(!flashing){
				SoundPlayer.playClick();
				// Result code 3 is returned to the caller when the screen is left with the back
				// key.
				setResult(3);
				finish();
			}
		}


		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentViewRaw(R.layout.flash);
			setLocked(true);
			setBottomVisibility(View.GONE);

			titleView = (TextView) findViewById(R.id.flash_text);
			titleView.setText(R.string.flash_title_2);
			Typography.applyRegularText(titleView, 0.05f);

			createButton(R.string.start, startClickListener);

			BaseApplication.getBluetoothManager().stopAutoConnect();
			BaseApplication.getBluetoothManager().disconnect();
			flashConfig = new BluetoothConfig(PrefRegistry.GeneralPrefs.dongleMac.getValue());

		}

		@Override
		public void finish() {
			// Reached by every closing path; it drops the flasher reference and restarts
			// auto-connect before the activity closes.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			flasher = null;
			BaseApplication.getBluetoothManager().startAutoConnect();
			super.finish();
		}
	}
