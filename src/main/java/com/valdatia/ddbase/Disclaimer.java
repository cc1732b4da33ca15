/*
 * Shows a splash layout and, after 2 s, a disclaimer with a start button. Start requires runtime
 * permissions (audio, fine location and camera, plus Bluetooth connect and scan on Android 12 and
 * later) and access to a document folder the user picks. Once everything is granted, it
 * initializes the application. If the Bluetooth manager does not exist yet, it shows a progress
 * dialog and polls every 100 ms for up to 10 s, then either continues or exits the process.
 * Continuing opens activation when the license is locked, otherwise the main activity, then
 * finishes. Picking the folder persists its permission and copies four files from it into the
 * app's external directory.
 */
package com.valdatia.ddbase;

import app.documents.DocumentEntry;
import app.bluetooth.BaseActivity;
import app.application.BaseApplication;
import app.application.StorageUtils;
import base.LayoutIds;
import app.base.StartupApplication;
import base.StringIds;
import app.base.ViewIds;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import ui.dialog.CustomDialog;
import ui.dialog.ProgressDialogCompat;
import permissions.PermissionRequester;
import grants.PermissionStatus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.valdatia.ddbase.aktivierung.AktivierungActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Disclaimer-Bildschirm mit Prüfung der Berechtigungen.
 */
public class Disclaimer extends BaseActivity {

	ProgressDialog progressDialog;
	/**
	 * Polling reads this to measure the 10 s service timeout.
	 */
	long startTime = 0; // wird beim Klick auf Start gesetzt
	// und im Handler abgefragt

	private static final String[] requiredPermissions = {
			Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA };
	/**
	 * Checked only on Android 12 and later, both when requesting and in hasAllPermissions.
	 */
	private static final String[] bluetoothPermissions = {
			Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN };

