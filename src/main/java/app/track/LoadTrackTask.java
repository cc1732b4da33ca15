/*
 * Loads one stored track into a TripRecorder on a background thread. Summary statistics come from
 * a ContentValues row, and per-sample arrays come from a binary .dat file found through
 * TrackFiles. The constructor resolves the file, the point count, the timestamp and the coordinate
 * offsets. start(callback) then runs loadData on a worker thread while a horizontal progress
 * dialog advances, and onPostExecute reports the result through the callback before dropping its
 * references. load() runs the same loadData on the calling thread with no dialog. An AsyncTask
 * executes only once, so each load needs a new instance.
 */
package app.track;

import app.analysis.SteerDetector;
import app.analysis.TripRecorder;
import app.documents.DocumentEntry;
import app.files.TrackNames;
import app.overlay.Drawables;
import app.overlay.MarkerStore;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;
import ui.dialog.ProgressDialogCompat;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

public class LoadTrackTask extends AsyncTask<Void, Integer, Boolean> {
    private ProgressDialog progressDialog;
    private TrackLoadCallback callback;
    Context context;
    private TripRecorder track;
    private ContentValues values;
    /**
     * Point count from the "filelength" column, or -1 when it is absent, which loadData treats as
     * nothing to read; onPostExecute resets it to 0.
     */
    private int length;
    private DocumentEntry file;
    /**
     * Recording timestamp from the row, or -1 when it is absent; applyStats uses it as the key for
     * loading saved markers.
     */
    private final long timestamp;
    /**
     * Offsets in millionths of a degree, read from preferences once at construction and added to
     * every stored latitude or longitude integer.
     */
    private final int latFly, lngFly;

    public LoadTrackTask (Context ctx, ContentValues values, TripRecorder tripRecorder) {
        track = tripRecorder;
        context = ctx;
        // The track is stored as a group document named by the file key, with a child "<key>.dat";
        // if either is missing, file stays null and loadData returns false after applying the
        // stats.
        final String fileKeyBase = TrackNames.fileKey(values);
        final DocumentEntry groupDoc = TrackFiles.findFile(fileKeyBase);
        if (groupDoc != null) {
            file = groupDoc.findChild(fileKeyBase + ".dat");
        }
        length = readInt(values, "filelength");
        this.values = values;

        timestamp = readLong(values, "timestamp");
        latFly = app.prefs.PrefRegistry.TdPrefs.latOffset.getValue();
        lngFly = app.prefs.PrefRegistry.TdPrefs.lonOffset.getValue();
    }

    /**
     * Each read helper falls back to -1 (or "" for strings) when ContentValues returns null for
     * the key, so a missing column becomes a sentinel instead of an unboxing exception.
     */
    private static double readDouble(ContentValues values, String key) {
        return values.getAsDouble(key) != null ? values.getAsDouble(key) : -1;
    }

    private static float readFloat(ContentValues values, String key) {
        return values.getAsFloat(key) != null ? values.getAsFloat(key) : -1;
    }

    private static int readInt(ContentValues values, String key) {
        return values.getAsInteger(key) != null ? values.getAsInteger(key) : -1;
    }

    public static long readLong(ContentValues values, String key) {
        return values.getAsLong(key) != null ? values.getAsLong(key) : -1;
    }

    private static String readString(ContentValues values, String key) {
        return values.getAsString(key) != null ? values.getAsString(key) : "";
    }

