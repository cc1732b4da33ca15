package com.valdatia.trackdrive.track;

import android.text.format.DateFormat;
import android.widget.VideoView;

import com.google.android.maps.GeoPoint;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.ModeManager;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.IModes;
import com.valdatia.trackdrive.interfaces.IVideoRecording;
import com.valdatia.trackdrive.interfaces.IVideoRemote;
import com.valdatia.trackdrive.tasks.SaveTask;
import com.valdatia.trackdrive.track.aufzeichnung.LiveGeoSpeicher;
import com.valdatia.trackdrive.track.aufzeichnung.WaypointManager;
import com.valdatia.trackdrive.track.max.MaxManager;
import com.valdatia.trackdrive.track.max.Maxima;
import com.valdatia.trackdrive.video.TDVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 *         Klasse für die Repräsentation einer Aufnahme, Erzeugen dieser aus Live
 *         oder Laden einer solchen. Enthält alle Geschwindigkeitswerte in m/s
 *         (Meter pro Sekunde) oder mm/s.
 * 
 */
public class Track implements WaypointManager.IAufnahmeCallback, IModes {
	// ***** Konstanten *****

	private static final String TAG = "TrackDrive";

	// Max. Anzahl an Werten
	public static final int ZWEI_STUNDEN = 2 * 3600 * 5;

	// Statuswerte für data_wp_status
	// GPS
	public static final int STATUS_GPS_FIRST = 1;
	/**
	 * Each status value is a distinct bit, so one data_wp_status entry can hold several flags and
	 * be tested by mask. New flags need an unused bit.
	 */
	public static final int STATUS_GPS_FAKE_GLATT = 2;
	public static final int STATUS_GPS_LIN_ZW_FAKES = 4;
	public static final int STATUS_GPS_QUAD_INTERP = 8;
	public static final int STATUS_GPS_GLATT_INSERT = 16;
	public static final int STATUS_GPS_FILLUP = 32;

	// g-sensor
	public static final int STATUS_G = 0x100;

	// OBD
	public static final int STATUS_OBD_SPEED = 0x1000;
	public static final int STATUS_OBD_RPM = 0x2000;
	public static final int STATUS_OBD_LEISTUNG = 0x10000;
	public static final int STATUS_OBD_DREHMOM = 0x20000;
	public static final int STATUS_OBD_VERBRAUCH_LPH = 0x4000;
	public static final int STATUS_OBD_VERBRAUCH_LKM = 0x8000;
	
	// Fehler
	public static final int STATUS_OBD_THROTTLE = 0x40000;
	public static final int STATUS_OBD_GANG = 0x80000;
	public static final int STATUS_OBD_MOTOR = 0x100000; 
	public static final int STATUS_OBD_NOCON = 0x200000; 

	// ****************************************************************************************************************************************************
	// Werte der Aufnahme
	//
	// statt LinkedList, ArrayLists nun Array mit max. Anzahl an
	// Messwerten: nur für länger als zwei Stunden absturzgefährdet
	//
	// eigentlich private aber für Uebergabe an Speicherung werden sie auf
	// Public gesetzt
	
	// Statuswerte
	public int[] data_wp_status = new int[ZWEI_STUNDEN];

	// GPS --------------------
	public GeoPoint[] data_geos = new GeoPoint[ZWEI_STUNDEN];
	/**
	 * All data arrays have ZWEI_STUNDEN = 36000 entries (2 h * 3600 s * 5). They are handed
	 * together to WaypointManager, which fills them.
	 */
	public float[] data_bearing = new float[ZWEI_STUNDEN];
	public float[] data_distances = new float[ZWEI_STUNDEN];
	public long[] data_timestamps = new long[ZWEI_STUNDEN];
	public float[] data_altitude = new float[ZWEI_STUNDEN];
	public float[] data_speed = new float[ZWEI_STUNDEN];

	// OBD in vernünftigen Einheiten m/s - mm/s !!!!!!!!!!!!!!
	public short[] data_rpm = new short[ZWEI_STUNDEN];

