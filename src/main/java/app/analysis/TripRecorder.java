/*
 * Holds one drive's samples in arrays of DATABLOCKSIZE slots, filled either from a stored track by
 * LoadTrackTask or live by a RouteTracker. Both loading constructors look for a file named after
 * the track with ".mp4" to decide hasVideo. The map-and-video constructor also starts the load,
 * which calls back into onLoaded to index the points in routeBuffer, center the map and notify the
 * SaveCallback. The recording constructor takes the current car and builds the tracker. When
 * recording stops, onRecordingStopped either saves the drive through SaveTrackTask or releases the
 * tracker and video controller.
 */
package app.analysis;

import listener.MessageDisplay;
import listener.PauseListener;
import app.video.VideoCallback;
import app.video.VideoSink;
import app.video.VideoTarget;
import app.files.TrackNames;

import app.application.BaseApplication;
import app.car.CarObject;
import app.documents.DocumentEntry;
import app.maxima.MaximaTracker;
import app.overlay.ToolbarIds;
import app.overlay.ViewIds;
import app.track.LoadTrackTask;
import app.track.ReverseGeocodeTask;
import app.track.SaveTrackTask;
import app.tracking.RouteTracker;
import app.ui.Toasts;
import media.video.VideoController;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.VideoView;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Messdaten einer Fahrt. Lädt gespeicherte Fahrten oder erfasst neue Fahrten
 * für die spätere Speicherung.
 */
public class TripRecorder implements ReverseGeocodeTask.LocalityCallback, MessageDisplay, LoadTrackTask.TrackLoadCallback {

	/** Speichermöglichkeit für alle Werte der Messdaten-Datei */
	public final static int DATABLOCKSIZE = 36000; // Punkte
	/**
	 * Slots can stay null; shiftPoints and RouteBuffer.setPoints skip null entries.
	 */
	public LatLng[] points = new LatLng[DATABLOCKSIZE];
	public float[] speeds = new float[DATABLOCKSIZE], altitudes = new float[DATABLOCKSIZE],
			loads = new float[DATABLOCKSIZE], torques = new float[DATABLOCKSIZE];
	public int[] ints = new int[DATABLOCKSIZE];
	public long[] timestamps = new long[DATABLOCKSIZE];
	public float[] pressures = new float[DATABLOCKSIZE], temperatures = new float[DATABLOCKSIZE],
			accelX = new float[DATABLOCKSIZE], accelY = new float[DATABLOCKSIZE];
	public short[] rpms = new short[DATABLOCKSIZE], gears = new short[DATABLOCKSIZE], modes = new short[DATABLOCKSIZE];
	public byte[] dataFlags = new byte[DATABLOCKSIZE], stateFlags = new byte[DATABLOCKSIZE];
	public boolean paused, finished = false;
	/** Told when the recording pauses, while pauseListenerEnabled is set. */
	public PauseListener pauseListener;
	public boolean pauseListenerEnabled;
	public int pointIndex = -1, errorCount = 0, skipCount = 0;
	public float totalDistance = 0;
	public String description = "", fuelName = "";
	private String carId;
	public RouteStats routeStats;
	public MaximaTracker maximaTracker;
	public SegmentStats segmentStats;
	public DocumentEntry videoFile;	
	public RouteBuffer routeBuffer = new RouteBuffer();
	public VideoTarget videoTarget;
	public VideoSink videoSink;
	public float lastValue = -1000;
	public long lastTime = 0;
	public final boolean loaded, hasVideo;
	public String locality = "";
	/** Weather of the drive (TD_Tracks "temperatur" and "wetter"). */
	public float temperature;
	public String weather = "";
	/** Start time of the drive's video in ms (TD_Tracks "videoStart"). */
	public long videoStart;
	/**
	 * Fallback value for getStatus, used only while no tracker exists; written by setStatus.
	 */
	private int status = 0;
	/**
	 * Set by the first saveTrack call so that a repeated stop starts no second SaveTrackTask.
	 */
	boolean saveStarted = false;

	/** Car zu dieser Testfahrt */
	public CarObject car;

	public static interface SaveCallback {
		void onSaved();
	}

	private final long startTime;
	SaveCallback saveCallback;
	private VideoController videoController;
	Activity activity;
	/** Map zur Anzeige der gefahrenen Strecke */
	TDMapView mapView;
	private RouteTracker recorderTask;

	/**
	 * Lädt eine gespeicherte Fahrt
	 */
	public TripRecorder(final Context context, final ContentValues res) {
		loaded = true;
		this.startTime = LoadTrackTask.readLong(res, "timestamp");
		String filenameWOExt = TrackNames.fileBase(res);
		final DocumentEntry track = LoadTrackTask.findTrackFile(res);
		videoFile = track != null ? track.findChild(filenameWOExt + ".mp4") : null;
		hasVideo = videoFile != null;
		routeStats = new RouteStats(this);
		segmentStats = new SegmentStats(this);
		// No map view is available here, so the maxima tracker gets null.
		maximaTracker = new MaximaTracker(this, null);
		new LoadTrackTask(context, res, this).load();
	}
		
