/*
 * Exports one recorded track, passed in as a ContentValues row, from its binary .dat file into
 * three files in the track's folder. The first is a semicolon-separated CSV in the app's display
 * units, the second a comma-separated CSV in the RaceRender layout, and the third a KML file for
 * map viewers. onPreExecute shows a progress dialog on the UI thread. doInBackground then reads
 * every column of the .dat into the instance arrays, and each writer and the fillTag, getDistance
 * and getTime helpers read those arrays by point index. Output files that already exist are kept,
 * and onPostExecute gets the three files, or null on any failure, and offers to share them by
 * e-mail.
 */
package com.valdatia.trackdrive.tasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.Typo;
import com.valdatia.basic.dialog.CustomDialog;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.MarkerDBManager;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.interfaces.TrackDriveDBIdentifiers;
import com.valdatia.trackdrive.track.max.Maxima;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.security.InvalidParameterException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles one track per execute call: the ContentValues parameter is read in the background,
 * progress arrives as increments to a bar whose maximum is 100, and the result is the three output
 * files. The column arrays below are filled by doInBackground and stay on the instance, so the
 * helper methods only work after reading has finished.
 */
public class ExportTask extends AsyncTask<ContentValues, Integer, File[]> implements TrackDriveDBIdentifiers
// array[0]="filename.csv"
// array[1]="RaceRender.csv"
// array[2]="filename.kml"
// return null bei Speicherfehler
{
    /**
     * Integer format used only for the display CSV's bearing column, so a heading such as 123.6 is
     * written rounded to a whole number.
     */
    private static final NumberFormat nf = NumberFormat.getIntegerInstance();
    /**
     * Line separator for all three outputs, written as a bare LF.
     */
    private static final String linefeed = "\n";
    private static final String semicolon = ";";
    private static final String comma = ",";

    /**
     * Used on the UI thread for both dialogs and the share chooser, and on the worker thread only
     * to look up strings.
     */
    Context context;
    /**
     * Created in onPreExecute and dismissed in onPostExecute; onProgressUpdate adds to it, so it
     * must exist before the first publishProgress call.
     */
    private ProgressDialog dialog;

    // wird befüllt aus der Datei .dat
    int[] lat, lon;                                                  // Länge und Breite
    /**
     * The byte and short columns hold the raw integer values from the .dat; conversion to display
     * units happens only when the display CSV is written.
     */
    byte[] throttle, gang;                                           // Gas, Gang
    short[] drehzahl, leistung, drehmoment;                 // Drehzahl und berechnete Leistung und Drehmoment
    float[] distances, altitude, speed, g_quer, g_langs,
            verbrauch_lph, verbrauch_lkm;       // errechnete fahrzeuspezifische Werte (Beschleunigungen, Verbräuche)
    /**
     * Epoch milliseconds per point. The RaceRender time column and getTime both measure from
     * timeStamp[0].
     */
    long[]  timeStamp;                                               // Zeit seit 1970

    // fahrzeugspezifische Konstanten
    CarObject cob;

    /**
     * Only stores the context; all arrays stay null until doInBackground reads the track.
     */
    public ExportTask(Context ctx)
    {
        this.context = ctx;
    }

    @Override
    protected void onPreExecute()
    {
        // The bar runs from 0 to 100, and every step reported later is an increment. The dialog
        // cannot be cancelled, so the user waits until onPostExecute dismisses it.
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_style));
        dialog.setTitle(context.getString(R.string.TD_export_header));
        dialog.setMessage(context.getString(R.string.TD_export_message));
        dialog.setProgress(0);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // The text size is set after show(), because the dialog's message view is only found once
        // the dialog has built its layout.
        Typo.setTextSize(dialog.findViewById(android.R.id.message), 1f/20f);
    }

    // in params sind die Informationen zur Strecke, die folgenden Dateien im Verzeichnis getExternalStorageDirectory() . Disk.getDir():
    @Override
    protected File[] doInBackground(ContentValues... params)
    {
        // Any exception, including those rethrown by the three writers, ends in the catch at the
        // bottom, which logs it and returns null so that onPostExecute shows the error toast.
        try
        {
            // Index 0 is the display CSV, 1 the RaceRender CSV and 2 the KML. The paths are fixed
            // before anything is read so that an existing set can be returned at once.
            File[] returnfiles = new File[3];
            // Only the first ContentValues is used. It must hold filename, filelength, timestamp
            // and trackfin, and speedMax for the KML part.
            ContentValues trackCV = params[0];

            // The track name is both the name of its subfolder and the base name of every file in
            // it.
            String filename = trackCV.getAsString("filename");

            // TD-Dir im externen Speicherverzeichnis
            boolean schreiben_auf_sdcard = Prefs.Globals.SDCard.get();

            String td_verzeichnis;
            // The SD card path is used only when the preference asks for it and a card is present;
            // otherwise primary external storage is the base.
            if (schreiben_auf_sdcard && Disk.isSDCard())
            {
                td_verzeichnis = Disk.getSDCardPath() + Disk.getDir();
            }
            else
                td_verzeichnis = Environment.getExternalStorageDirectory()+Disk.getDir();

            // With base directory D and track name F, all files live in D + F + separator, so
            // F.dat, F.csv, RaceRender.csv and F.kml sit side by side.
            String folder = td_verzeichnis + filename + File.separator;

            returnfiles[0] = new File(folder, filename + ".csv");
            returnfiles[1] = new File(folder, "RaceRender.csv");
            returnfiles[2] = new File(folder, filename + ".kml");

            // When all three files exist, nothing is read and no progress is reported, so the
            // dialog goes straight from 0 to dismissed. When only some exist, the data is still
            // read and only the missing files are written below.
            if (returnfiles[0].exists() && returnfiles[1].exists() && returnfiles[2].exists()) // wenn schon existiert, dann überspringe alles
                return returnfiles;

            // Zeichenkette befüllen
            StringBuilder sb = new StringBuilder(1024); // Bufferlänge


            DataInputStream dis;
            int datapoints;
            long trackID;
            SimpleDateFormat sdf;

            // count ermittel, also Anzahl Positionen
            datapoints = trackCV.getAsInteger("filelength");
            // filelength is the point count that sizes every array and bounds every read loop.
            // timestamp identifies the track for the maxima lookup in the KML part.
            trackID = trackCV.getAsLong("timestamp");

            // The car object is looked up from trackfin and is only used by the gear computation
            // after reading.
            cob = DDApp.getCDS().getCarObj(trackCV.getAsString("trackfin"));

            // .dat-Datei vorhanden?
            File input = new File(folder, filename + ".dat");
            // If the .dat is not in the chosen folder, the SD card folder is tried when a card
            // exists. Only the input path switches there; the output files keep the folder picked
            // above. Without a card an exception is thrown and the export ends with null.
            if (!input.exists())
            {
                if (Disk.isSDCard())
                {
                    folder = Disk.getSDCardPath() + Disk.getDir() + filename + File.separator;
                    input = new File(folder, filename + ".dat");
                    // If the file is missing in both places, null is returned directly, and
                    // onPostExecute shows the error toast.
                    if (!input.exists()) return null;
                }
                else
                {
                    throw new InvalidParameterException("ExportTask wurde gestartet mit File auf SD aber ohne SDmount");
                }
            }

            // DataInputStream reads big-endian primitives, so the .dat must match the column
            // layout consumed by the read loops below.
            dis = new DataInputStream(new BufferedInputStream(new FileInputStream(input), 4096));

            // Vorinitialisation
            Date date = new Date();
            // Format for the display CSV's timestamp column, with milliseconds after a colon; the
            // time part reads 12:00:00:002 for two milliseconds past noon.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

            // Vorinitialisation Arrays
            lat = new int[datapoints];
            lon = new int[datapoints];
            // wpStatus and bearing are locals. wpStatus must still be read so that the following
            // columns start at the right offset, and bearing feeds the two CSV writers and nothing
            // else.
            int[] wpStatus = new int[datapoints];
            throttle = new byte[datapoints];
            gang = new byte[datapoints];
            drehzahl = new short[datapoints];
            leistung = new short[datapoints];
            drehmoment = new short[datapoints];
            float[] bearing = new float[datapoints];
            distances = new float[datapoints];
            altitude = new float[datapoints];
            speed = new float[datapoints];
            g_quer = new float[datapoints];
            g_langs = new float[datapoints];
            verbrauch_lph = new float[datapoints];
            verbrauch_lkm = new float[datapoints];
            timeStamp = new long[datapoints];

            // entpacke komplette dat nach Array
            try
            {
            // The file starts with datapoints interleaved lat/lon int pairs, then holds each
            // further field as one block of datapoints values, in the order below. One point takes
            // 12 bytes of ints, 2 bytes, 6 bytes of shorts, 32 bytes of floats and 8 bytes of
            // long, 60 in all, so 1000 points need 60000 bytes. Reading out of this order shifts
            // every later column. Reading reports 4 here, 1 after each of fifteen blocks and 1
            // after closing, 20 steps in total.
            publishProgress(4);
            for (int i = 0; i < datapoints; i++)
            {
                lat[i] = dis.readInt();
                lon[i] = dis.readInt();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                wpStatus[i] = dis.readInt();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                throttle[i] = dis.readByte();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                gang[i] = dis.readByte();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                drehzahl[i] = dis.readShort();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                leistung[i] = dis.readShort();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                drehmoment[i] = dis.readShort();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                bearing[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                distances[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                altitude[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                speed[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                g_quer[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                g_langs[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                verbrauch_lph[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                verbrauch_lkm[i] = dis.readFloat();
            }
            publishProgress(1);
            for (int i = 0; i < datapoints; i++)
            {
                timeStamp[i] = dis.readLong();
            }

            }
            finally
            {
                // Closed in finally so that a short file, where a read throws EOFException, still
                // releases the stream before the outer catch returns null.
                dis.close(); // Datei zu
            }
            // The last reading step is reported once the stream is closed. The gear logic that
            // follows gets speed, rpm and gang together with the car object. It runs before any
            // writer, so whatever it leaves in these arrays is what all three exports contain.
            publishProgress(1);

            // Berechnung von Gängen
             GangLogik.ermittleGaenge(speed, drehzahl, gang, datapoints, cob);

            BufferedWriter bw;
            int achtel;
            int i;

            // Display CSV: semicolon-separated, converted to the units chosen in the app, with
            // decimal commas.
            if (!returnfiles[0].exists()) // CSV schreiben, wenn nicht existent
            {
                // FileWriter uses the platform default charset, UTF-8 on Android, so the degree
                // signs and unit names in the header are written as UTF-8 through a
                // 128000-character buffer.
                bw = new BufferedWriter(new FileWriter(returnfiles[0]), 128000);
                try
                {
                // U+FEFF written first becomes the UTF-8 byte order mark, which lets spreadsheet
                // programs recognise the encoding.
                bw.write(0xFEFF); // Byte Order Mark

                sb.setLength(0);
                // The header has fourteen columns in the same order as each data row, each named
                // label(unit) from the app's unit settings. Unlike the data rows, it ends with a
                // trailing semicolon.
                sb.append("Timestamp").append(semicolon)
                        .append("Latitude(\u00b0)").append(semicolon) // Unicodezeichen für Grad "°" oder \u00b0
                        .append("Longitude(\u00b0)").append(semicolon)
                        .append(DDApp.units().hoehe.getBezeichnung()).append("(").append(DDApp.units().hoehe.getEinheit()).append(")").append(semicolon)
                        .append(context.getString(R.string.unit_Richtung_Bezeichnung)).append("(").append(context.getString(R.string.unit_Richtung_Einheit)).append(")").append(semicolon)
                        .append(DDApp.units().speed.getBezeichnung()).append("(").append(DDApp.units().speed.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().drehzahl.getBezeichnung()).append("(").append(DDApp.units().drehzahl.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().throttle.getBezeichnung()).append("(").append(DDApp.units().throttle.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().gang.getBezeichnung()).append("(").append(DDApp.units().gang.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().g_langs.getBezeichnung_allg()).append("(").append(DDApp.units().g_langs.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().g_quer.getBezeichnung()).append("(").append(DDApp.units().g_quer.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().leistung.getBezeichnung()).append("(").append(DDApp.units().leistung.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().drehmo.getBezeichnung()).append("(").append(DDApp.units().drehmo.getEinheit()).append(")").append(semicolon)
                        .append(DDApp.units().verbrauch.getBezeichnung()).append("(").append(DDApp.units().verbrauch.getEinheit()).append(")").append(semicolon);

                // The header skips the dot-to-comma replacement applied to the data rows, so any
                // dot in a unit name stays as it is.
                bw.append(sb.toString());
                bw.append(linefeed);
                bw.flush();

                // Progress is reported whenever i is a positive multiple of achtel. With 81
                // points, achtel is 10, and i = 10, 20 … 80 give eight reports of 3, 24 steps.
                // With fewer than 9 points, achtel is 0 and nothing is reported; 10 points give
                // achtel 1 and nine reports.
                achtel = (datapoints - 1) / 8;
                // CSV Zeile für Zeile (datapoint für datapoint) schreiben
                for (i = 0; i < datapoints; i++)
                {
                    // date is reused for every row instead of creating a Date per point.
                    date.setTime(timeStamp[i]);
                    sb.setLength(0);

                    // Coordinates are stored as degrees times one million, so 48123456 becomes
                    // 48.123456 here.
                    sb.append(sdf.format(date)).append(semicolon)
                            .append(lat[i] / 1000000.0).append(semicolon)
                            .append(lon[i] / 1000000.0).append(semicolon)
                            .append(DDApp.units().hoehe.getWert(altitude[i])).append(semicolon)
                            .append(nf.format(bearing[i])).append(semicolon)
                            .append(DDApp.units().speed.getWert(speed[i])).append(semicolon)
                            .append(DDApp.units().drehzahl.getWert(drehzahl[i])).append(semicolon)
                            .append(DDApp.units().throttle.getWert(throttle[i])).append(semicolon)
                            .append(DDApp.units().gang.getWert(gang[i])).append(semicolon);
                    if (g_langs[i] < 0) sb.append("-");
                    sb.append(DDApp.units().g_langs.getWert(g_langs[i])).append(semicolon)
                            .append(DDApp.units().g_quer.getWert(g_quer[i])).append(semicolon)
                            .append(DDApp.units().leistung.getWert(leistung[i])).append(semicolon)
                            .append(DDApp.units().drehmo.getWert(drehmoment[i])).append(semicolon)
                            .append(DDApp.units().verbrauch.getWertTD(verbrauch_lkm[i], verbrauch_lph[i])).append(linefeed);

                    // Every dot in the row becomes a comma, so 48.123456 turns into 48,123456.
                    // Because fields are split by semicolons, this adds no columns, and the
                    // timestamp contains no dots. The minus sign added for negative longitudinal
                    // values stays in front of the converted number.
                    bw.append(sb.toString().replace(".", ","));

                    // 8x Fortschritt updaten
                    if (achtel > 0 && i > 0 && i % achtel == 0) publishProgress(3); // 8-mal den Fortschritt (=3) melden
                }
                bw.flush();
                bw.close();
                }
                catch (Exception e)
                {
                    // A partly written file is deleted before rethrowing; otherwise the exists()
                    // check would take it as finished on the next export and keep it.
                    returnfiles[0].delete();
                    bw.close();
                    throw e;
                }
            }

            // RaceRender CSV: quoted header names declaring metric units, followed by the stored
            // values written without the app's unit conversion.
            if (!returnfiles[1].exists()) // RR schreiben, wenn nicht existent
            {
                bw = new BufferedWriter(new FileWriter(returnfiles[1]), 128000);
                try
                {

                sb.setLength(0);

                sb.append("\"Time\"").append(comma).append("\"Latitude\"").append(comma).append("\"Longitude\"").append(comma)
                        .append("\"Altitude (m)\"").append(comma).append("\"Heading\"").append(comma)
                        .append("\"GPS_Update\"").append(comma)
                        .append("\"KPH\"").append(comma)
                        .append("\"X\"").append(comma)
                        .append("\"Y\"").append(comma)
                        .append("\"RPM\"").append(comma)
                        .append("\"Gear\"").append(comma)
                        .append("\"Power (kW)\"").append(comma)
                        .append("\"Torque (Nm)\"").append(comma)
                        .append("\"Fuel (l/100km)\"").append(comma)
                        .append("\"Fuel (l/h)\"").append(comma)
                        .append("\"Distance (m)\"").append(comma)
                        .append("\"Throttle\"").append(linefeed);
                bw.append(sb.toString());
                bw.flush();
                // Running total, so the Distance column at row i is the sum of distances[0]
                // through distances[i], cut to whole metres by the int cast.
                float distance = 0;
                // Same eighth-based reporting as the display CSV, but each report adds 2, so eight
                // reports give 16 steps.
                achtel = (datapoints - 1) / 8;
                for (i = 0; i < datapoints; i++)
                {
                    sb.setLength(0);
                    distance += distances[i];

                    // Time is seconds since the first point as a float, so a timestamp 1500 ms
                    // after timeStamp[0] gives 1.5. Dividing the two acceleration columns by
                    // 9.80665, standard gravity, turns m/s² into multiples of g.
                    sb.append((timeStamp[i] - timeStamp[0]) / 1000f).append(comma)
                            .append(((double) lat[i]) / 1000000.0).append(comma)
                            .append(((double) lon[i]) / 1000000.0).append(comma)
                            .append(altitude[i]).append(comma)
                            .append(bearing[i] + 180).append(comma) // RR erwartet andere Referenz für bearing
                            .append("1").append(comma)                // GPS_Update
                            .append(speed[i]).append(comma)
                            .append(g_langs[i] / 9.80665f).append(comma)
                            .append(g_quer[i] / 9.80665f).append(comma)
                            .append(drehzahl[i]).append(comma)
                            .append(gang[i]).append(comma)
                            .append(leistung[i]).append(comma)
                            .append(drehmoment[i]).append(comma)
                            .append(verbrauch_lkm[i]).append(comma)
                            .append(verbrauch_lph[i]).append(comma)
                            .append((int) distance).append(comma)
                            .append(throttle[i]).append(linefeed);

                    bw.append(sb.toString());

                    // 8x Fortschritt melden
                    if (achtel > 0 && i > 0 && i % achtel == 0) publishProgress(2); // 8-mal den Fortschritt (=2) melden
                }
                bw.flush();
                bw.close();
                }
                catch (Exception e)
                {
                    // Same cleanup as for the display CSV, so only completely written files
                    // survive.
                    returnfiles[1].delete();
                    bw.close();
                    throw e;
                }
            }

            // KML: line and icon styles, then track info, then start, maxima and stop markers, one
            // coloured segment per pair of neighbouring points, and finally one Path line over the
            // whole track.
            if (!returnfiles[2].exists()) // KML schreiben, wenn nicht existent
            {
                bw = new BufferedWriter(new FileWriter(returnfiles[2]), 128000);
                try
                {

                // sdf_gpx names each segment Placemark with its start time, sdf_info labels the
                // start and stop markers, sdf_span fills the TimeSpan, and sdf_time_only fills the
                // start and stop rows of the info table.
                SimpleDateFormat sdf_gpx = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'"); // für KML
                SimpleDateFormat sdf_info = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); // Infofile
                SimpleDateFormat sdf_span = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss"); // KML TimeSpan
                SimpleDateFormat sdf_time_only = new SimpleDateFormat("HH:mm:ss");
                Date date_gpx = new Date();

                long timeStart = timeStamp[0];
                // The arrays are sized by datapoints, so the last element is the stop time.
                long timeStop = timeStamp[timeStamp.length - 1];
                // Duration in whole seconds, formatted as h:mm:ss; 3725 seconds gives 1:02:05.
                long trackLength = (timeStop - timeStart) / 1000;
                String zeitDauer = String.format("%d:%02d:%02d", trackLength / 3600, (trackLength % 3600) / 60, (trackLength % 60));

                // Index of the last point, used for the stop marker and for the total distance.
                int dpLength = datapoints - 1;

                // The KML part reports 4 here, 1 after the styles, 1 after the info, 1 after the
                // start marker, 8 after the maxima, 5 per quarter report of the segments and 4 at
                // the end. That makes 39 steps when four quarter reports occur.
                publishProgress(4); // Fortschritt updaten

                // speedMax from the track row scales the speed classes of the segments below.
                float maxSpeed = trackCV.getAsFloat("speedMax");

                sb.setLength(0);

                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); // indicate UTF-8 encoding
                bw.append(sb.toString());
                bw.append(linefeed);
                bw.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" >"); // KML 2.2, erweitert um Nonstandard Extensions
                bw.append("<Document>");
                bw.append(linefeed);
                // The document is named after the track. The thirteen line styles that follow are
                // ids 0 to 100 in steps of 10, which are the speed classes picked per segment in
                // the Lines folder, plus nA for speeds outside those classes and Path for the
                // whole-track line.
                bw.append("<name>").append(filename).append("</name>");
                bw.append(linefeed);

                // Farben und Breite der Linien
                bw.append("<Style id=\"100\"><LineStyle><color>ff0000ff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"90\"><LineStyle><color>ff0059ff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"80\"><LineStyle><color>ff0048ff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"70\"><LineStyle><color>ff0088ff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"60\"><LineStyle><color>ff00bfff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"50\"><LineStyle><color>ff00eaff</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"40\"><LineStyle><color>ff00fff2</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"30\"><LineStyle><color>ff00ffa2</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"20\"><LineStyle><color>ff00ff09</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"10\"><LineStyle><color>ff03ab09</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"0\"><LineStyle><color>ff027d07</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"nA\"><LineStyle><color>ffe6e6e6</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"Path\"><LineStyle><color>44f0f0f0</color><width>10</width></LineStyle></Style>");
                bw.append(linefeed);

                // Icons für Wegpunkttypen 0,1,2 festlegen: 0 - Trackpunkt, 1 - Start, 2 - Stop
                bw.append("<Style id=\"track_n\"><IconStyle><Icon>"); // tn nur als Id, bedeutet Trackpunkt
                // Three icon styles follow. fillTag picks start or stop by the marker's label and
                // track_n for every other marker.
                bw.append("<href>http://maps.google.com/mapfiles/kml/paddle/ylw-circle.png</href>");
                bw.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"start\"><IconStyle><Icon>");
                bw.append("<href>http://maps.google.com/mapfiles/kml/paddle/go.png</href>");
                bw.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                bw.append(linefeed);
                bw.append("<Style id=\"stop\"><IconStyle><Icon>");
                bw.append("<href>http://maps.google.com/mapfiles/kml/paddle/stop.png</href>");
                bw.append("</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" yunits=\"fraction\"/></IconStyle></Style>");
                bw.append(linefeed);

                bw.flush();
                publishProgress(1); // Fortschritt updaten

                // Start Folder 1
                // Infos wie Fahrzeug, Start, Stop, Dauer, Streckenlaenge
                String fahrzeug = context.getString(R.string.tx_Fahrzeug);
                // The car name is the part of the track name after its first opening parenthesis,
                // with every closing parenthesis removed, so run(Car A) gives Car A. A name
                // without a parenthesis gives an empty cell.
                String[] splits = filename.split("\\(", 2);
                String carname;
                if (splits.length > 1)
                {
                    carname = splits[1].replace(")", "");
                }
                else
                    carname = "";

                // This folder is not closed here. The Points and Lines folders below nest inside
                // it, and the first closing tag written after the Path placemark at the end closes
                // it.
                bw.append("<Folder><name>Track Info</name><open>1</open>")
                        .append("<description><![CDATA[<table width = 250>")
                        .append("<tr><td>").append(fahrzeug).append(":</td><td>").append(carname).append("</td></tr>");


                date_gpx.setTime(timeStart);
                bw.append("<tr><td>").append(context.getString(R.string.td_export_start)).append(":</td><td>").append(sdf_time_only.format(date_gpx)).append("</td></tr>");
                date_gpx.setTime(timeStop);
                bw.append("<tr><td>").append(context.getString(R.string.td_export_stop)).append(":</td><td>").append(sdf_time_only.format(date_gpx)).append("</td></tr>");
                bw.append("<tr><td>").append(context.getString(R.string.zeit)).append(":</td><td>").append(zeitDauer).append("</td></tr>");
                // The total distance sums distances up to, but not including, the last point.
                // getDistance runs twice, once for the value and once for the unit.
                bw.append("<tr><td>").append(context.getString(R.string.unit_Strecke_Bezeichnung)).append(":</td><td>")
                        .append(DDApp.units().strecke.getWertNormal(getDistance(dpLength))).append(DDApp.units().strecke.getEinheitNormal(getDistance(dpLength)))
                        .append("</td></tr>");

                bw.append("</table>]]></description>");
                date_gpx.setTime(timeStart);
                // The TimeSpan covers the first to the last timestamp, so viewers with a time
                // slider can place the whole track in time.
                bw.append("<TimeSpan><begin>").append(sdf_span.format(date_gpx)).append("</begin>");
                date_gpx.setTime(timeStop);
                bw.append("<end>").append(sdf_span.format(date_gpx)).append("</end></TimeSpan>")
                        .append(linefeed);
                bw.flush();

                // Ende Folder 1
                publishProgress(1); // Fortschritt updaten

                // Start Folder 2: Marker der Strecke
                // Punkt für den Start und das Ziel der Fahrt mit ausführlichen Infos
                // Punkte für die Maxima der Strecke
                bw.append("<Folder><name>Points</name><open>1</open>");
                bw.flush();

                date_gpx.setTime(timeStart);
                sb.setLength(0);
                // Start marker at index 0, labelled with the localized start string so that
                // fillTag gives it the start icon.
                fillTag(sb, sdf_info.format(date_gpx),context.getString(R.string.td_export_start), 0);
                bw.append(sb.toString());
                bw.flush();

                publishProgress(1); // Fortschritt updaten
                // Marker

                ArrayList<Maxima> maximas = MarkerDBManager.getMaximaForTrack(trackID);
                String tag;
                for (Maxima m : maximas)
                {
                    sb.setLength(0);
                    tag = m.getWertForMarker() + " " + m.getEinheitPure();
                    if (fillTag(sb, tag, m.getBezeichnung(), m.getCalcecPos(timeStart)))
                    {
                        bw.append(sb.toString());
                        bw.flush();
                    }
                }

                publishProgress(8); // Fortschritt updaten
                date_gpx.setTime(timeStop);
                sb.setLength(0);
                // Stop marker at the last index; the localized stop label selects the stop icon.
                fillTag(sb, sdf_info.format(date_gpx),context.getString(R.string.td_export_stop), dpLength);
                bw.append(sb.toString());
                bw.flush();

                // Ende Folder 2
                bw.append("</Folder>")
                        .append(linefeed);
                bw.flush();

                bw.append("<Folder><name>Lines</name>");
                bw.append(linefeed);
                //Start Lines
                int viertel = (datapoints - 2) / 4;
                // One Placemark per pair of neighbouring points, so n points give n - 1 two-point
                // lines. viertel = (n - 2) / 4 spaces the progress reports of 5; 102 points give
                // viertel 25 and reports at i = 25, 50, 75 and 100.
                for (i = 0; i < datapoints - 1; i++)
                {
                    sb.setLength(0);
                    date_gpx.setTime(timeStamp[i]);
                    sb.append("<Placemark><name>").append(sdf_gpx.format(date_gpx)).append("</name>");
                    // Speedstyle holen
                    int speedSkala = (int) ((speed[i] - 1.0f) / (0.1f * maxSpeed));
                    // The class is (speed − 1) / (maxSpeed / 10), cut toward zero. With maxSpeed
                    // 200, speed 101 gives 5 and style #50. Speed 0 gives -0.05, which casts to 0
                    // and style #0. Speed 221 gives 11, which falls to #nA.
                    switch (speedSkala)
                    {
                        case 0:sb.append("<styleUrl>#0</styleUrl>");break;
                        case 1:sb.append("<styleUrl>#10</styleUrl>");break;
                        case 2:sb.append("<styleUrl>#20</styleUrl>");break;
                        case 3:sb.append("<styleUrl>#30</styleUrl>");break;
                        case 4:sb.append("<styleUrl>#40</styleUrl>");break;
                        case 5:sb.append("<styleUrl>#50</styleUrl>");break;
                        case 6:sb.append("<styleUrl>#60</styleUrl>");break;
                        case 7:sb.append("<styleUrl>#70</styleUrl>");break;
                        case 8:sb.append("<styleUrl>#80</styleUrl>");break;
                        case 9:sb.append("<styleUrl>#90</styleUrl>");break;
                        case 10:sb.append("<styleUrl>#100</styleUrl>");break;
                        default:sb.append("<styleUrl>#nA</styleUrl>");break;
                    }

                    // KML coordinates put longitude first. Each segment runs from point i to point
                    // i + 1, which is why the loop stops one short of the end.
                    sb.append("<LineString><extrude>1</extrude><tessellate>1</tessellate><coordinates>")
                            .append(lon[i] / 1000000.0).append(",").append(lat[i] / 1000000.0).append(" ")
                            .append(lon[i + 1] / 1000000.0).append(",").append(lat[i + 1] / 1000000.0)
                            .append("</coordinates></LineString></Placemark>").append(linefeed);

                    bw.append(sb.toString());
                    if (viertel > 0 && i > 0 && i % viertel == 0) publishProgress(5); // Fortschritt updaten
                }
                sb.setLength(0);

                // Closes the Lines folder; the Path placemark that follows still sits inside the
                // open Track Info folder.
                bw.append("</Folder>");
                sb.append("<Placemark><name>").append("Path")
                        .append("</name>").append("<styleUrl>#").append("Path").append("</styleUrl>")
                        .append(("<LineString><tessellate>1</tessellate><coordinates>"));

                bw.append(sb.toString());

                // All points go into one LineString as lon,lat,altitude triples separated by
                // spaces.
                for (i = 0; i < datapoints; i++)
                {
                    sb.setLength(0);
                    sb.append(((double) lon[i]) / 1000000.0).append(",").append(((double) lat[i]) / 1000000.0).append(",")
                            .append(altitude[i]).append(" ");
                    bw.append(sb.toString());
                }
                bw.append("</coordinates></LineString></Placemark></Folder></Document></kml>");
                bw.append(linefeed);
                bw.flush();
                publishProgress(4); // Fortschritt (=4) melden

                bw.close();
                }
                catch (Exception e)
                {
                    returnfiles[2].delete();
                    bw.close();
                    throw e;
                }
            }
            // Adds the full range of 100, so the bar ends full even when steps were skipped for
            // files that already existed.
            publishProgress(100); // Fortschritt (= 100) melden
            return returnfiles;
        } catch (Exception e)
        {
            // Logged under the tag test with an empty message; the stack trace is the only record
            // of what failed.
            Log.e("test", "", e);
        }
        return null;
    }


    @Override
    protected void onPostExecute(final File[] files)
    {
        // Runs on the UI thread; the progress dialog is closed in both outcomes.
        dialog.dismiss();
        if (files != null)
        {
            // The left button shares the files and the right one only shows a confirmation toast;
            // both close the dialog.
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder.setTitle(context.getString(R.string.TD_export_email_dialog_header))
                    .setMessage(context.getString(R.string.TD_export_email_dialog_message))
                    .setButtonLeft(context.getString(R.string.ja), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();

                            // ACTION_SEND_MULTIPLE carries all files as file URIs in EXTRA_STREAM,
                            // and null entries are left out of that list.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            emailIntent.setType("text/plain");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Track Data");

                            ArrayList<Uri> arrayUri = new ArrayList<Uri>();
                            if (files[0] != null) arrayUri.add(Uri.fromFile(files[0]));
                            if (files[1] != null) arrayUri.add(Uri.fromFile(files[1]));
                            if (files[2] != null) arrayUri.add(Uri.fromFile(files[2]));

                            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayUri);
                            // The chooser lets the user pick the app that sends the files, titled
                            // from resources.
                            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.TD_export_email_auswahl)));
                        }
                    })
                    .setButtonRight(context.getString(R.string.nein), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            DDToast.smallT(context, context.getString(R.string.TD_export_toast));
                            dialog.dismiss();
                        }
                    });
            customBuilder.create().show();
        } else
            DDToast.smallT(context, context.getString(R.string.TD_export_toasterror));
    }

    // Fortschritt melden
    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // Each published value is an increment added to the bar, not an absolute position; only
        // the first value of each call is used.
        dialog.incrementProgressBy(values[0]);
    }

    // gibt true zurueck, wenn index in Bounds und Tag auch geschrieben werden konnte
    private boolean fillTag(StringBuilder sb, String title, String titlevalue, int index)
    {
        // index comes from the start, the stop or a maximum's computed position. Anything outside
        // the coordinate arrays leaves sb untouched and returns false, so the caller skips the
        // marker.
        if (index < 0 || index >= lon.length)
        {
            return false;
        }
        // The name reads label, then value; for the start marker, that is the start label followed
        // by its formatted date and time.
        sb.append("<Placemark><name>")
                .append(titlevalue).append(" ").append(title)
                .append("</name><description><![CDATA[<table width = 210>");

        // Zeit
        sb.append("<tr><td>").append(context.getString(R.string.zeit)).append(":</td><td>").append(getTime(index)).append("</td></tr>");
        // Distanz
        sb.append("<tr><td>").append(context.getString(R.string.unit_Strecke_Bezeichnung)).append(":</td><td>").append(DDApp.units().strecke.getWertNormal(getDistance(index)))
                .append(" ").append(DDApp.units().strecke.getEinheitNormal(getDistance(index))).append("</td></tr>");
        // V leer
        sb.append("<tr><td></td></tr>");
        sb.append("<tr><td></td></tr></table>]]></description>");


        // LookAt centres the view on the marker's point with fixed heading, tilt and range for
        // viewers that fly to it.
        sb.append("<LookAt><longitude>").append(lon[index] / 1000000.0).append("</longitude><latitude>").append(lat[index] / 1000000.0).append("</latitude>")
                .append("<altitude>").append(altitude[index]).append("</altitude><heading>0</heading>")
                .append("<tilt>66</tilt><range>0.1</range></LookAt>");
        // The style is chosen by comparing the label with the localized start and stop strings; a
        // maximum whose label matches neither gets track_n.
        String style = titlevalue.equals(context.getString(R.string.td_export_start)) ? "start"
                : titlevalue.equals(context.getString(R.string.td_export_stop)) ? "stop" : "track_n";
        sb.append("<styleUrl>#").append(style).append("</styleUrl>");
        // The point uses longitude before latitude, from the same millionths-of-degree values.
        sb.append("<Point><coordinates>").append(lon[index] / 1000000.0).append(", ").append(lat[index] / 1000000.0).append("</coordinates></Point></Placemark>");
        sb.append(linefeed);
        return true;
    }

    // summiert die Strecke bis zum index-Punkt
    private float getDistance(int index)
    {
        // Sums distances[0] through distances[index - 1], so index 0 gives 0 and the entry at
        // index itself is left out. Every call loops from the start.
        float weg = 0;
        for (int i = 0; i < index; i++)
        {
            weg += distances[i];
        }
        return weg;
    }

    // Differenz zwischen aktuellem Timestamp und Startzeit der Strecke ausgeben
    private String getTime(int index)
    {
        // Elapsed time from the first point as h:mm:ss, so 65000 ms gives 0:01:05. Hours are not
        // wrapped, so a 26-hour track reads 26:00:00.
        long tSt = timeStamp[0];
        long tSp = timeStamp[index];
        long trackLength = (tSp - tSt) / 1000;
        return String.format("%d:%02d:%02d", trackLength / 3600, (trackLength % 3600) / 60, (trackLength % 60));
    }
}