	// Beschleunigung / g-Werte --------------------
	public float[] data_g_quer = new float[ZWEI_STUNDEN];
	public float[] data_g_langs = new float[ZWEI_STUNDEN];

	// Verbrauch --------------------
	public float[] data_verbrauch_lph = new float[ZWEI_STUNDEN];
	public float[] data_verbrauch_lkm = new float[ZWEI_STUNDEN];

	// Andere Motorwerte --------------------
	public short[] data_leistung = new short[ZWEI_STUNDEN];
	public short[] data_drehmoment = new short[ZWEI_STUNDEN];
	public byte[] data_throttle = new byte[ZWEI_STUNDEN];
	public byte[] data_gang = new byte[ZWEI_STUNDEN];

	// Gefilterte und Laufende Statistiken KEIN ARRAY FUER STATISTIKEN
	public Statistiken mStats;

	// Quickstatistiken
	public Quickstats quickStats;

	// grobe Statistiken
	public int accHoehe = 0;
	public int gefaelle = 0;

	// Maximas manager
	public MaxManager maxMan;

	// Liste der verfügbaren Live-Geos
	public LiveGeoSpeicher liveGeos = new LiveGeoSpeicher();

	// ****************************************************************************************************************************************************
	// Kopie des Context von TrackDrive
	private TrackDrive mmTrackDrive;

	// Aufnahmestatus + ob gerade gespeichert wird --------------------
	public boolean isRecording;
	private boolean saving = false;

	// GPS-Manager --------------------
	private WaypointManager wpm;

	// VideoManager --------------------
	private TDVideo videoManager;

	public IVideoRecording videoRecorder;
	public IVideoRemote videoPlayback;

	public int saved = -1;

	// andere Infos --------------------
	private String trackfin;

	// Autodaten --------------------
	public CarObject car;

	// Oeffentliche Aufnahmedaten --------------------
	// Möglicherweise ist die Max. Steigung, das Max. Gefälle ungenau ;-( Denn
	// es werden nur bestimmte Events ausgewertet
	public float maxNm = 0;

	// Wetterdaten --------------------
	public String oa_wetter = "";
	public float oa_temp = -1000;
	public String oa_wind = "";
	public String oa_startpunkt = "";

	// Hinweis für MapView, wo vermutlich die Trackstartzeit liegt --------------------
	public long vidstarttime = 0;

	// Zusammenspeicher ist noch nicht aufgeräumt ---> hier wird immer die verfälschte Pixellänge - aber Streckenlaenge wird ok..
	private int loaded_size = 0;

	// ****************************************************************************************************************************************************
	private ModeManager mModeManager;
	
	// Verarbeitung einer neuen Aufnahme
	// Live + neu aufgezeichnet --------------------
	public Track(TrackDrive TDcontext, boolean withvideo) {
		// Order matters. trackID must exist before TDVideo gets it. maxMan must exist before
		// WaypointManager and refreshFilteredMaximas. mmTrackDrive must be set first, or
		// refreshFilteredMaximas throws.
		isLoaded = false;
		videoAvail = withvideo;
		mmTrackDrive = TDcontext;
		trackID = System.currentTimeMillis();
		mStats = new Statistiken(this);
		quickStats = new Quickstats(this);
		maxMan = new MaxManager(this);
		if (videoAvail) {
			// The view must already be in the TrackDrive layout.
			VideoView videoV = (VideoView) TDcontext.findViewById(R.id.videoView);

			videoManager = new TDVideo(TDcontext, videoV, trackID);
			videoRecorder = videoManager;

		}
		car = DDApp.getCDS().getCarObj();
		trackfin = car.getFIN();
		wpm = new WaypointManager(data_wp_status, data_geos, data_bearing, data_distances, data_timestamps, data_altitude, data_speed, data_rpm, data_g_quer, data_g_langs, data_verbrauch_lph, data_verbrauch_lkm, data_leistung, data_drehmoment,
				data_throttle, data_gang, TDcontext, maxMan, liveGeos, this);
		refreshFilteredMaximas();
	}