    /** Returns the stored track's document if it exists and is a directory, otherwise null. */
    public static DocumentEntry findTrackFile(ContentValues values) {
        final DocumentEntry doc = TrackFiles.findFile(TrackNames.fileKey(values));
        return (doc != null && doc.isDirectory()) ? doc : null;
    }
    /**
     * Copies the stored summary columns into routeStats and the recorder's other fields: a missing
     * numeric column becomes -1 and a missing string becomes "". Keys and target fields pair up
     * only as written here, so a renamed column yields -1 silently rather than an error.
     */
    private void applyStats(ContentValues values) {
        track.routeStats.distance = readInt(values, "strecke");
        track.routeStats.duration = readLong(values, "zeit");
        track.setCar(readString(values, "trackfin"));
        track.routeStats.maxSpeed = readFloat(values, "speedMax");
        track.routeStats.avgSpeed = readFloat(values, "speedAvg");
        track.routeStats.maxLoad = readInt(values, "rpmMax");
        track.routeStats.avgLoad = readInt(values, "rpmAvg");
        track.routeStats.maxRpm = readInt(values, "leistungMax");
        track.routeStats.avgRpm = readInt(values, "leistungAvg");
        track.routeStats.maxCadence = readInt(values, "drehmoMax");
        track.routeStats.avgCadence = readInt(values, "drehmoAvg");
        track.routeStats.maxAccel = readFloat(values, "gquerMax");
        track.routeStats.avgAccel = readFloat(values, "gquerAvg");
        track.routeStats.maxUp = readFloat(values, "gAccMax");
        track.routeStats.avgUp = readFloat(values, "gAccAvg");
        track.routeStats.maxDown = readFloat(values, "gBremsMax");
        track.routeStats.avgDown = readFloat(values, "gBremsAvg");
        track.routeStats.fractionHigh = readFloat(values, "vollgas");
        track.routeStats.gearChanges = readInt(values, "gangwechsel");
        track.routeStats.turnsUp = readInt(values, "kurvenL");
        track.routeStats.turnsDown = readInt(values, "kurvenR");
        track.routeStats.reservedCount = readInt(values, "gerade");
        track.routeStats.minAlt = readInt(values, "hoheMin");
        track.routeStats.maxAlt = readInt(values, "hoheMax");
        track.routeStats.totalChange = readInt(values, "hoheSumme");
        track.temperature = readFloat(values, "temperatur");
        track.weather = readString(values, "wetter");
        track.routeStats.maxFuelFlow = readDouble(values, "benzinMax");
        track.routeStats.consumption = readDouble(values, "benzinAvg");
        track.routeStats.energy = readDouble(values, "benzinAbs");
        track.routeStats.co2 = readDouble(values, "co2Max");
        track.routeStats.emissions = readDouble(values, "co2Avg");
        track.routeStats.fuel = readDouble(values, "co2Abs");
        track.routeStats.fuelCost = readDouble(values, "benzinKosten");
        track.routeStats.fuelLiters = readFloat(values, "energieVerbrauch");
        track.routeStats.efficiency = readFloat(values, "wirkungsgrad");
        track.routeStats.estimatedPower = readDouble(values, "motorenergie");
        track.locality = readString(values, "startpunkt");
        // The maxima tracker's top speed is taken from the stored summary rather than recomputed
        // from the samples.
        track.maximaTracker.maxSpeed = track.routeStats.maxSpeed;
        // Read as a double and truncated to long; an absent value gives -1.
        track.videoStart = (long) readDouble(values, "videoStart");
        // Markers are keyed by the recording timestamp, so they are skipped when the row has none.
        if (timestamp != -1)
            track.maximaTracker.setMaxima(MarkerStore.loadMarkers(timestamp));
    }