	/**
	 * Lädt eine gespeicherte Fahrt mit Karten- und Videoanzeige
	 */	
	public TripRecorder(final Activity context, TDMapView mapView,
	      final ContentValues res, final VideoCallback callback,
			SaveCallback saveCallback) {
		loaded = true;
		
		this.activity = context;
		this.saveCallback = saveCallback;
		this.mapView = mapView;
		this.startTime = LoadTrackTask.readLong(res, "timestamp");
		
		String filenameWOExt = TrackNames.fileBase(res);
		
		final DocumentEntry track = LoadTrackTask.findTrackFile(res);
		videoFile = track != null ? track.findChild(filenameWOExt + ".mp4") : null;
		hasVideo = videoFile != null;
		
		// One VideoController over the layout's VideoView serves as both videoTarget and
		// videoSink.
		if (hasVideo) {
			VideoView videoView = (VideoView) context.findViewById(ToolbarIds.videoView);
			videoController = new VideoController(videoView, videoFile, callback);
			videoTarget = videoController;
			videoSink = videoController;
		}
		
		this.routeStats = new RouteStats(this);
		this.segmentStats = new SegmentStats(this);
		this.maximaTracker = new MaximaTracker(this, mapView);
		
		// The load reports its result through onLoaded.
		new LoadTrackTask(context, res, this).start(this);
	}
	
	/**
	 * Erfasst eine neue Fahrt
	 */
	public TripRecorder(final Activity context, final RouteTracker.TrackListener listener, TDMapView mapView, boolean recordVideo) {
		this.activity = context;
		this.loaded = false;
		this.hasVideo = recordVideo;
		// New drives take their start time from the clock; the track name and the video controller
		// both use it.
		this.startTime = System.currentTimeMillis();
		routeStats = new RouteStats(this);
		segmentStats = new SegmentStats(this);
		maximaTracker = new MaximaTracker(this, mapView);
		 
		if (recordVideo) {
			VideoView videoView = (VideoView) context.findViewById(ToolbarIds.videoView);
			// The controller serves as videoSink in both cases; for stored trips also as
			// videoTarget.
			videoController = new VideoController(context, this, videoView, startTime);
			videoSink = videoController;
		}
		
		car = BaseApplication.getBluetoothManager().getCurrentCar();
		carId = car.getName();
		
		// The last argument is true only for the PRO car variant.
		recorderTask = new RouteTracker(context, maximaTracker, this, mapView, listener, this, this,
				car.getVariant() == CarObject.Variant.PRO);
	}

	@Override
	public void showMessage(String text) {
		Toasts.showShortToast(activity, text);
	}

	/** The live recording's tracker, or null for a stored drive and after release. */
	public RouteTracker getRouteTracker() {
		return recorderTask;
	}

	@Override
	public void close() {
		activity.finish();
	}