	// Video1 wurde bereits initialisiert, muss und kann, da es
	// unmöglich ist vor Konstruktion ein Video anzuzeigen
	public void setTD(TrackDrive td) {

		// Neueinrichtung von Camvideo/dem gespeicherten Video
		mmTrackDrive = td;
		// Only the loading constructor sets loadedVidFile. Nothing in this class sets it for a
		// live track.
		VideoView videoV = (VideoView) td.findViewById(R.id.videoView);

		videoManager = new TDVideo(videoV, loadedVidFile, td);
		videoPlayback = videoManager;
	}

	/**
	 * The switch_to_* callbacks use mModeManager, so it must be set before they fire.
	 */
	public void setModeManager(ModeManager mm) {
		mModeManager = mm;
	}

	// Getter für Fin -> Welches Auto wurde mit der Aufnahme aufgezeichnet?
	public String getFIN() {
		return trackfin;
	}
	
	// Change Fin for loaded track
	public void setFIN(final String newfin) {
		trackfin = newfin;
		// Also re-resolves car for the new FIN.
		car = DDApp.getCDS().getCarObj(trackfin);
	}
	
	// Id der Aufnahme -> langes Integer
	private final long trackID;

	public long getTrackID() {
		return trackID;
	}

	// Loaded Track -> braucht einen Namen + ein entsprechendes Video
	public final boolean isLoaded;
	public final boolean videoAvail;
	public File loadedVidFile;

	// Zum Laden zuständiges Rohobjekt --------------------
	// Aufnahme geladen
	public Track(long trackid, File videoFile) {
		// A loaded track has no WaypointManager and no TrackDrive context. Its sizes come from
		// setLenght, and refreshFilteredMaximas throws until setTD assigns the context.
		isLoaded = true;
		trackID = trackid;
		loadedVidFile = videoFile;
		videoAvail = videoFile == null ? false : true;
		mStats = new Statistiken(this);
		quickStats = new Quickstats(this);
		maxMan = new MaxManager(this);
	}

	// ****************************************************************************************************************************************************

	// Liefert die Anzahl an Wegpunkten
	public int getTrackSize() {
		// Returns 0 for loaded tracks and after shutdown.
		if (wpm != null)
			return wpm.getGPSfilled();
		return 0;
	}

	// Größe Livegeos
	public int getLiveGPSize() {
		// Returns the same count as getTrackSize.
		if (wpm != null)
			return wpm.getGPSfilled();
		return 0;
	}
	
	// Größe zum Zeichnen, Kopie von getTrackSize als alternativgetter im ModeView
	public int getDrawSize() { 
		// Without a WaypointManager, the value from setLenght is used.
		if (wpm != null) return wpm.getDrawSize();
		else return loaded_size;
	}

	public ArrayList<Maxima> getMaximas() {
		return maxMan.maximas;
	}

	
	public void setLenght(int i) {
		loaded_size = i;
	}
	
	// Track speichern (initiiert vom GUI)
	// Globales Saving -> startet einen Async
	// Task (-> sonst ANR + Blockade des GUI beim Speichern)
	public void saveTrack(IMapInfo mapView) {
		// saving is never reset in this class, so a Track starts at most one save.
		if (!saving) {
			saving = true;
			wpm.setSave();

			// For a live track trackID is the creation time in ms, so the name holds the locale
			// date with "/" turned into "." and the time as "HH.mm" (14:05 gives "14.05"). Line
			// breaks are removed from the car name; without a car the name ends in " ()".
			Date date = new Date(trackID);
			SimpleDateFormat sdf = new SimpleDateFormat("HH.mm");
			String _datum = DateFormat.getDateFormat(DDApp.getContext()).format(date);

			String carString;
			if (car != null) {
				carString = " (" + car.getFahrzeugName().replace("\n", "") + ")";
			} else {
				carString = " ()";
			}
			String fileName = mmTrackDrive.getString(R.string.TD_anfang_filename) + _datum.replace("/", ".") + " " + mmTrackDrive.getString(R.string.TD_filename_datum_uhrzeit_trenner) + " " + sdf.format(date) + " " + carString;

			if (videoAvail) {
				videoRecorder.stopRecording();
			}

			// SaveTask runs asynchronously, so this method returns before saving finishes.
			SaveTask saveTask = new SaveTask(mmTrackDrive, fileName, this, mapView);
			saveTask.execute();
		}
	}

