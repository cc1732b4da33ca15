/*
 * Builds a Track from one stored recording by combining a database row, given as ContentValues,
 * with a binary .dat file of per-point channels. The constructor works out the folder, point
 * count, track id, optional video file and coordinate offsets. theAction then fills the statistics
 * from the row and reads the file channel by channel. startTask runs this in the background behind
 * a progress dialog and passes the result to a TrackLoadedCallback. startOnThread runs the same
 * work on the caller's thread and returns the track directly.
 */
package com.valdatia.trackdrive.tasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.android.maps.GeoPoint;
import com.valdatia.basic.DDToast;
import com.valdatia.basic.Typo;
import com.valdatia.commons.main.system.Disk;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.MarkerDBManager;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.archiv.CVHelper;
import com.valdatia.trackdrive.interfaces.TrackDriveDBIdentifiers;
import com.valdatia.trackdrive.track.Kurvenberechnung;
import com.valdatia.trackdrive.track.Track;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Takes no input parameters, reports Integer progress steps and returns true only when both the
 * row and the file were read.
 */
public class LoadTask extends AsyncTask<Void,Integer,Boolean> implements TrackDriveDBIdentifiers{

	private static final String TAG = "TrackDrive";

	private Context context; //für Dialog, ggf lesen
	private ProgressDialog  dialog;

	private String folder; //Pfad, in dem sich File und Video befinden
	private String filename; //Name: für File und Video

	/**
	 * Number of data points per channel, taken from "filelength"; it is -1 when the key is
	 * missing, and the negative array size then makes readFromFile fail and return false.
	 */
	private int length;
	private ContentValues cValues;
	/**
	 * Comes from the "timestamp" column; -1 means the value was absent, and readFromDB then skips
	 * the marker lookup.
	 */
	private final long track_id;

	private TrackLoadedCallback callback; //callback for UI 

	public interface TrackLoadedCallback {
		void onTrackLoaded(Track track);
	}

	private Track track;

	/**
	 * The callback is stored before execute() because onPreExecute throws when it is null.
	 */
	public void startTask(TrackLoadedCallback callback) {
		this.callback = callback;
		this.execute();
	}
	
	/**
	 * start the task without asynctask, only run()
	 * @return the loaded track
	 */
	public Track startOnThread(){
		// Shows no dialog and calls no callback, and returns the track even if theAction failed,
		// so the caller may get a partly filled Track.
		theAction();    
		return track;
	}

	/**
	 * Statistics are read before the file check, so they are set even when the .dat file is
	 * missing and false is returned.
	 */
	private Boolean theAction(){
		readFromDB(cValues);
		File file = new File(folder,filename+".dat");
		if(!file.exists())
			return false;
		else
			return readFromFile(file,length);
	}

	public LoadTask(Context context, ContentValues cv) {
		this.context = context;
		filename = CVHelper.getFileName(cv);
		// Only this external-storage path is checked; if the file is not there, the SD card folder
		// is used without checking it, and the constructor throws when no SD card is present.
		File file = new File(Environment.getExternalStorageDirectory() + Disk.getDir() + filename +  File.separator, filename + ".dat");
		if (file.exists())
		{
			folder = Environment.getExternalStorageDirectory() + Disk.getDir() + filename +  File.separator;
		}
		else
		{
			if (Disk.isSDCard())
				folder = Disk.getSDCardPath() + Disk.getDir() + filename +  File.separator;
			else
				throw new InvalidParameterException("LoadTask wurde gestartet mit File auf SD aber ohne SDmount");
		}

		length = dbReadInteger(cv, "filelength");
		cValues = cv;
		track_id = dbReadLong(cv, "timestamp");

		//find Video file
		File tvid = null;
		String tempVidName = CVHelper.getVideoName(cv);
		if (tempVidName != null) {
			// The video is looked for as <name>.mp4 in the same folder; when it is absent, Track
			// gets a null video file.
			tvid = new File(folder + tempVidName + ".mp4");
			if (!tvid.exists()){
				tvid = null;
			}
		}

		track = new Track(track_id, tvid);

		// These overwrite the 0 initialisers below, which Java runs before the constructor body
		// whatever their position, and each raw latitude and longitude read from the file is
		// shifted by them.
		latitude_offset = Prefs.TrackDrive.LatOffset.get();
		longitude_offset = Prefs.TrackDrive.LonOffset.get();
	}

