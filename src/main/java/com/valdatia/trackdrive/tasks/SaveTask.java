/*
 * Saves a recorded track in the background. onPreExecute refuses tracks with fewer than 5 draw
 * points and otherwise shows a horizontal progress dialog. doInBackground then creates the track
 * directory, renders a PNG preview of the route, stores the markers, writes every per-point array
 * to a binary .dat file in a fixed order, inserts one row of summary statistics into the database,
 * and moves an existing video into the track directory. Each stage adds 5 to the progress bar.
 * onPostExecute reports failure or resets the archive position, dismisses the dialog and calls
 * finishTD, so the context must be a TrackDrive activity.
 */
package com.valdatia.trackdrive.tasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;
import com.valdatia.basic.DDToast;
import com.valdatia.basic.Typo;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.MarkerDBManager;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TDDatabase;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.TrackDriveDBIdentifiers;
import com.valdatia.trackdrive.track.Track;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveTask extends AsyncTask<Void, Integer, Boolean> implements TrackDriveDBIdentifiers{

	private final Context context;
	private final String filename;
	private ProgressDialog dialog;
	private IMapInfo mapView;
	// pfad zum track-drive-verzeichnis
	private final String td_verzeichnis;
	// pfad zum aktuellen verzeichnis
	private final String verzeichnis;

	private TDDatabase trackDriveDBHelper;
	// mit diesem Objekt wird auf die Trackdaten zugegriffen
	private final Track trackref;

	/**
	 * The root directory is the SD card path when the SDCard preference is set and a card is
	 * present, otherwise external storage; both get Disk.getDir() appended. All output files then
	 * go into a subdirectory named after the track file.
	 */
	public SaveTask(Context cont, String fileName, Track track, IMapInfo mapView) {
		trackref = track;
		context = cont;
		filename = fileName;
		trackDriveDBHelper = new TDDatabase();
		this.mapView = mapView;

		boolean schreiben_auf_sdcard = Prefs.Globals.SDCard.get();
		if (schreiben_auf_sdcard && Disk.isSDCard()) {
			td_verzeichnis = Disk.getSDCardPath() + Disk.getDir();
		} else
			td_verzeichnis = Environment.getExternalStorageDirectory() + Disk.getDir();

		verzeichnis = td_verzeichnis + filename + File.separator;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Each call adds values[0] to the bar; every publishProgress in this class passes 5.
		dialog.incrementProgressBy(values[0]);
	}

	@Override
	protected void onPreExecute() {
		// cancel(true) here keeps doInBackground from running, and AsyncTask then skips
		// onPostExecute, so the dialog is never created and finishTD is not called. The 5-point
		// minimum also guarantees that the smoothing below can copy indices 0, 1, n-2 and n-1.
		if (trackref.getDrawSize() < 5) {
			cancel(true);
			DDToast.smallT(context, context.getString(R.string.TD_speichern_zu_wenig_pkt));
		} else {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.dialog_speichern_message));
			dialog.setTitle(context.getString(R.string.speichern));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_style));
			dialog.setIndeterminate(false);
			// Not cancelable, so the user cannot close the dialog while files and database rows
			// are being written.
			dialog.setCancelable(false);
			dialog.show();
			Typo.setTextSize(dialog.findViewById(android.R.id.message), 0.05F);
		}
	}

	@Override
	protected Boolean doInBackground(Void... vo) {

		FileOutputStream fos = null;
		try { // bei einem Fehler wird false zurueckgegeben
			// verzeichnis erstellen
			new File(verzeichnis).mkdirs();
			// makePhoto catches its own exceptions, so a missing preview image does not abort the
			// save.
			makePhoto(verzeichnis, filename, mapView);

			// Marker in DB speichern
			MarkerDBManager.addToDB(context, trackref.getMaximas());
			publishProgress(new Integer[] { 5 });

			File f = new File(verzeichnis, filename + ".dat");
			fos = new FileOutputStream(f);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			DataOutputStream dos = new DataOutputStream(bos);

			// Every array below is read for indices 0 to datapoints-1, so each must hold at least
			// that many entries.
			int datapoints = trackref.getDrawSize();
			// Reihenfolge des Schreibens nicht aendern!!! ////////////////////////

			trackref.mStats.calc_stats(trackref); // jetzt immer neuberechnen
			publishProgress(new Integer[] { 5 });

			// The file is column-ordered and big-endian, as DataOutputStream writes it: all
			// lat/lon E6 pairs (8 bytes per point), then status ints (4), throttle and gear bytes
			// (1 each), rpm, power and torque shorts (2 each), eight float columns (32 in total)
			// and timestamp longs (8). That is 60 bytes per point, so a 100-point track gives 6000
			// bytes. A reader must use the same order.
			GeoPoint[] tempGeos = trackref.data_geos;
			for (int i = 0; i < datapoints; i++) {
				dos.writeInt(tempGeos[i].getLatitudeE6());
				dos.writeInt(tempGeos[i].getLongitudeE6());
			}
			publishProgress(new Integer[] { 5 });
			
			int[] tempInt = trackref.data_wp_status;
			for (int i = 0; i < datapoints; i++) {
				dos.writeInt(tempInt[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			byte[] tempByte = trackref.data_throttle;
			for (int i = 0; i < datapoints; i++) {
				dos.writeByte(tempByte[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempByte = trackref.data_gang;
			for (int i = 0; i < datapoints; i++) {
				dos.writeByte(tempByte[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			short[] tempShort = trackref.data_rpm;
			for (int i = 0; i < datapoints; i++) {
				dos.writeShort(tempShort[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempShort = trackref.data_leistung;
			for (int i = 0; i < datapoints; i++) {
				dos.writeShort(tempShort[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempShort = trackref.data_drehmoment;
			for (int i = 0; i < datapoints; i++) {
				dos.writeShort(tempShort[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			float[] tempFloat = trackref.data_bearing;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempFloat = trackref.data_distances;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempFloat = trackref.data_altitude;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempFloat = trackref.data_speed;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });

			tempFloat = trackref.data_g_quer;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			tempFloat = trackref.data_g_langs;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(tempFloat[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			// verbrauch (gleitender Mittelwert ueber 5 Punkte)
			float[] mittelwertf = new float[datapoints];
			// Five-point moving average with the first two and last two values copied unchanged.
			// For inputs 1,2,3,4,5,6, index 2 becomes (1+2+3+4+5)/5 = 3 and index 3 becomes 4,
			// while indices 0, 1, 4 and 5 keep their raw values.
			tempFloat = trackref.data_verbrauch_lph;
			mittelwertf[0] = tempFloat[0];
			mittelwertf[1] = tempFloat[1];

			mittelwertf[datapoints - 2] = tempFloat[datapoints - 2];
			mittelwertf[datapoints - 1] = tempFloat[datapoints - 1];

			for (int i = 2; i < datapoints - 2; i++)
				mittelwertf[i] = (tempFloat[i - 2] + tempFloat[i - 1] + tempFloat[i] + tempFloat[i + 1] + tempFloat[i + 2]) / 5;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(mittelwertf[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			// The buffer is reused for the per-km consumption; every index is written again, so no
			// per-hour values remain in it.
			tempFloat = trackref.data_verbrauch_lkm;
			mittelwertf[0] = tempFloat[0];
			mittelwertf[1] = tempFloat[1];

			mittelwertf[datapoints - 2] = tempFloat[datapoints - 2];
			mittelwertf[datapoints - 1] = tempFloat[datapoints - 1];

			for (int i = 2; i < datapoints - 2; i++)
				mittelwertf[i] = (tempFloat[i - 2] + tempFloat[i - 1] + tempFloat[i] + tempFloat[i + 1] + tempFloat[i + 2]) / 5;
			for (int i = 0; i < datapoints; i++) {
				dos.writeFloat(mittelwertf[i]);
			}
			publishProgress(new Integer[] { 5 });
			
			long[] tempLong = trackref.data_timestamps;
			for (int i = 0; i < datapoints; i++) {
				dos.writeLong(tempLong[i]);
			}
			publishProgress(new Integer[] { 5 });


			// Reihenfolge des Schreibens nicht aendern!!! ////////////////////////
			dos.flush();
			// flush() has already pushed the buffered bytes into the file stream before it is
			// closed.
			fos.close();
			dos.close();
			// komplette werte werden in die DB gespeichert

			// ContentValues Object wird mit Werten aufgefuellt und bei Datenbank uebergeben
			ContentValues values = new ContentValues();
			// The track ID goes into the timestamp column. filelength records the point count that
			// sizes each column in the .dat file.
			values.put("timestamp", trackref.getTrackID());
			values.put("filename", filename);
			values.put("filelength", datapoints);
			values.put("trackfin", trackref.getFIN());

			values.put("strecke", trackref.mStats.stat_global_strecke);
			values.put("zeit", trackref.mStats.stat_global_zeit);
			values.put("speedMax", trackref.mStats.stat_global_speed_max);
			values.put("speedAvg", trackref.mStats.stat_global_speed_avg);
			values.put("rpmMax", trackref.mStats.stat_global_rpm_max);
			values.put("rpmAvg", trackref.mStats.stat_global_rpm_avg);
			values.put("leistungMax", trackref.mStats.stat_global_leistung_max);
			values.put("leistungAvg", trackref.mStats.stat_global_leistung_avg);
			values.put("drehmoMax", trackref.mStats.stat_global_drehmo_max);
			values.put("drehmoAvg", trackref.mStats.stat_global_drehmo_avg);
			values.put("gquerMax", trackref.mStats.stat_global_gQuer_max);
			values.put("gquerAvg", trackref.mStats.stat_global_gQuer_avg);
			values.put("gAccMax", trackref.mStats.stat_global_gAcc_max);
			values.put("gAccAvg", trackref.mStats.stat_global_gAcc_avg);
			values.put("gBremsMax", trackref.mStats.stat_global_gBrems_max);
			values.put("gBremsAvg", trackref.mStats.stat_global_gBrems_avg);
			values.put("vollgas", trackref.mStats.stat_global_vollgasTeil);
			values.put("gangwechsel", trackref.mStats.stat_global_gangWechsel);
			values.put("kurvenL", trackref.mStats.stat_global_kurvenL);
			values.put("kurvenR", trackref.mStats.stat_global_kurvenR);
			values.put("gerade", trackref.mStats.stat_global_laengsteGerade);
			values.put("hoheMin", trackref.mStats.stat_global_hMin);
			values.put("hoheMax", trackref.mStats.stat_global_hMax);
			values.put("hoheSumme", trackref.mStats.stat_global_hSumme_Max);
			values.put("temperatur", trackref.oa_temp);
			values.put("wetter", trackref.oa_wetter);

			values.put("benzinMax", trackref.mStats.stat_global_BENZIN_max_p_h);
			values.put("benzinAvg", trackref.mStats.stat_global_BENZIN_avg_p_100km);
			values.put("benzinAbs", trackref.mStats.stat_global_BENZIN_abs_in_liter);
			values.put("co2Max", trackref.mStats.stat_global_CO2_max);
			values.put("co2Avg", trackref.mStats.stat_global_CO2_avg);
			values.put("co2Abs", trackref.mStats.stat_global_CO2_abs);
			values.put("benzinKosten", trackref.mStats.stat_global_benzinkosten);
			values.put("energieVerbrauch", trackref.mStats.stat_global_energieVerbrauch);
			values.put("wirkungsgrad", trackref.mStats.stat_global_motorWirkGrad);
			values.put("motorenergie", trackref.mStats.stat_global_motorEnergie);

			values.put("startpunkt", trackref.oa_startpunkt);

			// The video columns are filled only for tracks recorded with video.
			if (trackref.videoAvail) {
				values.put("videoName", trackref.videoRecorder.getVideoFileName());
				values.put("videoStart", trackref.videoRecorder.getVideoStartTime());
			}

			publishProgress(new Integer[] { 5 });
			// The row is inserted only after the data file has been written successfully, because
			// any earlier exception jumps to the catch blocks.
			TDDatabase.insertTrack(values);
			publishProgress(new Integer[] { 5 });

			// video verschieben
			if (trackref.videoAvail) {
				// The video is moved from the root directory into the track directory by renaming
				// it. It is moved only if the file exists, and the rename result is not checked.
				String vidname = trackref.videoRecorder.getVideoFileName() + ".mp4";

				File videoFile = new File(td_verzeichnis, vidname);
				if (videoFile.exists()) {
					File destination = new File(verzeichnis, vidname);
					videoFile.renameTo(destination);
				}
			}

			values.clear();
			publishProgress(new Integer[] { 5 });
		

		} catch (IOException e) {
			return false;
		} catch (SecurityException s) {
			return false;
		} catch (Exception e) {
			return false;
		} finally {
			// Closes the file stream on every path, including the early returns from the catch
			// blocks.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean b) {

		// wenn fehler im task aufgetreten ist, Meldung anzeigen
		if (!b) {
			DDToast.smallT(context, context.getString(R.string.TD_savetask_fehler));
		} else {
			// After a successful save the archive list position is reset to 0.
			Prefs.TrackDrive.ArchivPosi.set(0);
		}

		// dismiss() can throw IllegalArgumentException when the dialog's window is no longer
		// attached; that is ignored so finishTD still runs.
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {
		}

		trackDriveDBHelper = null;

		// Track zurücksetzen
		((TrackDrive) context).finishTD();
	}

	// ///////////////////////
	// //// hilfsmethoden
	// ///////////////////////

	private void makePhoto(String folder, String fileName, IMapInfo pmapView) {
		// Dimension
		int bitmap_width = 480;
		// The preview is 480x320 pixels. The track is fitted into a 432x288 box (90% of each side)
		// and shifted by a 24-pixel offset (5% of the width), which is used for both x and y.
		int bitmap_height = 320;

		// paintbegrenzung des Tracks
		int track_width = (int) (bitmap_width * 0.9);
		int track_height = (int) (bitmap_height * 0.9);

		// das ergibt einen 5% hohen von außen und 5% breiten außenrahmen
		double d = (bitmap_width * 0.05);

		// Every exception is swallowed here, so a failed preview leaves no PNG but the save
		// continues.
		try {
			int offset = (int) d;
			Bitmap bmp = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
			Canvas cvs = new Canvas(bmp);

			// Hintergrundbild laden
			int bg = trackref.videoAvail ? R.drawable.archivbg_video_neu : R.drawable.archivbg2_neu;
			Bitmap backgroundBitmap = Bitmap.createScaledBitmap(
					BitmapFactory.decodeResource(context.getResources(), bg), bitmap_width,
					bitmap_height, true);

			int size = trackref.getDrawSize();
			// With fewer than 2 points there is no line to draw, so no PNG is written.
			if (size < 2)
				return;

			int[] tempWP = new int[size * 2];
			Point point = new Point();

			// The map is zoomed to level 15 so that the pixel projection of the track always uses
			// the same scale.
			pmapView.directZoom(15);
			Projection projection = pmapView.getProjection();

			// Points are stored relative to the first point, which sits at (0,0). Starting the min
			// and max values at 0 therefore already includes that point.
			int maxX = 0, maxY = 0, minX = 0, minY = 0;

			// erst mal Punkte holen und min-max berechnen
			projection.toPixels(trackref.data_geos[0], point);// erster punkt
			int x_ref = point.x;
			int y_ref = point.y;

			tempWP[0] = 0;
			tempWP[1] = 0;

			Paint trackpaint = new Paint(Res.Archive_Track);
			trackpaint.setColor(context.getResources().getColor(R.color.color_selected));

			// tempWP holds interleaved x,y pairs, so pair i covers point i/2.
			for (int i = 2; (i < size * 2); i += 2) {
				projection.toPixels(trackref.data_geos[i / 2], point);
				tempWP[i] = point.x - x_ref;
				tempWP[i + 1] = point.y - y_ref;

				if (tempWP[i] < minX)
					minX = tempWP[i];
				else if (tempWP[i] > maxX)
					maxX = tempWP[i];

				if (tempWP[i + 1] < minY)
					minY = tempWP[i + 1];
				else if (tempWP[i + 1] > maxY)
					maxY = tempWP[i + 1];
			}

			// max und min fuer x und y bestimmt

			float faktor, faktor_x, faktor_y, xOff = 0, yOff = 0;
			// The larger pixels-per-output ratio decides the scale, and the 1.1 factor leaves a
			// margin. Example: spans of 864 by 288 give faktor_x 2 and faktor_y 1, so x decides
			// and faktor is 2.2. x then maps to (x-minX)/2.2+24, which spans 24 to about 417. y is
			// centered with yOff = (288*2.2-288)/2 - minY = 172.8 - minY.
			faktor_x = ((float) (maxX - minX)) / ((float) track_width);
			faktor_y = (float) (maxY - minY) / (float) (track_height);

			if (faktor_y >= faktor_x) {
				// y ist ausschlaggebend
				faktor = 1.1f * faktor_y;
				xOff = ((track_width * faktor) - (maxX - minX)) / 2 - minX;
				yOff = -minY;
			} else {
				// x ist ausschlaggebend
				faktor = 1.1f * faktor_x;
				xOff = -minX;
				yOff = ((track_height * faktor) - (maxY - minY)) / 2 - minY;
			}

			// hintergrund bild drauf malen
			cvs.drawBitmap(backgroundBitmap, 0, 0, Res.Bmp_Hintergrund);

			// Track drauf zeichnen
			for (int i = 2; i < tempWP.length; i += 2) {
				// Draws one segment between each pair of consecutive points, which makes size-1
				// lines.
				cvs.drawLine((tempWP[i - 2] + xOff) / faktor + offset,
						(tempWP[i - 1] + yOff) / faktor + offset, (tempWP[i] + xOff) / faktor + offset, (tempWP[i + 1] + yOff) / faktor + offset,
						trackpaint);

			}

			// bild speichern
			FileOutputStream fos = new FileOutputStream(new File(folder, fileName + ".png"));
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
	}
}