	// Muss bei jedem Verlassen des fragments aufgerufen, um Speicherressourcen zu sparen
	public void shutdown() {
		// Nulling wpm makes a repeated call skip stop and makes the size getters return 0.
		if (wpm != null) {
			wpm.stop();
			wpm = null;
		}
		if (videoManager != null) {
			videoManager.onDestroy();
		}
	}

	// =========================================================================================================================================
	/**
	 * Initiiert die Maxima die zur Anzeige auf der Karte gelangen (anhand der Einstellungen)
	 */
	public void refreshFilteredMaximas() {
		// Sanity
		if (mmTrackDrive == null)
			throw new NullPointerException("kein TD Context zugewiesen");
		// If there are no maxima, filteredMaximas is left as it is.
		if (maxMan.maximas == null)
			return;

		// The existing list is cleared, not replaced, so holders of the same list object see the
		// new content.
		if (maxMan.filteredMaximas == null)
			maxMan.filteredMaximas = new ArrayList<Maxima>();
		else
			maxMan.filteredMaximas.clear();

		int size = maxMan.maximas.size();

		for (int i = 0; i < size; i++) {
			Maxima max = maxMan.maximas.get(i);

			// Types 1 to 6 are each shown only if the matching marker setting is on. Other types
			// are never added.
			switch (max.getType()) {
			case 1: // Geschwindigkeit
				if (mmTrackDrive.alarme.isMarker_speed()) maxMan.filteredMaximas.add(max);
				break;
			case 2: // Drehzahl
				if (mmTrackDrive.alarme.isMarker_drehzahl()) maxMan. filteredMaximas.add(max);
				break;
			case 3: // Leistung
				if (mmTrackDrive.alarme.isMarker_leistung()) maxMan.filteredMaximas.add(max);
				break;
			case 4: // Querbeschleunigung
				if (mmTrackDrive.alarme.isMarker_querbeschl()) maxMan. filteredMaximas.add(max);
				break;
			case 5: // Längsbeschleunigung
				if (mmTrackDrive.alarme.isMarker_laengsacc()) maxMan.  filteredMaximas.add(max);
				break;
			case 6: // Bremsen
				if (mmTrackDrive.alarme.isMarker_laengsbrems()) maxMan.filteredMaximas.add(max);
				break;
			}
		}
	}

	// Geordnete von ITrack auto aufgerufene Methoden --------------------

	@Override
	public void switch_to_startmode() {
		mModeManager.changeMode(STARTMODE);
	}

	@Override
	public void switch_to_livemode() {
		mModeManager.changeMode(LIVEMODE);
	}

	@Override
	public void switch_to_fingermode() {
		// The finger is placed at the current draw size before the mode changes.
		mmTrackDrive.finger1.movePos(getDrawSize());
        mModeManager.changeMode(FINGERMODE);
	}
	
	/**
	 * Delegates to TrackDrive.saveTrack, not to saveTrack here.
	 */
	public void autosave(final String grund) {
		mmTrackDrive.saveTrack(grund);
	}

	/** Verschiebt den Track*/
	public void moveTrack(int lat, int lon) {
		// Offsets are in microdegrees (E6): lat 1000 moves by 0.001°. The whole array is scanned
		// and null slots stay null.
		int size = data_geos.length;
		GeoPoint[] newGeos = new GeoPoint[size];
		
		for (int i = 0; i < size; i++) {
			if (data_geos[i] != null) { 
				GeoPoint gp = 	new GeoPoint(data_geos[i].getLatitudeE6()+lat, data_geos[i].getLongitudeE6()+lon);
				newGeos[i] = gp;
			}
		}
		// A new array is assigned, so any holder of the previous data_geos reference keeps the
		// unshifted points.
		data_geos = newGeos;
	}
	
}
