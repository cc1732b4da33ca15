/*
 * Exports one recorded track as three files in the shared Downloads collection: a
 * semicolon-separated CSV, a comma-separated CSV for RaceRender, and a KML map. The task runs on
 * AsyncTask: onPreExecute shows a progress dialog, doInBackground calls exportTrack,
 * onProgressUpdate advances the bar, and onPostExecute offers sharing or reports failure.
 * exportTrack reads a binary sample file into the per-sample array fields, passes speeds, rpms and
 * gears to TrackSmoother, then writes each output from those same arrays. appendPlacemark,
 * cumulativeDistance and formatElapsed read those fields, so they can only run after exportTrack
 * has filled them.
 */
package app.track;

import app.documents.DocumentEntry;

import app.car.CarObject;

import app.overlay.Drawables;
import app.overlay.MarkerStore;
import app.overlay.TrackFiles;
import app.overlay.ViewIds;

import app.application.BaseApplication;

import app.maxima.Maximum;

import app.prefs.PrefRegistry;

import app.ui.Toasts;
import app.ui.Typography;

import ui.dialog.CustomDialog;
import ui.dialog.ProgressDialogCompat;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The raw AsyncTask type makes every parameter, progress value and result an Object, so each
 * callback below casts to the type that exportTrack and its publishProgress calls actually pass.
 */
public class TrackExportTask extends AsyncTask {
    // Fields
    Context context;
    /**
     * Created in onPreExecute, advanced by updateProgress and dismissed in showResult, so it is
     * null until onPreExecute has run.
     */
    private ProgressDialog progressDialog;

    /**
     * Coordinates are kept as whole numbers and divided by 1e6 when written, so 48123456 becomes
     * 48.123456 degrees.
     */
    int[] latitudes;
    int[] longitudes;
    byte[] throttles;
    byte[] gears;
    short[] rpms;
    short[] powers;
    short[] torques;
    float[] altitudes;
    float[] speeds;
    float[] accelY;
    float[] accelX;
    float[] fuelPer100km;
    float[] fuelRate;
    /**
     * Distance covered per sample; the RaceRender loop and cumulativeDistance add these up to get
     * distance from the start.
     */
    float[] distanceSteps;
    /**
     * Values are passed to Date.setTime, so they are milliseconds since the epoch; index 0 is the
     * track start for every elapsed-time calculation.
     */
    long[] timestamps;
    /**
     * Car looked up from the "trackfin" value and handed to TrackSmoother together with the speed,
     * rpm and gear arrays.
     */
    CarObject track;

    /**
     * Only the context is stored here; every resource, the content resolver, both dialogs and the
     * share chooser go through it.
     */
    public TrackExportTask(Context context) {
        this.context = context;
    }

