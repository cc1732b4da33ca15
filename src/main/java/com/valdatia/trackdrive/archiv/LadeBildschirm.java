/*
 * Runs the track archive. It lists stored tracks in a coverflow of preview images, shows date,
 * start point, distance and description for the selected one, and lets the user open, export or
 * delete it. loadTracks fills two parallel lists, database rows in tracks and folder handles in
 * trackHandles. It drops rows whose file name, folder, data file or image is missing, so an index
 * refers to the same track in both lists and in the adapter. The selected index is saved in
 * preferences when a track is opened, adjusted when one is deleted, and restored by updateView.
 */
package com.valdatia.trackdrive.archiv;

import app.overlay.LayoutIds;
import app.overlay.MapModes;
import app.overlay.ToolbarIds;
import app.overlay.TrackFiles;
import app.overlay.TrackTable;
import app.overlay.ViewIds;

import app.track.TrackExportTask;
import app.application.BaseApplication;
import app.prefs.PrefRegistry;
import app.documents.DocumentEntry;
import app.log.Logger;
import media.ExportStatus;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;

import ui.dialog.CustomDialog;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.coverflow.CoverFlow;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.trackdrive.TrackDriveV2;
import com.valdatia.trackdrive.videorender.m.RenderActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class LadeBildschirm extends BaseActivity {

  private static final String FILE_SEPARATOR = File.separator;

  /**
   * Built anew by each updateView that finds tracks; stays null when none were found.
   */
  CoverFlowAdapter trackAdapter;
  CoverFlow coverFlow;
  ArrayList tracks;
  ArrayList trackHandles;
  /**
   * Built once in onCreate and shown again for every delete request.
   */
  CustomDialog deleteDialog;

  private TextView dateView;
  private TextView startPointView;
  private TextView distanceView;
  private TextView descriptionView;
  /**
   * Used by the click listener and the date formatter; cleared in onDestroy.
   */
  Context context = this;

  /**
   * Times always show in 24-hour form, while the date follows the device's date format.
   */
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

  AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Keeps the adapter's selection current so that getView preloads around the right track;
      // updateView also turns on callbacks during flings.
      trackAdapter.setSelectedIndex(position);
      showTrackInfo(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
  };

  View.OnClickListener buttonClickListener = new View.OnClickListener() {
    // Exports again even though the row is already marked as exported.
    private void exportConfirmed(ContentValues trackRow, DialogInterface dialog, int which) {
      dialog.dismiss();
      new TrackExportTask(context).execute(trackRow);
    }

    private void openRender(DialogInterface dialog, int which) {
      dialog.dismiss();
      Bundle mBundle = new Bundle();
      mBundle.putBoolean("gotFile", true);
      // Reads the coverflow selection when the button is pressed, so the render screen gets the
      // same row that was checked for export.
      mBundle.putParcelable("parcel", (Parcelable) tracks.get(coverFlow.getSelectedItemPosition()));
      Intent intent = new Intent(getApplicationContext(), RenderActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
      intent.putExtras(mBundle);
      startActivity(intent);
    }

    @Override
    public void onClick(View v) {
      int i = v.getId();
      // Button ids are compared one by one; an id matching none of them is ignored.
      if (i == ToolbarIds.closeButton) { // back
        onBackPressed();
      } else if (i == ToolbarIds.menuButton) { // Menu
        CustomMenuActivity.launch(LadeBildschirm.this, MapModes.archiveMenu);
        dismissMenu();
      } else if (i == ToolbarIds.firstButton) { // Drive button
        openTrack(coverFlow.getSelectedItemPosition());
      } else if (i == ToolbarIds.secondButton) {
        // Exportieren
        final String state = Environment.getExternalStorageState();
        // Export needs mounted external storage; otherwise only a toast appears.
        if (state.equals(Environment.MEDIA_MOUNTED)) {

          final ContentValues trackRow = (ContentValues) tracks.get(coverFlow.getSelectedItemPosition());
          // Tracks already exported get a choice between exporting again and rendering a video;
          // other tracks are exported at once.
          boolean isExported = ExportStatus.isExported(trackRow);
          if (isExported) {
            CustomDialog.Builder b = new CustomDialog.Builder(LadeBildschirm.this);
            b.setTitleRes(ViewIds.alreadyExportedTitle).setMessageRes(ViewIds.alreadyExportedMessage)
                .setPositiveButtonRes(ViewIds.exportAgain, (d, w) -> exportConfirmed(trackRow, d, w))
                .setNegativeButtonRes(ViewIds.renderVideo, (d, w) -> openRender(d, w));
            b.create().show();
          } else {
            new TrackExportTask(context).execute(trackRow);
          }
        } else {
          Toasts.showShortToast(context, getString(ViewIds.storageUnavailable));
        }
        dismissMenu();
      } else if (i == ToolbarIds.thirdButton) { // Delete button
        // The dialog acts on the coverflow's selection when its confirm button is pressed, not on
        // the one at the time of this click.
        deleteDialog.show();
        dismissMenu();
      }
    }
  };

  /**
   * Only plays the click sound.
   */
  static void dismissMenu() {
    SoundPlayer.playClick();
  }

  private static String formatDistance(ContentValues row) {
    // The stored distance goes to both the number formatter and the unit formatter of the current
    // vehicle profile.
    int strecke = row.getAsInteger("strecke");
    return BaseApplication.getVehicleProfile().distanceSetting.formatDistanceCompact(strecke) + " "
        + BaseApplication.getVehicleProfile().distanceSetting.getDistanceUnitCompact(strecke);
  }

  private static String extractDescription(ContentValues row) {
    String fileName = row.getAsString("filename");
    if (fileName == null) {
      return "";
    }
    // The description is the text after the first "(", with every ")" removed. Example: "Tour
    // (Alpen)" splits into "Tour " and "Alpen)" and gives "Alpen"; a name without "(" gives an
    // empty description.
    String[] sep = fileName.split("\\(", 2);
    String descr = "";
    if (sep.length > 1) {
      descr = sep[1].replace(")", "");
    }
    return descr;
  }

  private String getStartPoint(ContentValues row) {
    String res = row.getAsString("startpunkt");

    // Missing, empty and "nA" values all show the placeholder text.
    if (res == null || res.contentEquals("nA") || res.contentEquals(""))
      res = getString(ViewIds.noStartPoint);

    return res;
  }

  private static long getTimestamp(ContentValues row) {
    return row.getAsLong("timestamp");
  }

  private int loadTracks() {
    tracks = TrackTable.listTracks();

    trackHandles = new ArrayList();
    if (tracks.size() > 0) {
      // Rows are removed in place and i is stepped back, so the row that shifts into slot i is
      // still checked. Each kept row adds its folder handle, which keeps trackHandles aligned with
      // tracks.
      for (int i = 0; i < tracks.size(); i++) {

        String filename = ((ContentValues) tracks.get(i)).getAsString("filename");
        if (filename == null) {
          Logger.error("Ein DB-Track-Eintrages hat einen fehlerhaften Dateinamen!");
          tracks.remove(i);
          i--;
          continue;
        }
        DocumentEntry trackFile = TrackFiles.findFile(filename);
        if (trackFile == null) {
          Logger.warn("Der Ordner eines DB-Track-Eintrages existiert nicht! " + filename);
          tracks.remove(i);
          i--;
          continue;
        }
        DocumentEntry datFile = TrackFiles.datFile(trackFile);
        if (datFile == null) {
          Logger.warn("Die Datei eines DB-Track-Eintrages existiert nicht! " + filename);
          tracks.remove(i);
          i--;
          continue;
        }
        DocumentEntry file = TrackFiles.pngFile(trackFile);
        if (file == null) {
          Logger.warn("Das Bild eines DB-Track-Eintrages existiert nicht! " + filename);
          tracks.remove(i);
          i--;
          continue;
        }

        Logger.debug("adde Track " + trackFile.getName());
        // Only rows that pass all four checks get here, one handle per kept row.
        trackHandles.add(trackFile);
      }

      Logger.debug("Anzahl gefundener Tracks: " + tracks.size());
      return tracks.size();
    }
    // An empty database gives -1, and a database whose rows were all dropped gives 0; updateView
    // treats both as having no tracks.
    return -1;
  }

  /**
   * Erstellt den Dialog, um einen Track zu löschen.
   */
  private void createDeleteDialog() {
    CustomDialog.Builder b = new CustomDialog.Builder(this);
    b.setTitle(getString(ViewIds.deleteTitle)).setMessage(getString(ViewIds.deleteMessage))
        .setPositiveButton(getString(ViewIds.deleteConfirm), (d, w) -> deleteTrack(d, w))
        .setNegativeButton(getString(ViewIds.deleteCancel), (d, w) -> dismissDialog(d, w));
    deleteDialog = b.create();
  }

  private void onTrackItemSelected(AdapterView<?> parent, View v, int position, long id) {
    if (v == coverFlow.getSelectedView())
      openTrack(position);
  }

  /*
   * Löscht einen Track
   */
  private void deleteTrack(DialogInterface dialog, int which) {
    // -1 means nothing is selected; then nothing is deleted and the dialog stays open.
    int position = coverFlow.getSelectedItemPosition();
    if (position != -1) {
      // The same position is removed from the handle list, the row list and the adapter to keep
      // all three aligned; the track's file entry is deleted before its database row.
      DocumentEntry fileHandle = (DocumentEntry) trackHandles.remove(position);
      fileHandle.delete();
      Integer trackId = ((ContentValues) tracks.remove(position)).getAsInteger("_id");
      // A row without an _id loses its file and list entries but stays in the database.
      if (trackId != null) {
        TrackTable.deleteTrack(Integer.toString(trackId));
      }
      trackAdapter.removeAt(position);
      // resize archiv position
      int storedPosition = getSavedTrackIndex();
      if (storedPosition == position) {
        saveTrackIndex(0);
      } else if (storedPosition > position) {
        storedPosition--;
        saveTrackIndex(storedPosition);
      }
      dialog.dismiss();
      Toasts.showShortToast(getApplicationContext(), getString(ViewIds.trackDeleted));
      // showTrackInfo steps back when the coverflow's position is now past the end, and hides the
      // info area once no tracks remain.
      showTrackInfo(coverFlow.getSelectedItemPosition());
    }
  }

  private static void dismissDialog(DialogInterface dialog, int which) {
    dialog.dismiss();
  }

  int getSavedTrackIndex() {
    return PrefRegistry.TdPrefs.archivPosition.getValue();
  }

  public void updateView() {
    int foundTracks = 0;
    foundTracks = loadTracks();

    if (foundTracks > 0) {
      int lastSelectedIndex = getSavedTrackIndex();
      // A saved index past the end of the list, for example after rows were dropped, starts at the
      // first track instead.
      if (lastSelectedIndex >= tracks.size())
        lastSelectedIndex = 0;
      // Initialisiere Adapter
      trackAdapter = new CoverFlowAdapter(this, trackHandles, lastSelectedIndex);
      trackAdapter.setSelectedIndex(lastSelectedIndex);
      coverFlow.setAdapter(trackAdapter);

      coverFlow.setVisibility(View.VISIBLE);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.firstButton).setEnabled(true);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.secondButton).setEnabled(true);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.thirdButton).setEnabled(true);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.menuButton).setEnabled(true);
      // Zeige Trackinformationen
      showTrackInfo(0);
      coverFlow.setCallbackDuringFling(true);
      // A click opens a track only when the clicked view is the coverflow's selected view.
      coverFlow.setOnItemClickListener((parent, view, position, id) -> onTrackItemSelected(parent, view, position, id));
      coverFlow.setOnItemSelectedListener(itemSelectedListener);
      coverFlow.setSelection(lastSelectedIndex, false);
      // Runs after setSelection, so the final text belongs to the restored track and replaces what
      // showTrackInfo(0) wrote.
      showTrackInfo(lastSelectedIndex);
    } else {
      // With no tracks, the distance view is stretched to hold the no-tracks message, the other
      // info is hidden and the buttons are disabled.
      distanceView.setText(ViewIds.noTracks);
      distanceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.44f));
      startPointView.setText("");
      dateView.setText("");
      descriptionView.setText("");
      dateView.setVisibility(View.GONE);
      startPointView.setVisibility(View.GONE);
      descriptionView.setVisibility(View.GONE);

      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.firstButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.secondButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.thirdButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.menuButton).setEnabled(false);

      coverFlow.setVisibility(View.GONE);
    }
  }

  /**
   * Öffnet einen Track
   * 
   * @param id der id
   */
  void openTrack(int id) {
    // The index is saved first so that coming back to the archive selects this track again; the
    // archive closes once the drive screen has been started.
    saveTrackIndex(id);
    Bundle mBundle = new Bundle();
    mBundle.putBoolean("gotFile", true);
    mBundle.putParcelable("parcel", (Parcelable) tracks.get(id));

    Intent intent = new Intent(getApplicationContext(), TrackDriveV2.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtras(mBundle);
    startActivity(intent);
    dismissMenu();
    finish();
  }

  void showTrackInfo(int id) {
    // An index past the end steps down one at a time until it is valid. Example: with three
    // tracks, id 3 shows track 2; an empty list reaches -1 and hides the info area.
    if (tracks.size() <= id) {
      showTrackInfo(id - 1);
      return;
    }
    if (id < 0) {
      distanceView.setText(ViewIds.noTracks);
      distanceView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.44f));
      startPointView.setText("");
      startPointView.setVisibility(View.GONE);
      dateView.setText("");
      dateView.setVisibility(View.GONE);
      descriptionView.setText("");
      descriptionView.setVisibility(View.GONE);

      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.firstButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.secondButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.thirdButton).setEnabled(false);
      findViewById(ToolbarIds.buttonBar).findViewById(ToolbarIds.menuButton).setEnabled(false);
      coverFlow.setVisibility(View.GONE);
      return;
    }
    Calendar c = Calendar.getInstance();
    // The stored timestamp is read as milliseconds since the epoch.
    c.setTimeInMillis(getTimestamp((ContentValues) tracks.get(id)));
    java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
    String dateString = dateFormat.format(new Date(c.getTimeInMillis()));
    String timeString = timeFormat.format(c.getTime());
    dateView.setText(dateString + ", " + timeString);
    startPointView.setText(getStartPoint((ContentValues) tracks.get(id)));
    descriptionView.setText(extractDescription((ContentValues) tracks.get(id)));
    distanceView.setText(formatDistance((ContentValues) tracks.get(id)));
  }

  void saveTrackIndex(int index) {
    PrefRegistry.TdPrefs.archivPosition.setValue(index);
  }

  @Override
  public void onBackPressed() {
    dismissMenu();
    // Leaving the archive disconnects Bluetooth; onCreate started discovery when the archive
    // opened.
    BaseApplication.getBluetoothManager().disconnect();
    finish();
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Bluetooth discovery starts as soon as the archive opens.
    BaseApplication.getBluetoothManager().startDiscovery();
    setContentView(LayoutIds.archiveScreen);

    TextView titleText = (TextView) findViewById(ToolbarIds.titleText);
    Typography.applyTextStyle(titleText, 0.053f, false);
    titleText.setText(ViewIds.archiveTitle);
    dateView = (TextView) findViewById(ToolbarIds.dateText);
    startPointView = (TextView) findViewById(ToolbarIds.startPointText);
    coverFlow = (CoverFlow) findViewById(ToolbarIds.coverFlow);
    descriptionView = (TextView) findViewById(ToolbarIds.descriptionText);
    distanceView = (TextView) findViewById(ToolbarIds.distanceText);

    Typography.applyTextSize(dateView, 0.05f);
    Typography.applyTextSize(startPointView, 0.04f);
    Typography.applyTextSize(distanceView, 0.05f);
    Typography.applyTextSize(descriptionView, 0.04f);

    // Initialize buttonbar
    View buttonbar = findViewById(ToolbarIds.buttonBar);
    buttonbar.findViewById(ToolbarIds.closeButton).setOnClickListener(buttonClickListener);
    buttonbar.findViewById(ToolbarIds.menuButton).setOnClickListener(buttonClickListener);
    Button drive = (Button) buttonbar.findViewById(ToolbarIds.firstButton);
    drive.setOnClickListener(buttonClickListener);
    drive.setText(ViewIds.openButton);
    Typography.applyTextSize(drive, 0.064f);
    drive.setVisibility(View.VISIBLE);
    Button export = (Button) buttonbar.findViewById(ToolbarIds.secondButton);
    export.setOnClickListener(buttonClickListener);
    export.setText(ViewIds.exportButton);
    Typography.applyTextSize(export, 0.064f);
    export.setVisibility(View.VISIBLE);
    Button delete = (Button) buttonbar.findViewById(ToolbarIds.thirdButton);
    delete.setOnClickListener(buttonClickListener);
    delete.setText(ViewIds.deleteButton);
    Typography.applyTextSize(delete, 0.064f);
    delete.setVisibility(View.VISIBLE);
    View buttonDrive3 = buttonbar.findViewById(ToolbarIds.fourthButton);
    // The archive uses only three action buttons, so the fourth is hidden.
    buttonDrive3.setVisibility(View.GONE);
    // Initialisiere Dialog fürs Löschen
    createDeleteDialog();
    // Runs last, after every view field is assigned and the delete dialog is built, because it
    // fills those views and enables the buttons.
    updateView();
  }

  @Override
  protected void onDestroy() {
    // releaseAll frees every slot before the reference is dropped; the adapter exists only if
    // tracks were found.
    if (trackAdapter != null) {
      trackAdapter.releaseAll();
      trackAdapter = null;
    }
    coverFlow = null;
    context = null;
    super.onDestroy();
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    CustomMenuActivity.launch(LadeBildschirm.this, MapModes.archiveMenu);
    dismissMenu();
    return false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The click preferences are reset each time the archive returns to the foreground.
    PrefRegistry.ClickPrefs.reset();
  }
}
