/*
 * Saves a finished recording to storage off the UI thread: a PNG sketch of the route, the trace
 * markers, a binary file of per-point sample columns, a summary row in the track table, and the
 * recorded video moved into the track's folder. The constructor only prepares the folder; the
 * caller starts the task. onPreExecute either cancels short recordings or shows a horizontal
 * progress dialog. doInBackground runs saveTrack, which advances the bar through publishProgress.
 * onPostExecute reports the outcome, dismisses the dialog and finishes the activity.
 */
package app.track;

import app.overlay.Colors;
import app.overlay.DashPainter;
import app.overlay.Drawables;
import app.overlay.MarkerStore;
import app.overlay.TrackFiles;
import app.overlay.TrackTable;
import app.overlay.ViewIds;
import app.analysis.TripRecorder;
import app.prefs.PrefRegistry;
import app.ui.Toasts;
import app.ui.Typography;
import ui.dialog.ProgressDialogCompat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TrackDriveV2;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveTrackTask extends AsyncTask {

	private ProgressDialog dialog;
	private final Activity activity;
	private final TripRecorder track;
	private TrackTable database;
	private final String trackName;
	private final File trackDir;
	private final File storageDir;

	/**
	 * The track folder is created here, before any check on length, so it exists even if the task
	 * is later cancelled or fails. The mkdirs result is not checked.
	 */
	public SaveTrackTask(Activity activity, String trackName, TripRecorder track) {
		this.track = track;
		this.activity = activity;

		this.trackName = trackName;

		this.database = new TrackTable();

		storageDir = TrackFiles.storageDir();
		trackDir = new File(storageDir, trackName);

		trackDir.mkdirs();
	}

	/**
	 * Projects every point relative to the first and finds the bounding box. It fits that box into
	 * 90% of a 480x320 bitmap, over a background chosen by hasVideo, draws the path as connected
	 * lines and writes trackName.png. Any exception is swallowed, so a failed image never stops
	 * the rest of saveTrack.
	 */
	private void renderImage(File baseDir, String trackName) {

		int drawingWidth = 480, drawingHeight = 320;
		int gdrawingWidth = (int) (drawingWidth * 0.90);
		int gdrawingHeight = (int) (drawingHeight * 0.90);
		// Both margins come from the width: 480 * 0.05 = 24 pixels, leaving a drawable area of 432
		// x 288.
		int offseth = (int) (drawingWidth * 0.05);
		int offsetv = (int) (drawingWidth * 0.05);
		try {
			// Tracking Image erstellen:
			Bitmap bld = Bitmap.createBitmap(drawingWidth, drawingHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bld);
			Bitmap bg = BitmapFactory
					.decodeResource(
							activity.getResources(),
							track.hasVideo ? Drawables.backgroundVideo
									: Drawables.backgroundPlain);
			bg = Bitmap.createScaledBitmap(bg, drawingWidth, drawingHeight,
					true);

			int length = track.getStatus();
			// too few points: no image is written
			if (length >= 2) {
				int[] points = new int[length * 2];
				Point p = new Point();

				TrackDriveV2.project(track.points[0], p);
				int p0x = p.x, p0y = p.y;

				// The first point is the origin of the relative coordinates, which is why the
				// bounds below start at 0 and always include it.
				points[0] = 0;
				points[1] = 0;

				float rawMinX = 0, rawMaxX = 0, rawMinY = 0, rawMaxY = 0;
				Paint pt = new Paint(DashPainter.linePaint);
				pt.setColor(activity.getResources().getColor(
						Colors.trackLine, null));

				for (int i = 2; i < length * 2; i += 2) {
					TrackDriveV2.project(track.points[i / 2], p);
					points[i] = p.x - p0x;
					points[i + 1] = p.y - p0y;
					if (points[i] < rawMinX) {
						rawMinX = points[i];
					} else if (points[i] > rawMaxX) {
						rawMaxX = points[i];
					}
					if (points[i + 1] < rawMinY) {
						rawMinY = points[i + 1];
					} else if (points[i + 1] > rawMaxY) {
						rawMaxY = points[i + 1];
					}
				}

				// Scale is source units per pixel. The axis that needs more is chosen and padded
				// by 1.1, and the other axis is centred. Example: a box 864 wide and 288 high
				// gives scaleX 2 and scaleY 1, so scale is 2.2, offsetX = -rawMinX and offsetY =
				// (2.2 * 288 - 288) / 2 - rawMinY = 172.8 - rawMinY.
				float scaleX = (rawMaxX - rawMinX) / gdrawingWidth, scaleY = (rawMaxY - rawMinY)
						/ gdrawingHeight;

				float offsetX = 0, offsetY = 0;
				float scale = 1;
				if (scaleY < scaleX) {
					scale = scaleX * 1.1f;
					offsetX = -rawMinX;
					offsetY = (scale * gdrawingHeight - (rawMaxY - rawMinY)) / 2
							- rawMinY;
				} else {
					scale = scaleY * 1.1f;
					offsetX = (scale * gdrawingWidth - (rawMaxX - rawMinX)) / 2
							- rawMinX;
					offsetY = -rawMinY;
				}
				canvas.drawBitmap(bg, 0, 0,
						DashPainter.bitmapPaint);
				// Each segment joins point i/2 - 1 to point i/2, mapped to pixels as (raw +
				// offset) / scale + 24.
				for (int i = 2; i < points.length; i += 2) {
					canvas.drawLine((points[i - 2] + offsetX) / scale
							+ offseth,
							(points[i - 1] + offsetY) / scale + offsetv,
							(points[i] + offsetX) / scale + offseth,
							(points[i + 1] + offsetY) / scale + offsetv, pt);
				}
				FileOutputStream out = new FileOutputStream(new File(baseDir,
						trackName + ".png"));
				bld.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the image and markers, then refreshes routeStats from the whole track. It then
	 * streams length entries of each column in a fixed order through a big-endian
	 * DataOutputStream: latitude/longitude pairs, ints, dataFlags, stateFlags, rpms, gears, modes,
	 * speeds, altitudes, loads, torques, accelX, accelY, smoothed pressures, smoothed
	 * temperatures, timestamps. A reader must follow the same order and widths. Returns true only
	 * when every step completed without an exception.
	 */
	protected Boolean saveTrack(Void... v) {

		FileOutputStream fileStream = null;
		try {
			renderImage(trackDir, trackName);

			// Markers speichern
			MarkerStore.saveMarkers(activity, track.getTracePoints());

			// App data speichern:
			publishProgress(new Integer[] { 5 });
			File binaryDataFile = new File(trackDir, trackName + ".dat");
			fileStream = new FileOutputStream(binaryDataFile);
			BufferedOutputStream bufferStream = new BufferedOutputStream(
					fileStream);
			DataOutputStream buffer = new DataOutputStream(bufferStream);
			int length = track.getStatus();
			int i;
			// Stats are rebuilt before writing so the summary row inserted below describes the
			// full track.
			track.routeStats.updateFromTrack(track);
			publishProgress(new Integer[] { 5 });
			LatLng[] points = track.points;
			for (i = 0; i < length; i++) {
				// Coordinates are stored as truncated integer microdegrees, so 48.1234567 becomes
				// 48123456. 180 * 1000000 still fits in an int.
				buffer.writeInt((int) (points[i].latitude * 1000000));
				buffer.writeInt((int) (points[i].longitude * 1000000));
			}
			publishProgress(new Integer[] { 5 });
			int[] ints = track.ints;
			for (i = 0; i < length; i++) {
				buffer.writeInt(ints[i]);
			}
			publishProgress(new Integer[] { 5 });
			byte[] bytes = track.dataFlags;
			for (i = 0; i < length; i++) {
				buffer.writeByte(bytes[i]);
			}
			publishProgress(new Integer[] { 5 });
			bytes = track.stateFlags;
			for (i = 0; i < length; i++) {
				buffer.writeByte(bytes[i]);
			}
			publishProgress(new Integer[] { 5 });
			short[] shorts = track.rpms;
			for (i = 0; i < length; i++) {
				buffer.writeShort((int)shorts[i]);
			}
			publishProgress(new Integer[] { 5 });
			shorts = track.gears;
			for (i = 0; i < length; i++) {
				buffer.writeShort((int)shorts[i]);
			}
			publishProgress(new Integer[] { 5 });
			shorts = track.modes;
			for (i = 0; i < length; i++) {
				buffer.writeShort((int)shorts[i]);
			}
			publishProgress(new Integer[] { 5 });
			float[] floats = track.speeds;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			floats = track.altitudes;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			floats = track.loads;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			floats = track.torques;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			floats = track.accelX;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			floats = track.accelY;
			for (i = 0; i < length; i++) {
				buffer.writeFloat(floats[i]);
			}
			publishProgress(new Integer[] { 5 });
			// Pressure is written as a five-point moving average, with the first two and last two
			// entries copied unchanged. Example: values 1, 2, 3, 4, 5 at i = 2 give (1+2+3+4+5)/5
			// = 3.
			float[] smoothedValues = new float[length];
			float[] values = track.pressures;
			smoothedValues[0] = values[0];
			smoothedValues[1] = values[1];
			smoothedValues[length - 2] = values[length - 2];
			smoothedValues[length - 1] = values[length - 1];
			for (i = 2; i < length - 2; i++) {
				smoothedValues[i] = (values[i - 2] + values[i - 1] + values[i]
						+ values[i + 1] + values[i + 2]) / 5;
			}
			for (i = 0; i < length; i++) {
				buffer.writeFloat(smoothedValues[i]);
			}
			publishProgress(new Integer[] { 5 });
			// The same buffer is reused for temperatures; its ends and middle are all rewritten
			// from the temperature values.
			values = track.temperatures;
			smoothedValues[0] = values[0];
			smoothedValues[1] = values[1];
			smoothedValues[length - 2] = values[length - 2];
			smoothedValues[length - 1] = values[length - 1];
			for (i = 2; i < length - 2; i++) {
				smoothedValues[i] = (values[i - 2] + values[i - 1] + values[i]
						+ values[i + 1] + values[i + 2]) / 5;
			}
			for (i = 0; i < length; i++) {
				buffer.writeFloat(smoothedValues[i]);
			}
			publishProgress(new Integer[] { 5 });
			long[] longs = track.timestamps;
			for (i = 0; i < length; i++) {
				buffer.writeLong(longs[i]);
			}
			publishProgress(new Integer[] { 5 });
			// Flushing pushes the buffered bytes to the file before the underlying stream is
			// closed.
			buffer.flush();
			fileStream.close();
			buffer.close();
			// Trackinformationen in die DB:
			ContentValues values1 = new ContentValues();
			values1.put("timestamp", track.getStartTime());
			values1.put("filename", trackName);
			values1.put("filelength", length);
			values1.put("trackfin", track.getCarId());

			values1.put("strecke", track.routeStats.distance);
			values1.put("zeit", track.routeStats.duration);

			values1.put("speedMax", track.routeStats.maxSpeed);
			values1.put("speedAvg", track.routeStats.avgSpeed);
			values1.put("rpmMax", track.routeStats.maxLoad);
			values1.put("rpmAvg", track.routeStats.avgLoad);
			values1.put("leistungMax", track.routeStats.maxRpm);
			values1.put("leistungAvg", track.routeStats.avgRpm);
			values1.put("drehmoMax", track.routeStats.maxCadence);
			values1.put("drehmoAvg", track.routeStats.avgCadence);

			values1.put("gquerMax", track.routeStats.maxAccel);
			values1.put("gquerAvg", track.routeStats.avgAccel);
			values1.put("gAccMax", track.routeStats.maxUp);
			values1.put("gAccAvg", track.routeStats.avgUp);
			values1.put("gBremsMax", track.routeStats.maxDown);
			values1.put("gBremsAvg", track.routeStats.avgDown);

			values1.put("vollgas", track.routeStats.fractionHigh);
			values1.put("gangwechsel", track.routeStats.gearChanges);
			values1.put("kurvenL", track.routeStats.turnsUp);
			values1.put("kurvenR", track.routeStats.turnsDown);
			values1.put("gerade", track.routeStats.reservedCount);

			values1.put("hoheMin", track.routeStats.minAlt);
			values1.put("hoheMax", track.routeStats.maxAlt);
			values1.put("hoheSumme", track.routeStats.totalChange);

			values1.put("temperatur", track.temperature);
			values1.put("wetter", track.weather);

			values1.put("benzinMax", track.routeStats.maxFuelFlow);
			values1.put("benzinAvg", track.routeStats.consumption);
			values1.put("benzinAbs", track.routeStats.energy);
			values1.put("co2Max", track.routeStats.co2);
			values1.put("co2Avg", track.routeStats.emissions);
			values1.put("co2Abs", track.routeStats.fuel);

			values1.put("benzinKosten", track.routeStats.fuelCost);
			values1.put("energieVerbrauch", track.routeStats.fuelLiters);
			values1.put("wirkungsgrad", track.routeStats.efficiency);
			values1.put("motorenergie", track.routeStats.estimatedPower);

			values1.put("startpunkt", track.locality);

			if (track.hasVideo) {
				values1.put("videoName",
						track.videoSink.getVideoName());
				values1.put("videoStart",
						track.videoSink.getVideoStart());
			}

			// in die DB einfügen:
			publishProgress(new Integer[] { 5 });
			TrackTable.insertTrack(values1);

			// auf archivposition setzen:
			publishProgress(new Integer[] { 5 });
			// The video is looked up in the storage root under its name plus .mp4 and moved into
			// the track folder. If it is missing nothing happens, and a failed rename is not
			// reported.
			if (track.hasVideo) {
				String videoFileName = track.videoSink.getVideoName() + ".mp4";
				File baseVideo = new File(storageDir, videoFileName);
				if (baseVideo.exists()) {
					baseVideo.renameTo(new File(trackDir, videoFileName));
				}
			}
			values1.clear();
			publishProgress(new Integer[] { 5 });
			return true;
		} catch (Exception e) {
			if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception ignored) {
				}
			}
		}
		return false;
	}

	/**
	 * Runs on the UI thread after saveTrack. Success resets the archivPosition preference to 0 and
	 * failure shows a toast; in both cases the dialog is dismissed and the activity finished.
	 */
	protected void onSaveFinished(Boolean success) {
		if (!success) {
			Toasts.showShortToast(activity,
					activity.getString(ViewIds.saveFailed));
		} else {
			PrefRegistry.TdPrefs.archivPosition.setValue(0);
		}
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, which would otherwise crash before finish runs.
		try {
			dialog.dismiss();
		} catch (IllegalArgumentException e) {

		}
		database = null;
		activity.finish();
	}

	protected void onSaveProgress(Integer... values) {
		dialog.incrementProgressBy(values[0]);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return saveTrack();
	}

	@Override
	protected void onPostExecute(Object result) {
		onSaveFinished((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		// Recordings under 5 points are rejected before the dialog exists. After cancel(true),
		// AsyncTask delivers onCancelled rather than onPostExecute, so onSaveFinished does not run
		// and the activity stays open.
		if (track.getStatus() < 5) {
			cancel(true);
			Toasts.showShortToast(activity,
					activity.getString(ViewIds.trackTooShort));
			return;
		}
		// The bar is determinate, so it moves only through the increments sent by saveTrack.
		dialog = new ProgressDialogCompat(activity);
		dialog.setMessage(activity.getString(ViewIds.savingMessage));
		dialog.setTitle(activity.getString(ViewIds.savingTitle));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgressDrawable(activity.getResources().getDrawable(
				Drawables.progressBar));
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		dialog.show();
		Typography.applyTextSize(
				dialog.findViewById(android.R.id.message),
				0.05f);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onSaveProgress((Integer[]) values);
	}
}
