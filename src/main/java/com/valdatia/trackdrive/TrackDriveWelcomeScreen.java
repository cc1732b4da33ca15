/*
 * Shows the start screen and sends the three menu choices to a GPS drive, a video drive or the
 * track archive. onCreate sets up the views, checks for a camera and builds the info popup queue.
 * onResume refreshes the panel status and shows a stored autosave message once. Both drive paths
 * check free storage first and then whether the GPS provider is enabled, and only then hand a
 * TrackDriveV2 intent to the Bluetooth manager. The archive path first finishes any pending
 * archive setup in the background, then opens LadeBildschirm.
 */
package com.valdatia.trackdrive;

import app.overlay.LayoutIds;
import app.overlay.MapModes;
import app.overlay.ToolbarIds;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.bluetooth.BluetoothManager;
import setup.ArchiveSetup;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import ui.dialog.CustomDialog;
import ui.dialog.PopupQueue;
import ui.dialog.ProgressDialogCompat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.trackdrive.archiv.LadeBildschirm;

/**
 * Willkommensbildschirm, bei dem man die 3 Modi auswählen kann
 */
public class TrackDriveWelcomeScreen extends BaseActivity implements TDMenuPanel.MenuListener {
  private TDMenuPanel menuPanel;
  private PopupQueue infoPanel;
  /**
   * Set once in onCreate from the package manager's camera feature; startVideoDrive refuses to
   * start while it is false.
   */
  private boolean cameraAvailable = false;

  /**
   * Offers to open the system location settings; each button dismisses the dialog before doing
   * anything else. Both drive paths show it when the GPS provider is off.
   */
  private void showGpsDisabledDialog() {
    CustomDialog.Builder b = new CustomDialog.Builder(this);
    b.setTitle(getString(ViewIds.gpsDisabledTitle)).setMessage(getString(ViewIds.gpsDisabledMessage))
        .setPositiveButton(getString(ViewIds.openLocationSettings), (d, w) -> {
          d.dismiss();
          startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }).setNegativeButton(getString(ViewIds.gpsDialogCancel), (d, w) -> d.dismiss());
    b.create().show();
  }

  /**
   * True only when the free space in the track storage folder is strictly above the limit, so with
   * 200 a reading of exactly 200 megabytes fails.
   */
  private boolean hasFreeSpace(int megabytes) {
    return StorageUtils.getFreeSpaceMb(TrackFiles.storageDir()) > megabytes;
  }

  private void onMenuClick(View v) {
    // Opens the custom menu exactly as the options-menu key does; onPrepareOptionsMenu never reads
    // its menu argument, so passing null is harmless.
    onPrepareOptionsMenu(null);
  }

  private void onCloseClick(View v) {
    finish();
    resetMenu();
  }