	@Override
	public void onRecordingStopped(String sequence) {
		// While a tracker exists, the status is its sent count: 6 or more sends save the drive, 5
		// or fewer only release tracker and video.
		if (getStatus() > 5) {
			saveTrack();
			if (sequence != null) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
				// The sequence is stored under "tdautosave" only on the save path and only when it
				// is not null.
				prefs.edit().putString("tdautosave", sequence).apply();
			}
		} else {
			release();
		}
	}

	private void saveTrack() {
		if (saveStarted) return;
		saveStarted = true;
		// The tracker is stopped before video recording stops and before the save task starts.
		recorderTask.stop();
		final Date d = new Date(startTime);
		SimpleDateFormat sdfzeit = new SimpleDateFormat("HH.mm");
		
		final String datum = DateFormat.getDateFormat(BaseApplication.getAppContext()).format(d);
		// Line breaks are removed from the car's display name, so "A\nB" becomes " (AB)"; with no
		// car the suffix is " ()".
		final String carName = car != null ? " (" + car.getDisplayName().replace("\n", "") + ")" : " ()";
		// Built from the date prefix, the locale date with "/" replaced by ".", the time prefix,
		// the start time as "HH.mm" and the car suffix, so two spaces precede the suffix.
		String trackName = activity.getString(ViewIds.datePrefix) + datum.replace("/", ".") + " " +
		   activity.getString(ViewIds.timePrefix) + " "
				+ sdfzeit.format(d) + " " + carName;

		if (hasVideo) {
			videoSink.stopRecording();
		}
		new SaveTrackTask(activity, trackName, this).execute();

	}

	@Override public void onLocalityFound(String locality) {
		this.locality = locality;
	}
	
	public int getStatus() {
		// Once release has nulled the tracker, this returns the value given to setStatus.
		return recorderTask != null ? recorderTask.getSentCount() : status;
	}
	
	public String getCarId() {
		return carId;
	}
	
	/**
	 * Returns the tracker's own maxima list, not a copy.
	 */
	public ArrayList getTracePoints() {
		return maximaTracker.maxima;
	}
	
	/** Startzeit */
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Deltas are in microdegrees, so deltaLat 1500 adds 0.0015 degrees. A new array replaces
	 * points, and routeBuffer keeps the array it was given earlier.
	 */
	public void shiftPoints(int deltaLat, int deltaLng) {
		// Geokoordinaten werden als double gespeichert, aber sind letztlich
		// ja Integer in Mikrograd
		int le = points.length;
		LatLng[] pts2 = new LatLng[le];
		for (int n = 0; n < le; n++) {
			if (points[n] != null) {
				pts2[n] = new LatLng(points[n].latitude
						+ deltaLat / 1E6d, points[n].longitude
						+ deltaLng / 1E6d);
			}
			
		}
		points = pts2;
	}
	
	/**
	 * Only the segment statistics are updated; the points stay where they are.
	 */
	public void adjustOffset(int deltaLat, int deltaLng) {
		segmentStats.updateStats(deltaLat, deltaLng);
	}
	
	/**
	 * carId is assigned before the lookup, so it keeps the new id even when the lookup finds no
	 * car and the exception is thrown.
	 */
	public void setCar(String carId) {
      this.carId = carId;
		car = BaseApplication.getBluetoothManager().getCar(this.carId);
		if (car == null) {
			throw new NullPointerException("FIN " + carId + " Null Car");
		}
   }
	
	public void setStatus(int errorCount) {
		this.status = errorCount;
	}
	
	/**
	 * Nulling the tracker makes repeated calls skip it and makes getRouteTracker return null. The
	 * video controller is released on every call.
	 */
	public void release() {
		if (recorderTask != null) {
			recorderTask.release();
			recorderTask = null;
		}
		if (videoController != null) {
			videoController.release();
		}
	}
	
	/**
	 * On failure the activity shows a toast and finishes. On success the first non-null point, or
	 * (0,0) if there is none, centers the map before finished is set.
	 */
	@Override public void onLoaded(boolean success) {
		
		if (!success) {
			Toasts.showShortToast(activity, activity.getString(ViewIds.loadFailed));
			activity.finish();
			return;
		}
		
		routeBuffer.setPoints(points);
		mapView.centerOn(routeBuffer.getFirstPoint());
		finished = true;
		
		if (saveCallback != null) {
			saveCallback.onSaved();
		}
	}
	
	/**
	 * Records the first and last non-null index of the points array and answers point queries,
	 * returning emptyPoint when it holds none.
	 */
	public static class RouteBuffer {

		int firstIndex = -1;
		int lastIndex = -1;
		int span = 0;
		boolean hasPoints = false;
		private LatLng[] routePoints = null;
		final LatLng emptyPoint = new LatLng(0, 0);

		public int getFirstIndex() {
			return hasPoints ? firstIndex : 0;
		}

		public LatLng getFirstPoint() {
			return hasPoints ? routePoints[firstIndex] : emptyPoint;
		}

		public int getLastIndex() {
			return hasPoints ? lastIndex : 0;
		}

		public LatLng getLastPoint() {
			return hasPoints ? routePoints[lastIndex] : emptyPoint;
		}

		/**
		 * Indices are clamped at both ends only: with points at slots 3 to 10, index 0 returns
		 * slot 3 and index 36000 returns slot 10. Index 50 returns the raw slot, which is null.
		 */
		public LatLng getPointAt(int idx) {
			if (!hasPoints) {
				return emptyPoint;
			}
			if (idx >= routePoints.length) {
				return getLastPoint();
			}
			if (idx <= 0) {
				return getFirstPoint();
			}
			return routePoints[idx];
		}

		public boolean isReady() {
			return hasPoints;
		}

		/**
		 * Keeps a reference to the array rather than a copy. firstIndex is only set while
		 * negative, so a second call keeps the earlier first index. Slots 3 to 10 give a span of
		 * 7; an all-null array leaves both indices at -1 and the span at 0.
		 */
		void setPoints(LatLng[] points) {
			if (points == null) {
				return;
			}
			routePoints = points;
			for (int n = 0; n < points.length; n++) {
				if (points[n] != null) {
					if (firstIndex < 0) {
						firstIndex = n;
					}
					lastIndex = n;
				}
			}
			if (firstIndex < 0) {
				// keine Punkte gefunden
				hasPoints = false;
			} else {
				hasPoints = true;
			}
			span = lastIndex - firstIndex;
		}
	}
}