    // Lifecycle
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground; the bar runs from 0 to 100 and cannot be
        // dismissed by the user, so it stays up until showResult closes it.
        progressDialog = new ProgressDialogCompat(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgressDrawable(context.getResources().getDrawable(Drawables.progressDrawable));
        progressDialog.setTitle(context.getString(ViewIds.exportProgressTitle));
        progressDialog.setMessage(context.getString(ViewIds.exportProgressMessage));
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
        Typography.applyTextSize(progressDialog.findViewById(android.R.id.message), 0.05F);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        // The cast works because each publishProgress call passes a new Integer[], and varargs
        // hands that array over unchanged.
        updateProgress((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // The result is the three-slot array from exportTrack, or null when any step failed.
        showResult((DocumentEntry[]) result);
    }

    // Methods
    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be a ContentValues holding "filename", "filelength", "timestamp",
        // "trackfin" and "speedMax"; exportTrack reads all five.
        return exportTrack((ContentValues) params[0]);
    }

    protected void updateProgress(Integer... step) {
        // Adds to the current value instead of setting it, so the steps published across
        // exportTrack add up to the bar's position.
        progressDialog.incrementProgressBy(step[0]);
    }

    protected void showResult(DocumentEntry[] export) {
        // The progress dialog is closed first so the result dialog or toast is not shown behind
        // it.
        progressDialog.dismiss();
        if (export != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(context);
            // Share hands all created files to shareFiles; Close only shows a toast, and the
            // exported files remain in Downloads either way.
            builder.setTitle(this.context.getString(ViewIds.exportFinishedTitle))
                    .setMessage(this.context.getString(ViewIds.exportFinishedMessage))
                    .setPositiveButton(
                            this.context.getString(ViewIds.shareButton),
                            (dialog, which) -> shareFiles(export, dialog, which))
                    .setNegativeButton(
                            context.getString(ViewIds.closeButton),
                            (dialog, which) -> onShareCancelled(dialog, which));
            builder.create().show();
        } else {
            // A null result means exportTrack returned early or caught an exception; the toast is
            // the only report of it.
            Toasts.showShortToast(this.context, context.getString(ViewIds.exportFailedMessage));
        }
    }

    // Helpers
    protected DocumentEntry[] exportTrack(ContentValues... vals) {

        try {
            // Only the first ContentValues is used; vals[0] is read again later for "speedMax".
            ContentValues values = vals[0];
            String filename = values.getAsString("filename");
            // A missing track or data file ends the export before any Downloads entry is created,
            // so nothing is left behind in that case.
            DocumentEntry trackFile = TrackFiles.findFile(filename);
            if (trackFile == null) return null;
            DocumentEntry datFile = TrackFiles.datFile(trackFile);
            if (datFile == null) return null;

            // Slot order is fixed as 0 = CSV, 1 = RaceRender CSV, 2 = KML; the writers, the final
            // IS_PENDING update and shareFiles all use these indices.
            DocumentEntry[] output = new DocumentEntry[3];
            ContentResolver resolver = context.getContentResolver();
            // MediaStore.Downloads and VOLUME_EXTERNAL_PRIMARY are platform API level 29 and
            // later, so this path needs at least that level.
            Uri downloadCollection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues details = new ContentValues();
            details.put(MediaStore.Files.FileColumns.TITLE, filename + ".csv");
            details.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename + ".csv");
            details.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/csv");
            details.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            // A pending entry is hidden from other apps until IS_PENDING is set back to 0 at the
            // end of a successful export.
            details.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
            Uri csvUri = resolver.insert(downloadCollection, details);
            output[0] = DocumentEntry.fromSingleUri(this.context, csvUri);
            // The same ContentValues is reused for each entry, so it is cleared to stop values
            // from one file carrying over to the next.
            details.clear();
            details.put(MediaStore.Files.FileColumns.TITLE, filename + "_RaceRender.csv");
            details.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename + "_RaceRender.csv");
            details.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/csv");
            details.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            details.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
            Uri racerUri = resolver.insert(downloadCollection, details);
            output[1] = DocumentEntry.fromSingleUri(this.context, racerUri);
            details.clear();
            details.put(MediaStore.Files.FileColumns.TITLE, filename + ".kml");
            details.put(MediaStore.Files.FileColumns.DISPLAY_NAME, filename + ".kml");
            details.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/vnd.google-earth.kml");
            details.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            details.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
            Uri kmlUri = resolver.insert(downloadCollection, details);
            output[2] = DocumentEntry.fromSingleUri(this.context, kmlUri);

            // When this preference is on, both CSV outputs leave out the power and torque columns
            // in their headers and in every row, so header and rows keep the same column count.
            boolean elmGps = PrefRegistry.GeneralPrefs.elmEnabled.getValue();

            // Variables
            int count = values.getAsInteger("filelength");
            // "filelength" is the sample count that sizes every array below; a missing key unboxes
            // null and throws, which ends in the catch and a null result.
            long tag = values.getAsLong("timestamp");
            track =
                    BaseApplication.getBluetoothManager()
                            .getCar(values.getAsString("trackfin"));
            // DataInputStream reads big-endian values, so the data file must have been written in
            // that order.
            DataInputStream is = new DataInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(datFile.getUri()), 4096));
            Date date = new Date();
            StringBuilder text = new StringBuilder(1024);
            // Millisecond timestamp format for the CSV's first column, for example 2023-01-01
            // 12:00:00:250 for 250 ms past noon.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

            // Initialization
            this.latitudes = new int[count];
            this.longitudes = new int[count];
            int[] unusedInts = new int[count];
            this.throttles = new byte[count];
            this.gears = new byte[count];
            this.rpms = new short[count];
            this.powers = new short[count];
            this.torques = new short[count];
            float[] headings = new float[count];
            this.distanceSteps = new float[count];
            this.altitudes = new float[count];
            this.speeds = new float[count];
            this.accelX = new float[count];
            this.accelY = new float[count];
            this.fuelRate = new float[count];
            this.fuelPer100km = new float[count];
            this.timestamps = new long[count];

            // The first 4 of the progress steps are credited once every array is allocated.
            publishProgress(new Integer[]{4});

            // Data reading
            try {
            // Data is stored column by column: first count latitude/longitude int pairs, then
            // count ints, then one block per field in the order read below. Each loop must read
            // exactly count values, or every later block is shifted; a short file throws
            // EOFException and the export returns null.
            for (int a = 0; a < count; a++) {
                this.latitudes[a] = is.readInt();
                this.longitudes[a] = is.readInt();
            }
            // Each finished block adds one progress step.
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                unusedInts[a] = is.readInt();
            }
            publishProgress(new Integer[]{1});

            for (int a = 0; a < count; a++) {
                this.throttles[a] = is.readByte();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.gears[a] = is.readByte();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.rpms[a] = is.readShort();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.powers[a] = is.readShort();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.torques[a] = is.readShort();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                // headings is a local array, not a field, so only the writers inside exportTrack
                // use it; appendPlacemark cannot.
                headings[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.distanceSteps[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.altitudes[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.speeds[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.accelY[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.accelX[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.fuelRate[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.fuelPer100km[a] = is.readFloat();
            }
            publishProgress(new Integer[]{1});
            for (int a = 0; a < count; a++) {
                this.timestamps[a] = is.readLong();
            }
            } finally {
                // Closing in finally releases the input stream even when a read fails partway
                // through.
                is.close();
            }
            publishProgress(new Integer[]{1});
            // Runs after all reading and before any writer, so whatever it does to these arrays
            // applies equally to all three outputs.
            TrackSmoother.smooth(speeds, rpms, gears, count, track);

            // Export CSV
            if (output[0] != null) {
                // Both the CSV and RaceRender writers buffer 128000 chars; OutputStreamWriter
                // without a charset uses the platform default, which on Android is UTF-8.
                BufferedWriter csv = new BufferedWriter(new OutputStreamWriter(context.getContentResolver().openOutputStream(output[0].getUri())), 128000);
                try {
                // Byte order mark
                csv.write('\ufeff');

                // Header
                text.setLength(0);
                // Columns are separated by semicolons and each is labelled "Label(Unit)" from the
                // vehicle profile; the order here must match the order of values in each data row.
                text.append("Timestamp");
                text.append(";");
                text.append("Latitude(\u00B0)");
                text.append(";");
                text.append("Longitude(\u00B0)");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().altitude.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().altitude.getUnit());
                text.append(")");
                text.append(";");
                text.append(context.getString(ViewIds.headingLabel));
                text.append("(");
                text.append(context.getString(ViewIds.headingUnit));
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().speed.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().speed.getUnit());
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().rpm.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().rpm.getUnit());
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().throttle.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().throttle.getUnit());
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().gear.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().gear.getUnit());
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().accelerationX.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().accelerationX.getUnit());
                text.append(")");
                text.append(";");
                text.append(BaseApplication.getVehicleProfile().accelerationY.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().accelerationY.getUnit());
                text.append(")");
                text.append(";");
                if (!elmGps) {
                    text.append(BaseApplication.getVehicleProfile().power.getLabel());
                    text.append("(");
                    text.append(BaseApplication.getVehicleProfile().power.getUnit());
                    text.append(")");
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().torque.getLabel());
                    text.append("(");
                    text.append(BaseApplication.getVehicleProfile().torque.getUnit());
                    text.append(")");
                    text.append(";");
                }
                text.append(BaseApplication.getVehicleProfile().fuelConsumption.getLabel());
                text.append("(");
                text.append(BaseApplication.getVehicleProfile().fuelConsumption.getUnit());
                text.append(")");
                text.append(";");
                csv.append(text.toString());
                csv.append("\n");
                csv.flush();

                // Data output
                int chunk = (count - 1) / 8;
                // chunk spreads progress across the rows: with count 81, chunk is 10, so rows 10,
                // 20 … 80 each publish 3 steps, eight times in all. When count is below 9, chunk
                // is 0 and this loop publishes nothing.
                for (int a = 0; a < count; a++) {
                    date.setTime(this.timestamps[a]);
                    text.setLength(0);
                    text.append(df.format(date));
                    text.append(";");
                    // Microdegrees to degrees, for example -1234567 becomes -1.234567.
                    text.append(this.latitudes[a] / 1e6);
                    text.append(";");
                    text.append(this.longitudes[a] / 1e6);
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().altitude.formatValue(this.altitudes[a]));
                    text.append(";");
                    // Headings are rounded to whole numbers by the shared locale integer formatter
                    // before being written.
                    text.append(integerFormat.format(headings[a]));
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().speed.format(this.speeds[a]));
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().rpm.format(this.rpms[a]));
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().throttle.format(this.throttles[a]));
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().gear.format(this.gears[a]));
                    text.append(";");
                    if (this.accelX[a] < 0f) {
                        text.append("-");
                    }
                    text.append(BaseApplication.getVehicleProfile().accelerationX.format(this.accelX[a]));
                    text.append(";");
                    text.append(BaseApplication.getVehicleProfile().accelerationY.format(this.accelY[a]));
                    text.append(";");
                    if (!elmGps) {
                        text.append(BaseApplication.getVehicleProfile().power.format(this.powers[a]));
                        text.append(";");
                        text.append(BaseApplication.getVehicleProfile().torque.format(this.torques[a]));
                        text.append(";");
                    }
                    text.append(BaseApplication.getVehicleProfile().fuelConsumption.format(this.fuelPer100km[a], this.fuelRate[a]));
                    text.append("\n");

                    // Every "." in the data row becomes ",", which turns decimal points into
                    // decimal commas; the semicolon separator keeps those commas from splitting
                    // columns. The header is written without this replacement.
                    csv.append(text.toString().replace(".", ","));

                    // a > 0 skips the first row, and chunk > 0 guards the modulo against division
                    // by zero.
                    if (a > 0 && chunk > 0 && a % chunk == 0)
                        publishProgress(new Integer[]{3});
                }
                csv.flush();
                } finally {
                    // Closing in finally releases the output stream even if a write fails, after
                    // which the catch returns null.
                    csv.close();
                }
            }

            // Export RaceRender
            if (output[1] != null) {
                // The RaceRender file uses comma separators and plain Java number formatting, so
                // decimal points remain points.
                BufferedWriter racer = new BufferedWriter(new OutputStreamWriter(context.getContentResolver().openOutputStream(output[1].getUri())), 128000);
                try {

                // Header
                text.setLength(0);
                // Header names are quoted; as in the CSV, power and torque appear only when elmGps
                // is off, matching the rows.
                text.append("\"Time\"");
                text.append(",");
                text.append("\"Latitude\"");
                text.append(",");
                text.append("\"Longitude\"");
                text.append(",");
                text.append("\"Altitude (m)\"");
                text.append(",");
                text.append("\"Heading\"");
                text.append(",");
                text.append("\"GPS_Update\"");
                text.append(",");
                text.append("\"KPH\"");
                text.append(",");
                text.append("\"X\"");
                text.append(",");
                text.append("\"Y\"");
                text.append(",");
                text.append("\"RPM\"");
                text.append(",");
                text.append("\"Gear\"");
                text.append(",");
                if (!elmGps) {
                    text.append("\"Power (kW)\"");
                    text.append(",");
                    text.append("\"Torque (Nm)\"");
                    text.append(",");
                }
                text.append("\"Fuel (l/100km)\"");
                text.append(",");
                text.append("\"Fuel (l/h)\"");
                text.append(",");
                text.append("\"Distance (m)\"");
                text.append(",");
                text.append("\"Throttle\"");
                text.append("\n");
                racer.append(text.toString());
                racer.flush();

                // Data output
                int chunk = (count - 1) / 8;
                // Running total of distanceSteps, written as the "Distance (m)" column.
                float distance = 0f;
                for (int a = 0; a < count; a++) {
                    text.setLength(0);
                    // The step is added before writing, so row a includes its own step;
                    // cumulativeDistance, by contrast, stops before its index.
                    distance += this.distanceSteps[a];
                    // Seconds since the first sample as a float, for example 2500 ms after the
                    // start gives 2.5.
                    text.append((this.timestamps[a] - this.timestamps[0]) / 1000f);
                    text.append(",");
                    text.append(this.latitudes[a] / 1e6);
                    text.append(",");
                    text.append(this.longitudes[a] / 1e6);
                    text.append(",");
                    text.append(this.altitudes[a]);
                    text.append(",");
                    // Heading is written shifted by 180.
                    text.append(headings[a] + 180f);
                    text.append(",");
                    // GPS_Update is the constant 1 on every row.
                    text.append("1");
                    text.append(",");
                    text.append(this.speeds[a]);
                    text.append(",");
                    // Acceleration in units of standard gravity
                    text.append(this.accelX[a] / 9.80665F);
                    text.append(",");
                    text.append(this.accelY[a] / 9.80665F);
                    text.append(",");
                    text.append(this.rpms[a]);
                    text.append(",");
                    text.append(this.gears[a]);
                    text.append(",");
                    if (!elmGps) {
                        text.append(this.powers[a]);
                        text.append(",");
                        text.append(this.torques[a]);
                        text.append(",");
                    }
                    text.append(this.fuelPer100km[a]);
                    text.append(",");
                    text.append(this.fuelRate[a]);
                    text.append(",");
                    // Distance is cut to a whole number, so 12.9 becomes 12.
                    text.append((int) distance);
                    text.append(",");
                    text.append(this.throttles[a]);
                    text.append("\n");
                    racer.append(text.toString());
                    if (a > 0 && chunk > 0 && a % chunk == 0)
                        publishProgress(new Integer[]{2});
                }
                racer.flush();
                } finally {
                    racer.close();
                }
            }

            // Export KML
            if (output[2] != null) {
                BufferedWriter kml = new BufferedWriter(new OutputStreamWriter(context.getContentResolver().openOutputStream(output[2].getUri())), 128000);
                try {
                // formatKmlTime ends in a literal Z, while formatSpanTime writes the real zone
                // offset through XXX.
                DateFormat formatKmlTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'");
                DateFormat formatDateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                DateFormat formatSpanTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                DateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
                Date pointDate = new Date();
                // With count 0 this index throws, and the catch turns the whole export into a null
                // result.
                long startTime = this.timestamps[0];
                // timestamps.length equals count, so this is the same sample as lastIndex.
                long finishTime = this.timestamps[this.timestamps.length - 1];
                long duration = (finishTime - startTime) / 1000;
                // Splits the seconds into h:mm:ss, for example 3725 s becomes "1:02:05".
                String durationText = String.format("%d:%02d:%02d", duration / 3600, (duration % 3600) / 60, (duration % 60));
                int lastIndex = count - 1;
                publishProgress(new Integer[]{4});
                // The top speed comes from the caller rather than from the speed array, and it
                // scales the colour bands in the line loop; a missing key throws and ends in the
                // catch.
                float maxSpeed = vals[0].getAsFloat("speedMax");

                // Header
                kml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                kml.append("\n");
                kml.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" >");
                kml.append("<Document>");
                kml.append("\n");
                kml.append("<name>").append(filename).append("</name>");
                kml.append("\n");
                // Style ids 0 to 100 match the ten-percent speed bands chosen in the line loop,
                // "nA" covers any band outside that range, "Path" styles the full track line, and
                // the three icon styles are picked in appendPlacemark.
                kml.append("<Style id=\"100\"><LineStyle><color>ff0000ff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"90\"><LineStyle><color>ff0059ff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"80\"><LineStyle><color>ff0048ff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"70\"><LineStyle><color>ff0088ff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"60\"><LineStyle><color>ff00bfff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"50\"><LineStyle><color>ff00eaff</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"40\"><LineStyle><color>ff00fff2</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"30\"><LineStyle><color>ff00ffa2</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"20\"><LineStyle><color>ff00ff09</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"10\"><LineStyle><color>ff03ab09</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"0\"><LineStyle><color>ff027d07</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"nA\"><LineStyle><color>ffe6e6e6</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"Path\"><LineStyle><color>44f0f0f0</color><width>10</width></LineStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"track_n\"><IconStyle><Icon>");
                kml.append("<href>http://maps.google.com/mapfiles/kml/paddle/ylw-circle.png</href>");
                kml.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"start\"><IconStyle><Icon>");
                kml.append("<href>http://maps.google.com/mapfiles/kml/paddle/go.png</href>");
                kml.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                kml.append("\n");
                kml.append("<Style id=\"stop\"><IconStyle><Icon>");
                kml.append("<href>http://maps.google.com/mapfiles/kml/paddle/stop.png</href>");
                kml.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                kml.append("\n");
                // Each section is flushed once it is complete, so the buffer is emptied before the
                // next part is built.
                kml.flush();
                publishProgress(new Integer[]{1});

                // Track info
                String vehicleText = this.context.getString(ViewIds.vehicleLabel);
                // Splits once at the first "(", so "Lap (Sport)" gives "Sport)" and then "Sport";
                // a name with no "(" leaves the vehicle cell empty.
                String[] split = filename.split("\\(", 2);
                String typeText = split.length > 1 ?
                        split[1].replace(")", "") :
                        "";
                // Summary table in a CDATA description, so the HTML tags are not read as KML
                // elements.
                kml.append("<Folder><name>Track Info</name><open>1</open>")
                        .append("<description><![CDATA[<table width = 250>")
                        .append("<tr><td>").append(vehicleText).append(":</td><td>").append(typeText).append("</td></tr>");
                pointDate.setTime(startTime);
                kml.append("<tr><td>").append(this.context.getString(ViewIds.startLabel)).append(":</td><td>").append(formatTime.format(pointDate)).append("</td></tr>");
                pointDate.setTime(finishTime);
                kml.append("<tr><td>").append(this.context.getString(ViewIds.finishLabel)).append(":</td><td>").append(formatTime.format(pointDate)).append("</td></tr>");
                kml.append("<tr><td>").append(this.context.getString(ViewIds.timeLabel)).append(":</td><td>").append(durationText).append("</td></tr>");
                // Total distance is the sum of every step before lastIndex, because
                // cumulativeDistance stops short of its index.
                kml.append("<tr><td>").append(this.context.getString(ViewIds.distanceLabel)).append(":</td><td>").append(BaseApplication.getVehicleProfile().distance.formatValue(cumulativeDistance(lastIndex))).append(BaseApplication.getVehicleProfile().distance.getUnit(cumulativeDistance(lastIndex))).append("</td></tr>")
                        .append("</table>]]></description>");
                pointDate.setTime(startTime);
                // The TimeSpan gives the folder the same start and finish times as the table above
                // it.
                kml.append("<TimeSpan><begin>").append(formatSpanTime.format(pointDate)).append("</begin>");
                pointDate.setTime(finishTime);
                kml.append("<end>").append(formatSpanTime.format(pointDate)).append("</end></TimeSpan>")
                        .append("\n");
                kml.flush();
                publishProgress(new Integer[]{1});

                // Folders and placemarks
                kml.append("<Folder><name>Points</name><open>1</open>");
                kml.flush();
                pointDate.setTime(startTime);
                text.setLength(0);
                // The start placemark always uses sample 0; its return value is not checked,
                // because index 0 is in range whenever the arrays are non-empty.
                appendPlacemark(text, formatDateTime.format(pointDate), this.context.getString(ViewIds.startLabel), 0);
                kml.append(text.toString());
                kml.flush();

                publishProgress(new Integer[]{1});

                // Markers are loaded by the track's "timestamp" value; a marker whose recalculated
                // position falls outside the arrays makes appendPlacemark return false and is left
                // out.
                ArrayList<Maximum> items = MarkerStore.loadMarkers(tag);
                for (Maximum item : items) {
                    text.setLength(0);
                    String string = item.getValueString() + " " + item.getSubtitle();
                    if (appendPlacemark(text, string, item.getTitle(), item.recalculatePosition(startTime))) {
                        kml.append(text.toString());
                        kml.flush();
                    }
                }
                publishProgress(new Integer[]{8});

                pointDate.setTime(finishTime);
                text.setLength(0);
                // The finish placemark is written after the markers, so the Points folder lists
                // start, markers, then finish.
                appendPlacemark(text, formatDateTime.format(pointDate), this.context.getString(ViewIds.finishLabel), lastIndex);
                kml.append(text.toString());
                kml.flush();

                // Close the points folder and open the lines folder
                kml.append("</Folder>").append("\n");
                kml.flush();
                kml.append("<Folder><name>Lines</name>");
                kml.append("\n");

                // Data output
                int chunk = (count - 2) / 4;
                // Runs count - 1 times because each segment joins sample a to a + 1. chunk uses
                // count - 2 for that reason: with count 82, chunk is 20, and rows 20, 40, 60 and
                // 80 each publish 5 steps.
                for (int a = 0; a < lastIndex; a++) {
                    text.setLength(0);
                    pointDate.setTime(this.timestamps[a]);
                    text.append("<Placemark><name>");
                    text.append(formatKmlTime.format(pointDate));
                    text.append("</name>");
                    // Colour by speed relative to the maximum, in steps of 10 %
                    switch ((int) ((this.speeds[a] - 1) / (maxSpeed * 0.1f))) {
                        // The band is (speed - 1) divided by a tenth of maxSpeed, cut to an int.
                        // With maxSpeed 200, speed 121 gives 120 / 20 = 6 and style #60; speed 0
                        // gives -0.05, which truncates to 0 and style #0.
                        case 0:
                            text.append("<styleUrl>#0</styleUrl>");
                            break;
                        case 1:
                            text.append("<styleUrl>#10</styleUrl>");
                            break;
                        case 2:
                            text.append("<styleUrl>#20</styleUrl>");
                            break;
                        case 3:
                            text.append("<styleUrl>#30</styleUrl>");
                            break;
                        case 4:
                            text.append("<styleUrl>#40</styleUrl>");
                            break;
                        case 5:
                            text.append("<styleUrl>#50</styleUrl>");
                            break;
                        case 6:
                            text.append("<styleUrl>#60</styleUrl>");
                            break;
                        case 7:
                            text.append("<styleUrl>#70</styleUrl>");
                            break;
                        case 8:
                            text.append("<styleUrl>#80</styleUrl>");
                            break;
                        case 9:
                            text.append("<styleUrl>#90</styleUrl>");
                            break;
                        case 10:
                            text.append("<styleUrl>#100</styleUrl>");
                            break;
                        // Any band outside 0 to 10, such as a speed of 221 or more when maxSpeed
                        // is 200, uses the "nA" style.
                        default:
                            text.append("<styleUrl>#nA</styleUrl>");
                            break;
                    }
                    // KML coordinates are longitude first, then latitude; each placemark holds one
                    // two-point line segment.
                    text.append("<LineString><extrude>1</extrude><tessellate>1</tessellate><coordinates>");
                    text.append(this.longitudes[a] / 1e6);
                    text.append(",");
                    text.append(this.latitudes[a] / 1e6);
                    text.append(" ");
                    text.append(this.longitudes[a + 1] / 1e6);
                    text.append(",");
                    text.append(this.latitudes[a + 1] / 1e6);
                    text.append("</coordinates></LineString></Placemark>");
                    text.append("\n");
                    kml.append(text.toString());

                    if (a > 0 && chunk > 0 && a % chunk == 0)
                        publishProgress(new Integer[]{5});
                }

                // Path
                text.setLength(0);
                // Closes the Lines folder and opens a single placemark holding the whole track as
                // one line.
                text.append("</Folder><Placemark><name>Path</name><styleUrl>#Path</styleUrl><LineString><tessellate>1</tessellate><coordinates>");
                kml.append(text.toString());
                // Every sample is written, with altitude as a third value, separated by spaces.
                for(int a = 0; a < count; a++) {
                    text.setLength(0);
                    text.append(this.longitudes[a] / 1e6);
                    text.append(",");
                    text.append(this.latitudes[a] / 1e6);
                    text.append(",");
                    text.append(this.altitudes[a]);
                    text.append(" ");
                    kml.append(text.toString());
                }

                // Closes the Path placemark, the outer Track Info folder, the document and the kml
                // element.
                kml.append("</coordinates></LineString></Placemark></Folder></Document></kml>");
                kml.append("\n");
                kml.flush();
                publishProgress(new Integer[]{4});

                } finally {
                    kml.close();
                }
            }

            // Adding 100 pushes the bar to its end, since a ProgressBar limits progress to its
            // maximum.
            publishProgress(new Integer[]{100});
            details.clear();
            // Clearing IS_PENDING makes each created entry visible to other apps; this runs only
            // when every writer above has finished without an exception.
            details.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            if (output[0] != null)
                resolver.update(output[0].getUri(), details, null, null);
            if (output[1] != null)
                resolver.update(output[1].getUri(), details, null, null);
            if (output[2] != null)
                resolver.update(output[2].getUri(), details, null, null);
            return output;
        } catch (Exception ex) {
            // Any failure (missing key, read error, write error, out-of-range index) ends here,
            // and showResult shows the failure toast.
            return null;
        }
    }

    /**
     * Writes one point placemark for sample index into text and returns true, or returns false and
     * writes nothing when index is outside the arrays; callers append text only after a true
     * result.
     */
    private boolean appendPlacemark(StringBuilder text, String time, String sector, int index) {
        if (index < 0 || index >= this.longitudes.length)
            return false;

        text.append("<Placemark><name>");
        text.append(sector);
        text.append(" ");
        text.append(time);
        text.append("</name><description><![CDATA[<table width = 210>");
        text.append("<tr><td>");
        text.append(this.context.getString(ViewIds.timeLabel));
        text.append(":</td><td>");
        // Elapsed time from the first sample to this one, as h:mm:ss.
        text.append(formatElapsed(index));
        text.append("</td></tr>");
        text.append("<tr><td>");
        text.append(this.context.getString(ViewIds.distanceLabel));
        text.append(":</td><td>");
        // Distance is the sum of the steps before index, so the start placemark shows 0.
        text.append(BaseApplication.getVehicleProfile().distance.formatValue(cumulativeDistance(index)));
        text.append(" ");
        text.append(BaseApplication.getVehicleProfile().distance.getUnit(cumulativeDistance(index)));
        text.append("</td></tr>");
        text.append("<tr><td></td></tr>");
        text.append("<tr><td></td></tr>");
        text.append("</table>]]></description>");
        text.append("<LookAt><longitude>");
        text.append(this.longitudes[index] / 1e6);
        text.append("</longitude><latitude>");
        text.append(this.latitudes[index] / 1e6);
        text.append("</latitude>");
        text.append("<altitude>");
        text.append(this.altitudes[index]);
        text.append("</altitude><heading>0</heading>");
        text.append("<tilt>66</tilt><range>0.1</range></LookAt>");
        // Index 0 gets the start icon, the last sample the stop icon, and every other index the
        // track_n icon.
        text.append("<styleUrl>#").append(index == 0 ? "start" : index == this.longitudes.length - 1 ? "stop" : "track_n").append("</styleUrl><Point><coordinates>");
        text.append(this.longitudes[index] / 1e6);
        text.append(", ");
        text.append(this.latitudes[index] / 1e6);
        text.append("</coordinates></Point></Placemark>");
        text.append("\n");

        return true;
    }

    /**
     * Adds distanceSteps[0] through distanceSteps[index - 1]; index 0 gives 0, and each call walks
     * the array from the beginning.
     */
    private float cumulativeDistance(int index) {
        float dist = 0;
        for(int a = 0; a < index; a++) {
            dist += this.distanceSteps[a];
        }
        return dist;
    }

    /**
     * Whole seconds from the first sample to this one in h:mm:ss, for example 61500 ms gives
     * "0:01:01".
     */
    private String formatElapsed(int index) {
        long elapsed = (this.timestamps[index] - this.timestamps[0]) / 1000;
        return String.format("%d:%02d:%02d", elapsed / 3600, (elapsed % 3600) / 60, (elapsed % 60));
    }

    // Listeners
    private void shareFiles(DocumentEntry[] files, DialogInterface dialog, int which) {
        // Sends every non-null output through one multi-item share chooser.
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("text/plain");
        // The address list holds one empty string, so no recipient is filled in.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Track Data");
        ArrayList<Uri> uris = new ArrayList<>();
        // Each slot is checked separately, so a Downloads entry that could not be created is
        // simply left out of the share.
        DocumentEntry csv = files[0];
        if (csv != null) {
            uris.add(csv.getUri());
        }
        DocumentEntry racer = files[1];
        if (racer != null) {
            uris.add(racer.getUri());
        }
        DocumentEntry kml = files[2];
        if (kml != null) {
            uris.add(kml.getUri());
        }
        // Lets the receiving app read the content URIs passed in EXTRA_STREAM.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        this.context.startActivity(
                Intent.createChooser(
                        intent,
                        this.context.getString(ViewIds.shareChooserTitle)
                )
        );
    }

    /**
     * Cancelling only shows a toast and closes the dialog; the exported files stay in Downloads.
     */
    private void onShareCancelled(DialogInterface dialog, int which) {
        Toasts.showShortToast(this.context, this.context.getString(ViewIds.shareCancelledMessage));
        dialog.dismiss();
    }

    // Constants
    private static final NumberFormat integerFormat = NumberFormat.getIntegerInstance();
}