    /**
     * Shared exit for read failures: it closes the stream, swallows any close error and returns
     * false, so each catch can simply return its result.
     */
    private static boolean closeAndFail(DataInputStream dis) {
        try {
            dis.close();
        } catch (Exception ignored) {
        }
        return false;
    }
    /**
     * Reads the .dat layout in this fixed order: pointCount latitude/longitude int pairs, then one
     * column per field (one int column, two byte columns, three short columns, eight float
     * columns, one long column). That is 60 bytes per point, read big-endian as DataInputStream
     * does, so 1,000 points need 60,000 bytes. Each column has its own try, so reading stops at
     * the first column that fails. Fields filled by earlier columns keep their new arrays.
     */
    private boolean readPoints(DocumentEntry file, int pointCount) {
        final DataInputStream dis;
        try {
            dis = new DataInputStream(new BufferedInputStream(
                    app.application.BaseApplication.getAppContext().getContentResolver().openInputStream(file.getUri())));
            // The point count is stored as the recorder's status, which smoothing later reads back
            // as its sample count.
            track.setStatus(pointCount);
        } catch (Exception e) {
            return false;
        }

        try {
            final LatLng points[] = new LatLng[pointCount];
            for (int i = 0; i < pointCount; i++) {
                // Stored values are integer microdegrees plus the preference offset; for example,
                // 48137000 with an offset of 0 becomes latitude 48.137.
                int lat = dis.readInt() + latFly;
                int lng = dis.readInt() + lngFly;
                points[i] = new LatLng(lat / 1e6, lng / 1e6);
            }
            track.points = points;
            // Each of the sixteen columns adds 6 to a dialog whose max is 100, so a full load ends
            // at 96.
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final int timestamps_intervals[] = new int[pointCount];
            for (int i = 0; i < pointCount; i++) timestamps_intervals[i] = dis.readInt();
            track.ints = timestamps_intervals;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final byte rawGear[] = new byte[pointCount];
            for (int i = 0; i < pointCount; i++) rawGear[i] = dis.readByte();
            track.dataFlags = rawGear;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final byte gears[] = new byte[pointCount];
            for (int i = 0; i < pointCount; i++) gears[i] = dis.readByte();
            track.stateFlags = gears;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final short rpm[] = new short[pointCount];
            for (int i = 0; i < pointCount; i++) rpm[i] = dis.readShort();
            track.rpms = rpm;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final short throttleList[] = new short[pointCount];
            for (int i = 0; i < pointCount; i++) throttleList[i] = dis.readShort();
            track.gears = throttleList;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final short loadList[] = new short[pointCount];
            for (int i = 0; i < pointCount; i++) loadList[i] = dis.readShort();
            track.modes = loadList;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float speed[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) speed[i] = dis.readFloat();
            track.speeds = speed;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float altitudes[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) altitudes[i] = dis.readFloat();
            track.altitudes = altitudes;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float gyrZ[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) gyrZ[i] = dis.readFloat();
            track.loads = gyrZ;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float speed[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) speed[i] = dis.readFloat();
            track.torques = speed;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float accX[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) accX[i] = dis.readFloat();
            track.accelX = accX;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float accY[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) accY[i] = dis.readFloat();
            track.accelY = accY;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float accZ[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) accZ[i] = dis.readFloat();
            track.pressures = accZ;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final float petrol[] = new float[pointCount];
            for (int i = 0; i < pointCount; i++) petrol[i] = dis.readFloat();
            track.temperatures = petrol;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        try {
            final long timestamps[] = new long[pointCount];
            for (int i = 0; i < pointCount; i++) timestamps[i] = dis.readLong();
            track.timestamps = timestamps;
            publishProgress(6);
        } catch (Exception e) {
            return closeAndFail(dis);
        }

        // A failure to close also counts as a failed load, even though every column was read.
        try {
            dis.close();
        } catch (Exception e) {
            return false;
        }

        // Post-processing needs all the arrays in place: smoothing rewrites dataFlags from torques
        // and rpms, then steering sections are detected, then the maxima times are updated against
        // the first timestamp. timestamps[0] exists because loadData rejects length <= 0.
        try {
            TrackSmoother.smooth(
                track.torques, track.rpms, track.dataFlags, track.getStatus(), track.car);
            SteerDetector.detectSections(track);

            track.maximaTracker.updateTimes(track.timestamps[0]);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
    /**
     * Stats are applied before the file check, so the recorder gets summary values even when false
     * is returned for a missing .dat file or point count.
     */
    private Boolean loadData () {
        applyStats(values);

        if (file == null || length <= 0)
            return false;

        return readPoints(file, length);
    }

    @Override
    protected Boolean doInBackground (Void... params) {
        // Runs on the worker thread; the Boolean it returns goes to onPostExecute on the main
        // thread.
        return loadData();
    }

    @Override
    protected void onPostExecute (Boolean result) {
        // The callback runs before the dialog is dismissed; afterwards the references are cleared
        // so the finished task holds no recorder, row or callback.
        callback.onLoaded(result);

        progressDialog.dismiss();
        progressDialog = null;
        callback = null;
        length = 0;
        track = null;
        values = null;
    }

    @Override
    protected void onPreExecute () {
        // Only start() sets the callback before execute(), so calling execute() directly fails
        // here, on the main thread, before any loading begins.
        if (callback == null) throw new NullPointerException("no callback in loadtask");

        progressDialog = new ProgressDialogCompat(context);
        progressDialog.setMessage(context.getString(ViewIds.loadingMessage));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressDrawable(context.getResources().getDrawable(Drawables.progressDrawable));
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setTitle(context.getString(ViewIds.loadingTitle));
        progressDialog.setCancelable(false);
        // The context is not needed after the dialog is built, so the task stops holding it.
        context = null;

        app.ui.Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05f);

        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate (Integer... values) {
        // The dialog is null after onPostExecute and when load() ran without execute(), so late or
        // dialog-less progress updates are ignored.
        if (progressDialog != null) {
            progressDialog.incrementProgressBy(values[0]);
        }
    }

    /**
     * Synchronous variant: it runs on the caller's thread with no dialog and no callback, and its
     * boolean result is discarded.
     */
    public void load () {
        loadData();
    }

    /**
     * The callback must be set before execute(), because onPreExecute checks it.
     */
    public void start (TrackLoadCallback tc) {
        callback = tc;
        execute();
    }

    /**
     * onLoaded receives true only when every column was read and post-processing finished without
     * an exception.
     */
    public interface TrackLoadCallback {

        void onLoaded (boolean u);

    }
}
