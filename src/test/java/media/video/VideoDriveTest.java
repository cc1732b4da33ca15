/*
 * Runs two Robolectric tests of the tracking activity with video. The first starts a drive in
 * video mode and opens the camera by giving the preview surface a size. It then feeds GPS fixes,
 * vehicle readings and accelerometer events and checks the recorder's state, output file and
 * width. It then saves the drive and checks that the stored row and a recorder rebuilt from it
 * both point to the video. The second attaches a video to a seeded stored drive, replays it and
 * checks that the cursor follows playback, that screen-off pauses it and that it resumes from the
 * paused position. Private state is reached by reflection through field().
 */
package media.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.util.Size;
import android.widget.VideoView;

import com.valdatia.trackdrive.TrackDriveV2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.application.StorageUtils;
import app.base.StartupApplication;
import app.obd.VehicleReading;
import app.overlay.ToolbarIds;
import app.overlay.TrackActivityController;
import app.overlay.TrackFiles;
import app.overlay.TrackTable;
import app.prefs.PrefRegistry;
import setup.ArchiveSetup;

/** The video drive: the camera records while the drive records, and the saved drive keeps the video. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "app.tracking" })
public class VideoDriveTest {

  // The application context, fetched again before each test.
  Context app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    PrefRegistry.GeneralPrefs.ready.setValue(true); // the state a successful activation leaves
    StartupApplication.initialize(app);
    // Registers 512000 blocks for the external storage directory, with 256000 free and available,
    // so that free-space checks find room.
    ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 512000, 256000, 256000);
    // With the GPS provider enabled, the simulated fixes reach the drive.
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // One back camera that offers 1280x720.
    CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
    // The stream configuration map is the only source of output sizes, so the recorder can only
    // pick 1280x720, which the first test later checks.
    ShadowCameraCharacteristics shadowCamera = Shadow.extract(camera);
    shadowCamera.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
        StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1280, 720)).build());
    // Registers the camera under id "0", so the camera service lists exactly one camera.
    shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
  }

  // Reads a field declared on the object's own class; getDeclaredField does not search
  // superclasses and throws NoSuchFieldException for inherited fields.
  static Object field(Object owner, String name) throws Exception {
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  // Runs main-looper tasks due within the given span of simulated time, then sleeps 2 ms of real
  // time so the camera's thread can progress.
  static void idleFor(long ms) throws InterruptedException {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    Thread.sleep(2); // the camera's own thread
  }

  @Test
  public void videoDriveRecordsCameraAndSavedDriveKnowsItsVideo() throws Exception {
    SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    // The accelerometer is registered before the activity is built, so it is present when the
    // drive looks for sensors.
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    // The "video" extra set to true asks the drive to record the camera as well.
    TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class,
        new Intent(app, TrackDriveV2.class).putExtra("video", true)).setup().get();
    idleFor(10);
    VideoView videoView = drive.findViewById(ToolbarIds.videoView);
    // The preview surface gets its size: the recorder opens the camera.
    shadowOf(videoView).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
    idleFor(10);

    // Reflection reaches the recorder's video controller, its record manager and the Bluetooth
    // manager's handler, which the loop posts readings to.
    TrackActivityController controller = (TrackActivityController) field(drive, "controller");
    TripRecorder recorder = controller.getRecorder();
    Object videoController = field(recorder, "videoController");
    Object recordManager = field(videoController, "recordManager");
    Handler link = (Handler) field(BaseApplication.getBluetoothManager(), "messageHandler");
    LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    double lon = 6.9475;
    for (int step = 0; step < 150; step++) {
      long now = ShadowSystem.currentTimeMillis();
      // A fix every fifth 200 ms step gives one GPS fix per second of simulated time.
      if (step % 5 == 0) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.3356);
        fix.setLongitude(lon);
        fix.setAccuracy(5);
        fix.setSpeed(15);
        fix.setTime(now);
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
      }
      // At 15 m/s a 200 ms step covers 3 m; at this latitude one degree of longitude is about
      // 71000 m, so each step adds about 0.0000423 degrees, matching the speed set on the fixes.
      lon += 15 * 0.2 / 71000;
      VehicleReading reading = new VehicleReading.Builder(now, BaseApplication.getBluetoothManager().getCurrentCar())
          .setSpeedKmh(54).setRpm(2000).setThrottle(40).build();
      link.obtainMessage(1, reading).sendToTarget();
      link.obtainMessage(0, reading).sendToTarget();
      shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer).setValues(new float[] { -2f, 0f, 1f }).setTimestamp(now).build());
      // 150 steps of 200 ms give 30 s of simulated driving.
      idleFor(200);
    }
    for (int i = 0; i < 20; i++) idleFor(50); // session configured, recorder started on the UI thread

    // The field stays null until the record manager has created and started its recorder.
    MediaRecorder mediaRecorder = (MediaRecorder) field(recordManager, "mMediaRecorder");
    assertNotNull("the drive started the camera recording", mediaRecorder);
    ShadowMediaRecorder shadowRecorder = Shadow.extract(mediaRecorder);
    assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
    String videoName = recorder.videoSink.getVideoName();
    // The video name is the drive's start time in milliseconds, as a decimal string.
    assertEquals("named after the drive", String.valueOf(recorder.getStartTime()), videoName);
    File recorded = new File(TrackFiles.storageDir(), videoName + ".mp4");
    // The output goes into the track storage directory, with the video name plus ".mp4".
    assertEquals(recorded.getAbsolutePath(), shadowRecorder.getOutputPath());
    assertEquals(1280, shadowRecorder.getVideoWidth());
    assertTrue(recorder.videoSink.getVideoStart() > 0);
    // What the device's encoder would have written.
    try (FileOutputStream out = new FileOutputStream(recorded)) {
      // Writes 1024 zero bytes so that a video file exists for the save and for the lookup on the
      // stored drive.
      out.write(new byte[1024]);
    }

    controller.saveTrack();
    // Polls up to 500 times with 10 ms sleeps, about 5 s of real time, until saving finishes the
    // activity.
    for (int i = 0; i < 500 && !drive.isFinishing(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
    assertNull("the drive let go of the camera", field(recordManager, "mCameraDevice"));
    // The row is matched by video name; if several rows match, the last one is kept.
    ContentValues row = null;
    for (Object r : TrackTable.listTracks())
      if (videoName.equals(((ContentValues) r).getAsString("videoName")))
        row = (ContentValues) r;
    assertNotNull("the saved drive's row names its video", row);
    // The stored start must match the live one within 1.
    assertEquals(recorder.videoSink.getVideoStart(), row.getAsDouble("videoStart"), 1);
    // The stored drive finds its video in its folder.
    TripRecorder stored = new TripRecorder(app, row);
    assertTrue(stored.hasVideo);
    assertEquals(videoName + ".mp4", stored.videoFile.getName());
  }

  @Test
  public void replayPlaysTheStoredVideoAndTheCursorFollowsIt() throws Exception {
    // Seeds the archive; the test needs at least one listed track whose "filename" is a directory
    // under external storage, or row stays null.
    ArchiveSetup.run(app);
    ContentValues row = null;
    for (Object r : TrackTable.listTracks()) // the demo drive, whose folder is in this run's storage
      if (new File(StorageUtils.getExternalDir(), ((ContentValues) r).getAsString("filename")).isDirectory())
        row = (ContentValues) r;
    // The demo drive with a video in its folder, as a video drive leaves it.
    row.put("videoName", "1700000000000");
    // The video sits in the drive's own folder and is named after the row's videoName, the same
    // layout the first test checks.
    File video = new File(new File(StorageUtils.getExternalDir(), row.getAsString("filename")), "1700000000000.mp4");
    try (FileOutputStream out = new FileOutputStream(video)) {
      out.write(new byte[1024]);
    }
    // Registers the file with a 60000 ms duration and no preparation delay, so the shadow player
    // can play it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(video)),
        new ShadowMediaPlayer.MediaInfo(60_000, 0));

    // "gotFile" with the row as "parcel" opens the stored drive instead of recording a new one.
    TrackDriveV2 drive = Robolectric.buildActivity(TrackDriveV2.class, new Intent(app, TrackDriveV2.class)
        .putExtra("gotFile", true).putExtra("parcel", row)).setup().get();
    // Waits up to 500 rounds of 10 ms for the controller to reach mode 3.
    for (int i = 0; i < 500 && !TrackActivityController.isMode(3); i++) idleFor(10);
    TripRecorder recorder = drive.controller.getRecorder();
    assertTrue(recorder.hasVideo);
    // The video surface comes up: the player opens the drive's video.
    VideoView videoView = drive.findViewById(ToolbarIds.videoView);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(videoView).getFakeSurfaceHolder();
    // Iterates over a copy of the callbacks, so callbacks that are added or removed during
    // surfaceCreated do not disturb the loop.
    for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
    idleFor(10);

    drive.controller.setMode(8); // replay
    idleFor(10);
    assertTrue(recorder.videoTarget.isPlaying());
    // 50 rounds of 100 ms advance playback about 5 s, so the check of at least 4000 ms leaves a
    // second of slack.
    for (int i = 0; i < 50; i++) idleFor(100);
    long position = recorder.videoTarget.getPosition();
    // The start index should track playback at one sample per 200 ms, within one sample; for
    // example, position 5000 expects index 25.
    assertTrue("plays: " + position, position >= 4000);
    // One sample per 200 ms of video: the values follow it.
    assertEquals(position / 200, drive.controller.getStartIndex(), 1);
    // The screen goes off: playback pauses.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    // The screen-off broadcast is delivered on the main looper, so the looper must run before the
    // pause can be seen.
    idleFor(10);
    assertFalse(recorder.videoTarget.isPlaying());
    // Played on, it goes on where it paused.
    long paused = recorder.videoTarget.getPosition();
    recorder.videoTarget.start();
    idleFor(10);
    assertTrue(recorder.videoTarget.isPlaying());
    // Resuming keeps the paused position within 300 ms, so the video continues rather than
    // restarting.
    assertEquals(paused, recorder.videoTarget.getPosition(), 300);
  }
}