	private int latitude_offset = 0;
	private int longitude_offset = 0;

	@Override
	protected void onPreExecute() {
		// Without a callback, onPostExecute would have nowhere to deliver the result, so the task
		// stops before the dialog is shown.
		if (callback == null)throw new NullPointerException("no callback in loadtask");
		// Dialog anzeigen		
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.TD_laden_dialog_text));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		dialog.setProgressDrawable(context.getResources().getDrawable(R.drawable.seekbar_style));

		// Each of the 16 channels adds PROGRESS (6), so the bar ends at 96 of 100 rather than
		// full.
		dialog.setProgress(0);
		dialog.setMax(100);
		dialog.setTitle(context.getString(R.string.TD_laden_dialog_title));
		dialog.setCancelable(false);
		dialog.show();

		Typo.setTextSize(dialog.findViewById(android.R.id.message), 0.05f);
	}


	@Override
	protected Boolean doInBackground(Void... arg0) {
		return theAction();
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Progress is added step by step rather than set; the null check covers calls that come
		// after the cleanup in onPostExecute.
		if (dialog != null)
			dialog.incrementProgressBy(progress[0]);
	}

	/**
	 * <p> nach dem Laden aufzuraeumen
	 * @param result
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		// On failure the user sees a toast and the callback still runs, with null, so the caller
		// always hears back once.
		if (result) {
			callback.onTrackLoaded(track);
		}else{
			DDToast.smallT(context, context.getString(R.string.TD_loadtask_fehler));
			callback.onTrackLoaded(null);
		}
		//cleanup
		dialog.dismiss(); dialog=null;
		// Drops the references to the context, callback and loaded data so the finished task does
		// not hold them.
		context = null; callback = null; length = 0;
		track = null; cValues = null;
	}

	/**
	 * lies file ein (anzahl bekannt)
	 */
	static final int PROGRESS = 6;
	/**
	 * The file holds the channels one after another, each with datapoints values in
	 * DataInputStream big-endian format: lat/lon int pairs, a waypoint int, throttle and gear
	 * bytes, rpm, power and torque shorts, eight floats and a long timestamp, which makes 60 bytes
	 * per point (1000 points need 60000 bytes). A shorter file ends in EOFException and false;
	 * extra trailing bytes are ignored.
	 */
	private  boolean readFromFile(File file, int datapoints) {
		// lenght koennte auch groesser als gespeicherten Daten, dann eofexception
		// speichre und setze track an der stelle

		DataInputStream dis = null;
		try {
			//liste von datapunkten  LONG>LatLon, 4byte pro Att (request speed) 

			dis = new DataInputStream
			(new BufferedInputStream(new FileInputStream(file),100000));

			//Laengen
			track.setLenght(datapoints);
			// These first arrays are used for the first channel of each type; later channels of
			// the same type get fresh arrays, because the track keeps the reference to the earlier
			// one.
			int[] 	newInt = new int[datapoints];
			short[] newShort = new short[datapoints];
			byte[]	newByte = new byte[datapoints];
			long[] 	newLong;
			float[] newFloat;

			// DATENPAARE 0:  MEGA SPECIAL
			GeoPoint[] newGeos = new GeoPoint[datapoints];
			int lat,lon;
			for(int i=0;i<datapoints; i++){
				// The offsets are added to the raw ints before building GeoPoint, which takes
				// latitude and longitude in microdegrees.
				lat = dis.readInt() + latitude_offset; lon = dis.readInt() + longitude_offset;
				newGeos[i]=new GeoPoint(lat, lon);
			}
			track.data_geos = newGeos; //Problem daher: geos sind kein int sondern GeoPoint
			publishProgress(PROGRESS);

			//DATENPAARE 1: MEGA SPECIAL Wegpunkt
			for(int i=0;i<datapoints; i++)
				newInt[i]=dis.readInt();
			track.data_wp_status=newInt;
			publishProgress(PROGRESS);

			//DATENPAARE 2: Drossel
			for(int i=0;i<datapoints; i++)
				newByte[i]=dis.readByte();
			track.data_throttle=newByte;
			publishProgress(PROGRESS);

			//DATENPAARE 3: Gang
			newByte = new byte[datapoints]; //new wegen stack = reference
			for(int i=0;i<datapoints; i++)
				newByte[i]=dis.readByte();
			track.data_gang = newByte;
			publishProgress(PROGRESS);

			//DATENPAARE 4: drehzahl
			for(int i=0;i<datapoints; i++)
				newShort[i]=dis.readShort();
			track.data_rpm = newShort;
			publishProgress(PROGRESS);

			//DATENPAARE 5: leistung
			newShort = new short[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newShort[i]=dis.readShort();
			track.data_leistung = newShort;
			publishProgress(PROGRESS);

			//DATENPAARE 6: drehmoment
			newShort = new short[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newShort[i]=dis.readShort();
			track.data_drehmoment = newShort;
			publishProgress(PROGRESS);

			//DATENPAARE 7: bearing
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_bearing = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 8: distanz
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_distances = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 9: altitude
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_altitude = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 10: speed_gps
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_speed = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 11: g_quer
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_g_quer = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 12: g_longs
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_g_langs = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 13: verbrauch_lph
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_verbrauch_lph = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 14: verbrauch_lkm
			newFloat = new float[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newFloat[i]=dis.readFloat();
			track.data_verbrauch_lkm = newFloat;
			publishProgress(PROGRESS);

			//DATENPAARE 15: timestamps
			newLong = new long[datapoints]; 
			for(int i=0;i<datapoints; i++)
				newLong[i]=dis.readLong();
			track.data_timestamps = newLong;

			publishProgress(PROGRESS);

			dis.close();

			//GangLogik
			GangLogik.ermittleGaenge(
					track.data_speed,
					track.data_rpm,
					track.data_gang,
					track.getDrawSize(),
					track.car
			);

			// Curve calculation runs after the gear logic, on the fully loaded track.
			Kurvenberechnung.calcKurvenGesamt(track);
			// With zero data points this index throws, and the catch below turns that into false.
			track.maxMan.recalcPos(track.data_timestamps[0]);
			return true;

		} catch (EOFException e) {
			// fehlgeschlagen: false
		}catch(IOException e){
			// fehlgeschlagen: false
		}catch(Exception e){
			// fehlgeschlagen: false
		}finally{
			// Closes the stream on every path, including failures partway through a channel.
			if (dis != null) {
				try { dis.close(); } catch (IOException e) { }
			}
		}
		// Reached only when one of the catches above handled an exception.
		return false;
	}

	/**
	 * Copies the stored statistics onto the track; missing numeric keys become -1 and missing
	 * strings become "". It always returns true, and theAction ignores the result.
	 */
	private boolean readFromDB(ContentValues cv) {
		track.mStats.stat_global_strecke 	= dbReadInteger(cv, "strecke");
		track.mStats.stat_global_zeit 		= dbReadLong(cv,"zeit");
		track.setFIN(dbReadString(cv,"trackfin"));

		//Stat
		track.mStats.stat_global_speed_max 	= dbReadFloat(cv,"speedMax");
		track.mStats.stat_global_speed_avg 	= dbReadFloat(cv,"speedAvg");
		track.mStats.stat_global_rpm_max 	= dbReadInteger(cv,"rpmMax");
		track.mStats.stat_global_rpm_avg 	= dbReadInteger(cv,"rpmAvg");
		track.mStats.stat_global_leistung_max = dbReadInteger(cv,"leistungMax");
		track.mStats.stat_global_leistung_avg = dbReadInteger(cv,"leistungAvg");
		track.mStats.stat_global_drehmo_max = dbReadInteger(cv,"drehmoMax");
		track.mStats.stat_global_drehmo_avg = dbReadInteger(cv,"drehmoAvg");
		track.mStats.stat_global_gQuer_max 	= dbReadFloat(cv,"gquerMax");
		track.mStats.stat_global_gQuer_avg 	= dbReadFloat(cv,"gquerAvg");
		track.mStats.stat_global_gAcc_max 	= dbReadFloat(cv,"gAccMax");
		track.mStats.stat_global_gAcc_avg 	= dbReadFloat(cv,"gAccAvg");
		track.mStats.stat_global_gBrems_max = dbReadFloat(cv,"gBremsMax");
		track.mStats.stat_global_gBrems_avg = dbReadFloat(cv,"gBremsAvg");
		track.mStats.stat_global_vollgasTeil = dbReadFloat(cv,"vollgas");
		track.mStats.stat_global_gangWechsel = dbReadInteger(cv,"gangwechsel");
		track.mStats.stat_global_kurvenL = dbReadInteger(cv,"kurvenL");
		track.mStats.stat_global_kurvenR = dbReadInteger(cv,"kurvenR");
		track.mStats.stat_global_laengsteGerade = dbReadInteger(cv,"gerade");
		track.mStats.stat_global_hMin 		= dbReadInteger(cv,"hoheMin");
		track.mStats.stat_global_hMax 		= dbReadInteger(cv,"hoheMax");
		track.mStats.stat_global_hSumme_Max = dbReadInteger(cv,"hoheSumme");

		track.oa_temp 						= dbReadFloat(cv,"temperatur");
		track.oa_wetter 					= dbReadString(cv,"wetter");

		track.mStats.stat_global_BENZIN_max_p_h 	= dbReadDouble(cv,"benzinMax");
		track.mStats.stat_global_BENZIN_avg_p_100km = dbReadDouble(cv,"benzinAvg");
		track.mStats.stat_global_BENZIN_abs_in_liter = dbReadDouble(cv,"benzinAbs");
		track.mStats.stat_global_CO2_max 			= dbReadDouble(cv,"co2Max");
		track.mStats.stat_global_CO2_avg 			= dbReadDouble(cv,"co2Avg");
		track.mStats.stat_global_CO2_abs 			= dbReadDouble(cv,"co2Abs");
		track.mStats.stat_global_benzinkosten 		= dbReadDouble(cv,"benzinKosten");
		track.mStats.stat_global_energieVerbrauch 	= dbReadFloat(cv,"energieVerbrauch");
		track.mStats.stat_global_motorWirkGrad 		= dbReadFloat(cv,"wirkungsgrad");
		track.mStats.stat_global_motorEnergie		=  dbReadDouble(cv,"motorenergie");

		track.oa_startpunkt 				= dbReadString(cv,"startpunkt");

		// haenge geladene maxima
		track.maxMan.oa_speed_max 			= track.mStats.stat_global_speed_max;

		// The video start is stored as a double and truncated to long here.
		track.vidstarttime 					= (long) dbReadDouble(cv,"videoStart");

		// read labels db -> aus markerDB
		if (track_id != -1) {
			// Marker maxima come from the marker database only when a real track id was read.
			track.maxMan.maximas = MarkerDBManager.getMaximaForTrack(track_id);
		}

		return true;

	}

	private static double dbReadDouble(ContentValues cv, final String key) {
		// Each helper calls the getter twice and substitutes -1 when it returns null, as it does
		// for an absent key, so -1 cannot be told apart from a stored -1.
		return cv.getAsDouble(key) != null ? cv.getAsDouble(key) : -1; //TODO geht das mit -1.0 double ??
	}
	private static float dbReadFloat(ContentValues cv, final String key) {
		return cv.getAsFloat(key) != null ? cv.getAsFloat(key) : -1;//TODO geht das mit -1.0 float ??
	}
	private static long dbReadLong(ContentValues cv, final String key) {
		return cv.getAsLong(key) != null ? cv.getAsLong(key) : -1; //TODO geht das mit -1 long ??
	}
	private static int dbReadInteger(ContentValues cv, final String key) {
		return cv.getAsInteger(key) != null ? cv.getAsInteger(key) : -1; //TODO geht das mit -1 int ??
	}
	private static String dbReadString(ContentValues cv, final String key) {
		// Strings fall back to the empty string, not -1, so callers never get null from this
		// helper.
		return cv.getAsString(key) != null ? cv.getAsString(key) : "";
	}
}