	// Handler für Timeout
	final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 is the splash timer posted by onCreate; message 1 is the service poll
			// started by onStartClicked.
			if (msg.what == 0) {
				showContent();
				return;
			}
			if (BaseApplication.getBluetoothManager() == null) {
				// 10000 ms at a 100 ms poll interval is about 100 checks before the process is
				// ended.
				if (System.currentTimeMillis() - startTime > 10000) {
					// abgebrochen...
					Toasts.showShortResource(getApplicationContext(),
							StringIds.serviceTimeout);
					System.exit(0);
				} else {
					timeoutHandler.sendEmptyMessageDelayed(1, 100);
				}
			} else { // service connected
				// progressDialog was created in onStartClicked just before polling began, so it
				// exists whenever this branch runs.
				progressDialog.dismiss();
				proceedToApp();
			}
		}
	};

	public Disclaimer() {
		super(StringIds.disclaimerTitle);
	}

	/**
	 * Copies an existing file from the selected document folder into the app's
	 * storage directory and deletes the source document afterwards.
	 */
	private void copyDatabaseFile(DocumentEntry sourceDir, String dbName) {
		// only copy an existing database file that has not yet been copied
		DocumentEntry sourceDbFile = sourceDir.findChild(dbName);
		// A missing source means nothing to copy and nothing to delete.
		if (sourceDbFile == null)
			return; // the old database does not exist - theree's no file to copy
		File targetDbFile = new File(StorageUtils.getExternalDir(), dbName);
		// An existing target is never overwritten, but the source document is still removed.
		if (targetDbFile.exists()) {
			// The target file already exists: only delete the source document.
			sourceDbFile.delete();
			return;
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = getContentResolver().openInputStream(sourceDbFile.getUri());
			targetDbFile.createNewFile();
			outputStream = new FileOutputStream(targetDbFile);
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, length);
			}
			// ensure that everything is written out to the disk
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			// log, drop the incomplete copy and keep the source document
			Log.e("test", "Exception @ copyFile " + targetDbFile, e);
			// Drops the partial file and returns before the source is deleted, so the data stays
			// in the picked folder.
			targetDbFile.delete();
			return;
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException ignored) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
		// delete the source document
		sourceDbFile.delete();
	}

	/**
	 * Callback nach dem Prompt zur Auswahl des Document-Ordners der App.
	 */
	private void onStoragePromptOk(DialogInterface dialog, int id) {
		dialog.dismiss();
		openFolderPicker();
	}

	/**
	 * Callback nach dem Prompt zur Vergabe von Berechtigungen.
	 */
	private void onPermissionPromptOk(List<String> missing, DialogInterface dialog, int id) {
		dialog.dismiss();
		// Request code 100; onRequestPermissionsResult does nothing, so grants are picked up by
		// the hasAllPermissions check in onResume.
		PermissionRequester.request(this, missing.toArray(new String[0]),
				100);
	}

	/**
	 * Callback für den Start-Button
	 */
	private void onStartClicked(View v) {
		SoundPlayer.playClick();
		// Includes the storage check, so a missing folder grant also leads to requestPermissions.
		if (hasAllPermissions()) {
			// korrekter Zustand, app starten
			if (StartupApplication.initialize(this)) {

				if (BaseApplication.getBluetoothManager() == null) {
					// service noch nicht gestartet -> progress dialog anzeigen und
					// anschließend starten
					progressDialog = new ProgressDialogCompat(this);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
					startTime = System.currentTimeMillis();
					// Starts the poll with message 1, which handleMessage repeats until the
					// manager appears or the timeout passes.
					timeoutHandler.sendEmptyMessageDelayed(1, 100);
				} else {
					// service gestartet
					proceedToApp();
				}
			}
		} else {
			// erst die berechtigungen holen...
			requestPermissions();
		}
	}

	private void copyAllDatabases(DocumentEntry sourceDir) {
		// Each file is copied on its own, and exceptions are caught inside copyDatabaseFile, so
		// one failure does not stop the rest.
		copyDatabaseFile(sourceDir, "Fahrzeugdatenbank.db");
		copyDatabaseFile(sourceDir, "DriveDeck.db");
		copyDatabaseFile(sourceDir, "TDMarker.db");
		copyDatabaseFile(sourceDir, "demo.ver");
	}

	private void proceedToApp() {
		if (BaseApplication.getLicenseLevel() == BaseApplication.LicenseLevel.LOCKED) {
			openActivation();
		} else {
			openMainActivity();
		}
		// Finishing after the start means back does not return to the disclaimer.
		finish();
	}

	/**
	 * Aufruf von Android, um mit dem Document Picker den Nutzer einen Ordner auswählen zu lassen,
	 * den die App zum Speichern von Daten verwenden darf.
	 */
	private void openFolderPicker() {
		StorageVolume sv = ((StorageManager) getSystemService(Context.STORAGE_SERVICE))
				.getPrimaryStorageVolume();
		Intent intent = sv.createOpenDocumentTreeIntent();
		// Asks that the grant can be made persistable, which takePersistableUriPermission in
		// onActivityResult relies on.
		intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

		if (PrefRegistry.GeneralPrefs.permittedFolder.isDefault()) {
			Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
			if (uri != null) {
				// With no folder chosen yet, the picker opens at the expected folder name: the
				// root part of the volume URI becomes a document URI, and "%3A" is the encoded
				// colon that joins the volume and the path.
				uri = Uri.parse(uri.toString().replace("/root/", "/document/") + "%3A"
						+ getString(obd.StringIds.documentFolderName));
				intent.putExtra("android.provider.extra.INITIAL_URI", uri);
			}
		} else {
			// Otherwise the picker opens at the previously chosen folder.
			Uri uri = Uri.parse(PrefRegistry.GeneralPrefs.permittedFolder.getValue());
			intent.putExtra("android.provider.extra.INITIAL_URI", uri);
		}

		// Request code 1 is what onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	/**
	 * Dialog anzeigen, um Nutzer nach dem Speicherort für die App-Dateien zu fragen
	 */
	private void showStorageDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitleRes(StringIds.storageDialogTitle).setMessageRes(StringIds.storageDialogMessage)
				.setPositiveButtonRes(StringIds.ok,
						(dialog, id) -> onStoragePromptOk(dialog, id));
		builder.create().show();
	}

	private void requestPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : requiredPermissions) {
			if (PermissionStatus.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		// Basic permissions are requested directly; the Bluetooth ones are requested only after
		// the user confirms an explanatory dialog.
		if (!missing.isEmpty()) {
			PermissionRequester.request(this, missing.toArray(new String[0]),
					100);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// The list is reused for the Bluetooth permissions; the dialog lambda captures it, so
			// the confirm handler requests exactly those.
			missing.clear();
			for (String permission : bluetoothPermissions) {
				if (PermissionStatus.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
			if (!missing.isEmpty()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitleRes(StringIds.permissionDialogTitle).setMessageRes(StringIds.permissionDialogMessage)
						.setPositiveButtonRes(StringIds.ok,
								(dialog, id) -> onPermissionPromptOk(missing, dialog, id));
				builder.create().show();
			}
		}
		// Runs on every call, so the storage dialog can appear alongside the permission prompts.
		checkStorageAccess(true);
	}

	private void openActivation() {
		PrefRegistry.DwaPrefs.popup.setValue(true);
		Intent i = new Intent(this, AktivierungActivity.class);
		startActivity(i);
	}

	private void openMainActivity() {
		PrefRegistry.DwaPrefs.popup.setValue(true);

		Intent i = new Intent();

		String mainActivity = getString(StringIds.mainActivityClass);
		// With no class name, nothing is started, yet proceedToApp still finishes this screen.
		if (mainActivity == null) {
			return;
		}
		i.setClassName(getApplicationContext(), mainActivity);
		startActivity(i);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true when folder access is still missing; promptUser decides whether the storage
	 * dialog is shown. It returns false, meaning no folder is needed, when the ready flag is unset
	 * (it then also sets usesAppExDir) or when usesAppExDir is already set.
	 */
	boolean checkStorageAccess(boolean promptUser) {
		if (!PrefRegistry.GeneralPrefs.ready.getValue()) {
			PrefRegistry.GeneralPrefs.usesAppExDir.setValue(true);
			return false;
		}
		if (PrefRegistry.GeneralPrefs.usesAppExDir.getValue()) {
			return false;
		}
		PrefValue.StringPref folder = PrefRegistry.GeneralPrefs.permittedFolder;
		// No folder chosen yet counts as missing access.
		if (folder.isDefault()) {
			if (promptUser) {
				showStorageDialog();
			}
			return true;
		}
		Uri uri = Uri.parse(folder.getValue());
		List<UriPermission> list = getContentResolver().getPersistedUriPermissions();
		// Access is in place only if a persisted permission matches the stored folder URI exactly.
		for (UriPermission up : list) {
			if (up.getUri().equals(uri)) {
				return false; // all good
			}
		}
		if (promptUser) {
			showStorageDialog();
		}
		return true;
	}

	public boolean hasAllPermissions() {
		for (String permission : requiredPermissions) {
			if (PermissionStatus.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			for (String permission : bluetoothPermissions) {
				if (PermissionStatus.check(this, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		// Called with false so that a status check never opens a dialog.
		return !checkStorageAccess(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = resultIntent.getData();
			DocumentEntry folder = DocumentEntry.fromTreeUri(this, uri);
			// Only a folder whose name matches the expected document folder name is accepted; any
			// other choice is silently ignored.
			if (folder != null && folder.getName() != null
					&& folder.getName().equals(getString(obd.StringIds.documentFolderName))) {
				// A persisted read/write grant survives restarts and is what checkStorageAccess
				// later looks for.
				getContentResolver().takePersistableUriPermission(uri,
						Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				PrefRegistry.GeneralPrefs.permittedFolder.setValue(uri.toString());
				copyAllDatabases(folder);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after returning from permission prompts or the folder picker, so initialization
		// happens once everything is granted.
		if (hasAllPermissions()) {
			StartupApplication.initialize(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewRaw(LayoutIds.splash);
		// Shows the splash for 2 s before handleMessage with code 0 switches to the disclaimer.
		timeoutHandler.sendEmptyMessageDelayed(0, 2000);
	}

	void showContent() {
		LinearLayout l = (LinearLayout) findViewById(ViewIds.disclaimerContainer);
		l.removeAllViews();

		// größe bestimmen...
		if (l.getWidth() > 0 && l.getHeight() > 0) {
			// Takes the screen size from the splash container when it has been laid out; a zero
			// size leaves the stored size unchanged.
			DisplayInfo.setScreenSize(l.getWidth(), l.getHeight());
		}

		inflateLayout(LayoutIds.disclaimer);
		setBackVisibility(View.GONE);
		setBottomVisibility(View.GONE);

		createButton(StringIds.start, this::onStartClicked);

		Typography.applyTextStyle(findViewById(ViewIds.disclaimerHeader), 0.05f, false);
		Typography.applyTextStyle(findViewById(ViewIds.disclaimerText), 0.05f, false);

		// The version title is shown only when this preference is set; a failed package lookup
		// just leaves the title as it is.
		if (PrefRegistry.GeneralPrefs.elmEnabled.getValue()) {
			try {
				PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
				setTitleText("Version: " + info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
	}

}
