package com.valdatia.trackdrive.videorender.m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import app.application.StorageUtils;
import app.base.StartupApplication;
import app.overlay.ToolbarIds;
import app.overlay.TrackTable;
import app.overlay.ViewIds;
import app.prefs.PrefRegistry;
import setup.ArchiveSetup;

/** The render screen exports a stored drive's video and shows the export's result. */
@RunWith(RobolectricTestRunner.class)
public class RenderActivityTest {

  /** Starts the render screen on the demo drive with a video file in its folder and runs the export. */
  static RenderActivity export(boolean withCodecs) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    PrefRegistry.GeneralPrefs.ready.setValue(true); // the state a successful activation leaves
    StartupApplication.initialize(app);
    ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 512000, 256000, 256000);
    ArchiveSetup.run(app);
    ContentValues row = null;
    for (Object r : TrackTable.listTracks()) // the demo drive, whose folder is in this run's storage
      if (new File(StorageUtils.getExternalDir(), ((ContentValues) r).getAsString("filename")).isDirectory())
        row = (ContentValues) r;
    // The drive's video, as a video drive leaves it in the drive's folder.
    row.put("videoName", "1700000000000");
    File dir = new File(StorageUtils.getExternalDir(), row.getAsString("filename"));
    File video = new File(dir, "1700000000000.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[4096]);
    }
    if (withCodecs) {
      MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
      format.setLong(MediaFormat.KEY_DURATION, 2_000_000L);
      ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getAbsolutePath()), format, new byte[4096]);
      ShadowMediaCodec.CodecConfig copy = new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in));
      ShadowMediaCodec.addDecoder("video/avc", copy);
      ShadowMediaCodec.addEncoder("video/avc", copy);
    }

    RenderActivity render = Robolectric.buildActivity(RenderActivity.class,
        new Intent(app, RenderActivity.class).putExtra("gotFile", true).putExtra("parcel", row))
        .setup().get();
    render.startButton.performClick();
    assertFalse("export started", render.startButton.isEnabled());
    assertNotNull(render.renderTask);
    render.renderTask.join(20000);
    shadowOf(Looper.getMainLooper()).idle();
    return render;
  }

  @Test
  public void startsExportOfStoredDriveAndShowsTheResultCode() throws Exception {
    RenderActivity render = export(false);
    // The host finds no tracks in the file: the export reports -3 (no video track).
    TextView status = render.findViewById(ToolbarIds.statusText);
    assertEquals(render.getString(ViewIds.renderFailed) + "(-3)", status.getText().toString());
    assertEquals(render.getString(ViewIds.exitLabel), render.startButton.getText().toString());
    // The export has ended, so back leaves at once without asking to cancel it.
    render.onBackPressed();
    assertTrue(render.isFinishing());
  }

  @Test
  public void exportOfA720pVideoGetsToTheEncoderSurface() throws Exception {
    RenderActivity render = export(true);
    // The video track is found and accepted (720 rows, duration); the host's encoder has no input
    // surface, so the export stops at the encoder stage (-14) and says so.
    TextView status = render.findViewById(ToolbarIds.statusText);
    assertEquals(render.getString(ViewIds.renderFailed) + "(-14)", status.getText().toString());
  }
}