  private void openArchive() {
    resetMenu();
    // Pending archive setup runs on a worker thread, and the archive screen starts only in
    // onPostExecute, after setup has returned.
    if (ArchiveSetup.isPending()) {
      new AsyncTask<Void, Void, Void>() {
        ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
          ArchiveSetup.run(TrackDriveWelcomeScreen.this);
          return null;
        }

        @Override
        protected void onPostExecute(Void result) {
          progressDialog.dismiss();
          startActivity(new Intent(TrackDriveWelcomeScreen.this, LadeBildschirm.class)
              .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
          super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
          progressDialog = new ProgressDialogCompat(TrackDriveWelcomeScreen.this);
          progressDialog.setTitle(ViewIds.archiveLoadingTitle);
          progressDialog.setIndeterminate(true);
          // Not cancelable, so the dialog stays up for the whole setup run and is closed only in
          // onPostExecute.
          progressDialog.setCancelable(false);
          progressDialog.show();
          // Text sizes are applied after show(), once the dialog's message and title views exist;
          // the title view is found by its platform id name because it has no public constant.
          Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);
          int alertTitleId = getResources().getIdentifier("alertTitle", "id", "android");
          Typography.applyTextSize(progressDialog.findViewById(alertTitleId), 0.05f);
          super.onPreExecute();
        }
      }.execute();
    } else {
      startActivity(new Intent(this, LadeBildschirm.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
  }

  private void startGpsDrive() {
    resetMenu();
    // Each failed check shows its message and stops the launch, storage first and GPS second; the
    // click sound has already played at this point.
    if (!hasFreeSpace(200)) {
      infoPanel.show(getString(ViewIds.notEnoughSpace));
      return;
    }
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showGpsDisabledDialog();
      return;
    }
    BluetoothManager btManager = BaseApplication.getBluetoothManager();
    // Without a Bluetooth manager nothing is launched and no message appears; the novideo extra
    // tells TrackDriveV2 to drive without video.
    if (btManager != null)
      btManager.launchIntent(
          new Intent(this, TrackDriveV2.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("novideo", true),
          this);
  }

  void resetMenu() {
    SoundPlayer.playClick();
  }

  @Override
  public void onMenuItemSelected(int action) {
    // Action codes from the menu panel: 0 starts a GPS drive, 1 a video drive, 2 the archive; any
    // other value is ignored.
    switch (action) {
    case 0:
      startGpsDrive();
      break;
    case 1:
      startVideoDrive();
      break;
    case 2:
      openArchive();
      break;
    }
  }

  /**
   * Runs the same checks as startGpsDrive with a camera check in front, but plays the click sound
   * only after every check has passed.
   */
  public void startVideoDrive() {
    if (!cameraAvailable) {
      Toasts.showShortToast(getApplicationContext(), getString(ViewIds.noCamera));
      return;
    }
    if (!hasFreeSpace(200)) {
      infoPanel.show(getString(ViewIds.notEnoughSpace));
      return;
    }
    LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showGpsDisabledDialog();
      return;
    }

    BluetoothManager btManager = BaseApplication.getBluetoothManager();
    // Same launch as the GPS path, except that it passes the video extra instead of novideo.
    if (btManager != null)
      btManager.launchIntent(
          new Intent(this, TrackDriveV2.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("video", true), this);

    resetMenu();
  }

  @Override
  public void onBackPressed() {
    resetMenu();
    finish();
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Makes the hardware volume keys on this screen control the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    setContentView(LayoutIds.welcomeScreen);

    // Check if the device has a camera
    PackageManager pm = getPackageManager();
    // cameraAvailable starts false, so a device without the camera feature keeps video drives
    // disabled.
    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
      // this device has a camera
      cameraAvailable = true;
    }
    infoPanel = new PopupQueue(getApplicationContext(), findViewById(ToolbarIds.infoBar));
    // Set up menu panel
    menuPanel = (TDMenuPanel) findViewById(ToolbarIds.menuPanel);
    menuPanel.setListener(this);

    // Set text on buttons
    ((Button) findViewById(ToolbarIds.firstButton)).setText("");

    Button button_start = (Button) findViewById(ToolbarIds.secondButton);
    // The welcome screen takes its choices from the menu panel, so buttons two to four are hidden
    // and the first button's label is cleared.
    button_start.setVisibility(View.GONE);
    Typography.applyTextSize(button_start, 0.064f);
    Button button_drive2 = (Button) findViewById(ToolbarIds.thirdButton);
    button_drive2.setVisibility(View.GONE);
    Typography.applyTextSize(button_drive2, 0.064f);
    Button button_drive3 = (Button) findViewById(ToolbarIds.fourthButton);
    button_drive3.setVisibility(View.GONE);
    Typography.applyTextSize(button_drive3, 0.064f);

    TextView titleText = (TextView) findViewById(ToolbarIds.titleText);
    Typography.applyDefaultTextStyle(titleText);
    titleText.setText(ViewIds.welcomeTitle);

    ((ImageButton) findViewById(ToolbarIds.menuButton))
        .setOnClickListener(v -> onMenuClick(v)); // Menu

    ((ImageButton) findViewById(ToolbarIds.closeButton))
        .setOnClickListener(v -> onCloseClick(v)); // close
  }

  @Override
  protected void onDestroy() {
    // onResume calls into menuPanel, so the panel is released and cleared only here at destroy.
    menuPanel.release();
    menuPanel = null;
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Any queued info popups are dismissed whenever the screen leaves the foreground.
    if (infoPanel != null)
      infoPanel.dismissAll();
    super.onPause();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    CustomMenuActivity.launch(this, MapModes.welcomeMenu);
    SoundPlayer.playClick();
    // Returning false keeps the system options menu from opening, because the custom menu activity
    // has already been launched.
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    menuPanel.updateStatusText();

    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    // The entry is removed before the dialog is built, so each stored autosave message is shown
    // only once even if the screen resumes again.
    if (mPrefs.contains("tdautosave")) {
      String s = mPrefs.getString("tdautosave", "");
      mPrefs.edit().remove("tdautosave").apply();
      CustomDialog.Builder b = new CustomDialog.Builder(this);
      b.setTitle(getString(ViewIds.autosaveTitle)).setMessage(s);
      b.create().show();
    }
  }
}
