/*
 * Records a drive into caller-owned parallel arrays, one slot per 200 ms counted from the start
 * time kept in timestamps[0]. GPS fixes enter through onGPS_received and go to GPS_Verarbeitung,
 * while fill_gps stores one GPS slot per call. G readings from GService and OBD packets from the
 * CDS service each advance their own fill index. wp_status gathers per-slot bit flags for which
 * channels hold data. Recording begins on a fix after the first, once OBD speed or a GPS speed
 * manager is present, and setSave freezes input and fixes drawSize to the shortest channel.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.valdatia.cardataservice.BTPopup;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.CDSWerteListener;
import com.valdatia.commons.main.CDS_IFC;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.gservice.GListenerSlow;
import com.valdatia.gservice.GService;
import com.valdatia.trackdrive.ModeManager;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.tasks.GeoTask;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.MaxManager;

public class WaypointManager implements CDSStatusListener, GPS_Interpolator.GPSFiller {
	
	private final static String TAG = "TrackDrive";
	
	Track parent;
	Context context;
	
	/**
	 * Per-slot flags: 0x100 G values, 0x1000 speed, 0x2000 rpm, 0x4000 and 0x8000 consumption,
	 * 0x10000 to 0x80000 power, torque, throttle and gear, 0x100000 and 0x200000 motor status;
	 * fill_gps ORs in its own status bits.
	 */
	private int[] wp_status;
	
	private GeoPoint[] geos;
	private float[] bearing;
	private float[] distances;
	private float[] altitude;
	
	/**
	 * timestamps[0] doubles as the recording start in system milliseconds; while it is zero the G
	 * and OBD paths store nothing.
	 */
	long[] timestamps;
	
	private float[] g_quer;
	private float[] g_langs;
	
	private float[] speed;
	private short[] rpm;
	private float[] verbrauch_lph;
	private float[] verbrauch_lkm;
	private short[] leistung;
	private short[] drehmoment;
	private byte[] throttle;
	private byte[] gang;
	
	private boolean gps_ref_time_avail = false;
	private int gps_filled_to = 0;
	private long gps_reference_offset = 0;
	private boolean isGPSready = false;
	
	private int g_filled_to = 0;
	private GListenerSlow mGListener = new GListenerSlow() {
		@Override
		public void onGValueChanged(double lqueraus, double lbeschl) {
			if (saving) return;
			
			// The listener's longitudinal value is passed as gquer and the negated lateral value
			// as glangs, in that order.
			if (isOBDready || gps_speedman!=null) {
				timecheck_Gs((float) lbeschl, (float) -lqueraus);
			}
		}		
	};
	
	boolean isOBDready = false;
	int obds_filled_to = 0;
	boolean live_visible = true;
	private CDSWerteListener listener = new CDSWerteListener() {
		
		public void onNewDirektWert(BtWertepaket wp) {
			if (saving) return;
			
	  	  	// The first packet above 1 km/h only marks OBD as ready; later packets while recording
	  	  	// switch the parent to finger mode at or below 1 km/h and back to live mode above it,
	  	  	// with live_visible limiting this to one call per change.
	  	  	if (!isOBDready && (wp.getKMH() > 1f)) {
	  	  		isOBDready = true;
	  	  	} else if (isRecording) {
   	  			if (wp.getKMH() <= 1f) {
   	  				if (live_visible) parent.switch_to_fingermode();
   		    		live_visible = false;
   	  			} else {
   	  				if (live_visible == false) parent.switch_to_livemode();
   		    		live_visible = true;
   	  			}
   	  		}
	  	  	
		}
		
		public void onNewBTPaket(BtWertepaket wp) {
			if (saving) return;
			if (timestamps[0] == 0) return;

    		long timenow = wp.getTimestamp();
    		// Slot time is start plus 200 ms per filled slot, e.g. start 10,000 with 3 slots
    		// filled gives 10,600.
    		long next_obd_time = obds_filled_to*200+timestamps[0];
    		
    		
    		// At most one slot is filled per packet, so packets slower than 200 ms let OBD fall
    		// behind the G channel, which pads gaps.
    		if ((paket_alt!=null) && (timenow >= next_obd_time)) {
    			long zeitpunkt = next_obd_time;
        		
        		// Speed and rpm are interpolated to the slot time, the rest come from the newest
        		// packet; e.g. old packet at 10,500, slot 10,600, new packet 10,700 gives f = 0.5,
        		// so 40 and 50 km/h become 45.
        		if ((zeitpunkt - paket_alt.getTimestamp()) <= 200) {
    	    		float f = (zeitpunkt-paket_alt.getTimestamp())/((float) (wp.getTimestamp()-paket_alt.getTimestamp()));
    	    		insert_OBDs(
    	    	    		quick_interp(paket_alt.getKMH(),wp.getKMH(),f),
    	    	    		quick_interp(paket_alt.getRPM(),wp.getRPM(),f),
    	    	    		wp.getBenzinVerbrauchLPH(),wp.getBenzinVerbrauchL100KM(),
    	    	    		wp.getLeistung(),wp.getDrehmoment(),
    	    	    		wp.getTHROTTLE(),
    	    	    		wp.getGang(),wp.getMotorStatus()
    	    	    		);
        		} else {
        			insert_OBDs(wp.getKMH(),wp.getRPM(),wp.getBenzinVerbrauchLPH(),wp.getBenzinVerbrauchL100KM(),
        					wp.getLeistung(),wp.getDrehmoment(),wp.getTHROTTLE(),wp.getGang(),wp.getMotorStatus());
        		}
    		}
    		// The previous packet is kept even when no slot was filled, so the next interpolation
    		// spans only one packet gap.
    		paket_alt = wp;
		}
	};
	
	private CDS_IFC cds;
	
	private GPS_Manager mGPS_Manager;
	GPS_SpeedManager gps_speedman;
	private GPS_Verarbeitung mGPS_Verarbeiter;
	
	private GeoTask mGeoTask;
	
	boolean isRecording = false;
	boolean obdFull = false;
	boolean gFull = false;
	
	boolean saving = false;
	
	BtWertepaket paket_alt;
	
	private final LiveGeoSpeicher liveGeos;
	
	private final MaxManager maxMan;
		
	/**
	 * The arrays are kept by reference, so every write lands in the caller's arrays; each needs at
	 * least 36000 entries, since fill indices run up to 35999.
	 */
	public WaypointManager(
			int[] wp_status,
			GeoPoint[] geos, float[] bearing, float[] distances,
			long[] timestamps, float[] altitude,
			float[] speed, short[] rpm, float[] g_querbeschl, float[] g_lbeschl,
			float[] lph, float[] lkm, short[] leistung, short[] drehmoment,
			byte[] throttle, byte[] gang,
			
			Context c, MaxManager maxMan, LiveGeoSpeicher liveGeos, Track parent
			) {
		this.wp_status = wp_status;
		
		this.geos = geos;
		this.bearing = bearing;
		this.distances = distances;
		this.timestamps = timestamps;
		this.altitude = altitude;
		
		this.speed = speed;
		this.rpm = rpm;
		this.g_quer = g_querbeschl;
		this.g_langs = g_lbeschl;
		this.verbrauch_lph = lph;
		this.verbrauch_lkm = lkm;
		this.leistung = leistung;
		this.drehmoment = drehmoment;
		this.throttle = throttle;
		this.gang = gang;
		
		this.maxMan = maxMan;	
		this.liveGeos = liveGeos;
		
		this.parent = parent;
		context = c;
		
		cds = DDApp.getCDS();
	  	cds.registerStatusListener(this);
  	  	int[] sync_ids = {
  	  			12, 11, 3, 1, 2
  	  			};
  	  			int[] direkt_ids = {3};
  	  	cds.bestellung(listener, sync_ids, direkt_ids, true);

  	  	gps_speedman = null;	
  	  	mGPS_Manager = new GPS_Manager(this,c);
  	  	
  	  	GService.registerListener(mGListener);
  	  	
  	  	// Only a pro car stores power, torque and gear in insert_OBDs.
  	  	pro = (parent.car.getType() == CarObject.CO_TYPE.PRO);
	}
	
	public interface IAufnahmeCallback {
		public void switch_to_fingermode();
		public void switch_to_livemode();
		public void switch_to_startmode();
	}
	
	private int drawSize = 0;
	
	private final boolean pro;
	
	/**
	 * Nulling cds and mGPS_Manager makes a repeated call skip their teardown.
	 */
	public void stop() {
		if(pop!=null)pop.dismiss();
		if (cds!=null) {
			cds.abbestellen_alles();
			cds.unregisterStatusListener(this);
			cds = null;
		}
		if (mGeoTask != null) { mGeoTask.cancel(true); mGeoTask = null; }
		
		GService.unregisterListener(mGListener);
		
		if (mGPS_Manager != null) {
			mGPS_Manager.unreg();
			mGPS_Manager = null;
		}
		
	}
		
	/**
	 * saving is set before stop() so callbacks arriving meanwhile return early, and drawSize is
	 * computed once all input has ceased.
	 */
	public void setSave() {
		mTimeoutHandler.stop();
		saving = true;
		stop();
		if (mGPS_Verarbeiter != null) mGPS_Verarbeiter.record_stopped();
		
		drawSizeCheck();
		
		Log.i("test","GPS "+gps_filled_to+" g "+g_filled_to+" obd "+obds_filled_to);
	}

	/**
	 * drawSize is the smallest fill count; e.g. GPS 120, G 118, OBD 119 gives 118, and OBD is
	 * ignored when a GPS speed manager is set.
	 */
	private void drawSizeCheck() {
		int s = gps_filled_to;

		if (g_filled_to < s) s = g_filled_to;
		
		if (gps_speedman != null) {
			drawSize = s;
		} else {
			if (obds_filled_to < s) s = obds_filled_to;
			drawSize = s;
		}
	}
	
	public int getDrawSize() {
		return drawSize;		
	}
	
	protected void onGPS_received(Location loc) {
		if (saving) return;
		
		// The first fix only marks GPS as ready and shows start mode; recording waits for a later
		// fix.
		if (!isGPSready) {
			isGPSready = true;
			parent.switch_to_startmode();
			return;
		} else if (!((gps_speedman != null) || isOBDready)) {
			return;
		}
		
		// Runs once per recording: the start time set here is the base of every channel's slot
		// times.
		if (!gps_ref_time_avail ) {
			isRecording = true;
			parent.isRecording = true;
			
			if (parent.videoAvail) {
				if ((parent.videoRecorder != null)) parent.videoRecorder.startRecording();
			}
			
			gps_ref_time_avail = true;
			long currentSystemTime = System.currentTimeMillis();
			timestamps[0] = currentSystemTime;
			gps_reference_offset = currentSystemTime - loc.getTime();
			
	  		mGPS_Verarbeiter = new GPS_Verarbeitung(this);
	  		mGeoTask = new GeoTask(parent,context);
	  		mGeoTask.execute(loc);
	  		parent.switch_to_livemode();
	  		
		}
			maxMan.checkMaxiGPs();
			
			// Coordinates become microdegrees, and the map gets speed converted from m/s to km/h.
			GeoPoint geo_temp = new GeoPoint((int) (loc.getLatitude()*1E6),(int) (loc.getLongitude()*1E6));
			
			((TrackDrive)context).centerMapLive(geo_temp,loc.getSpeed()*3.6f);
			liveGeos.takeNewGeo(geo_temp,loc.getBearing());
		
		// mGPS_Verarbeiter is created in the block above, which runs before any fix reaches this
		// line.
		mGPS_Verarbeiter.handleLocation(loc);
		
		drawSizeCheck();
	}
	
	public void fill_gps(double euro_lat,double euro_lon,
			double euro_hoehe_ft,
			double euro_speedokn,
			int status) {
		// 36000 slots of 200 ms cover two hours; once GPS is full, autosave starts only when OBD
		// and G are full too.
		if (gps_filled_to >= 36000) {
			if (obdFull && gFull) {
				parent.autosave(context.getString(R.string.TD_Batteriestand_dauer));
				return;
			} else return;
		}
		
		GeoPoint geo = new GeoPoint((int) Math.round(euro_lat*1E6),(int) Math.round(euro_lon*1E6));
		
		if (!saving) maxMan.runTestHoehe((float) euro_hoehe_ft);
		
		// The previous slot receives the distance and bearing of the leg to this point, so the
		// last slot's values stay unset.
		if (gps_filled_to > 0) {
			float[] distance_temp = new float[2];
			Location.distanceBetween( geos[gps_filled_to-1].getLatitudeE6()/1E6, geos[gps_filled_to-1].getLongitudeE6()/1E6,
					geo.getLatitudeE6()/1E6, geo.getLongitudeE6()/1E6,
					distance_temp );
			
			distances[gps_filled_to-1] = distance_temp[0];
			bearing[gps_filled_to-1] = distance_temp[1];
		}
		
		// The input is multiplied by 3.6, the m/s to km/h factor.
		float speed_kmh = (float) (euro_speedokn*3.6);
		if (gps_speedman != null) {
			speed[gps_filled_to] = speed_kmh;
			if (ModeManager.isMode(TrackDrive.LIVEMODE)) {
				maxMan.runTestOBD(0, speed_kmh, 0, gps_filled_to);
			}
		} else {
			// Without a GPS speed manager, GPS speed replaces the stored speed only when that
			// value is above 254.
			if (speed[gps_filled_to] > 254) speed[gps_filled_to] = (float) speed_kmh;
		}
		
		// ORing keeps the G and OBD flags already set for this slot.
		wp_status[gps_filled_to] = wp_status[gps_filled_to] | status;
		
		geos[gps_filled_to] = geo;
		// Slot times are derived from the index, not from the fix; slot 0 keeps the start time.
		timestamps[gps_filled_to] = timestamps[0]+(gps_filled_to*200);
		altitude[gps_filled_to] = ((float) euro_hoehe_ft) - 45f;
		gps_filled_to++;
		
	}
	
	public int getGPSfilled() {
		drawSizeCheck();
		
		return drawSize;
	}
	
	// Fills skipped 200 ms slots with zero values before storing the current reading
	void timecheck_Gs(float gquer,float glangs) {
		if (timestamps[0] == 0) return;
		
		long timenow = System.currentTimeMillis();
		long next_g_time = g_filled_to*200+timestamps[0];
		if (next_g_time == 0) return;
		
		if ((timenow >= next_g_time)) {
			// Example: start 10,000, 5 slots filled, so the next slot is 11,000; at 11,450 zeros
			// fill slots 5 and 6 and the reading goes to slot 7; a reading before the next slot
			// time is dropped.
			while( timenow-next_g_time >= 200) {
				next_g_time+=200;
				insert_Gs(0f,0f);
			}
			
			insert_Gs(gquer, glangs);
		}
	}
	
	public void insert_Gs(float gquer,float glangs) {
		if (saving) return;
		// gFull is one of the two conditions fill_gps checks before autosaving.
		if (g_filled_to >= 36000) {
			gFull = true;
			return;
		}
		
		if (ModeManager.isMode(TrackDrive.LIVEMODE)) {
			maxMan.runTestG(gquer,glangs, g_filled_to);
		}
		
		g_quer[g_filled_to] = gquer;
		g_langs[g_filled_to] = glangs;
		
		wp_status[g_filled_to] = wp_status[g_filled_to] | 0x100;
		
		g_filled_to++;
	}
	
	/**
	 * f is clamped: at or above 1 it returns b, at or below 0 it returns a; e.g. a 2000, b 3000, f
	 * 0.25 gives 2250.
	 */
	float quick_interp(float a, float b, float f) {
		if (!(f >= 1f)) {
			if (f <= 0f) b = a;
			else b = a+(b-a)*f;
		}
		return b;
	}
	
	/**
	 * A negative value marks a channel as missing: its array entry and flag are left unset, yet
	 * the slot index still advances, keeping OBD aligned to 200 ms slots.
	 */
	public void insert_OBDs(float speed, float rpm, float verbrauch_lph, float verbrauch_lkm,
			double leistung, double drehmoment,
			float throttle, int gang,
			int motorstatus
			) {
		if (!isRecording) return;
		if (obds_filled_to >= 36000) {
			obdFull = true;
			return;
		}
		
		if (ModeManager.isMode(TrackDrive.LIVEMODE)) {
			maxMan.runTestOBD(rpm,speed,(int) leistung, obds_filled_to);
		}
		
		if (speed >= 0) {
			this.speed[obds_filled_to] = speed;
			wp_status[obds_filled_to] |= 0x1000;
		}
		if (rpm >= 0) {
			this.rpm[obds_filled_to] = (short) rpm;
			wp_status[obds_filled_to] |= 0x2000;
		}
		if (verbrauch_lph >= 0f) {
			this.verbrauch_lph[obds_filled_to] = verbrauch_lph;
			wp_status[obds_filled_to] |= 0x4000;
		}
		// Per-100 km consumption above 999 is stored as 999 and still flagged.
		if (verbrauch_lkm > 999f) {
			this.verbrauch_lkm[obds_filled_to] = 999f;
			wp_status[obds_filled_to] |= 0x8000;
		} else if (verbrauch_lkm >= 0f) {
			this.verbrauch_lkm[obds_filled_to] = verbrauch_lkm;
			wp_status[obds_filled_to] |= 0x8000;
		}
		
		if (pro) {
			if (leistung >= 0) {
				this.leistung[obds_filled_to] = (short) leistung;
				wp_status[obds_filled_to] |= 0x10000;
			}
			if (drehmoment >= 0 ) {
				this.drehmoment[obds_filled_to] = (short) drehmoment;
				wp_status[obds_filled_to] |= 0x20000;
			}
			if (gang >= 0) {
				this.gang[obds_filled_to] = (byte) gang;
				wp_status[obds_filled_to] |= 0x80000;
			}
		}
		
		if (throttle >= 0f) {
			this.throttle[obds_filled_to] = (byte) throttle;
			wp_status[obds_filled_to] |= 0x40000;
		}
		
		// Status 1 and -1 set separate bits; any other value sets neither.
		if (motorstatus == 1) {
			wp_status[obds_filled_to] |= 0x100000;
		} else if (motorstatus == -1) {
			wp_status[obds_filled_to] |= 0x200000;
		}
		
		obds_filled_to++;
	}

	public void onCarConnected(CarObject car) {
		
	}
	public void onFzStatusChanged(FzStatus fzstatus) {
		
	}
	public void onCarDisconnected() {
		mTimeoutHandler.stop();
		if(pop!=null)pop.dismiss();
		((TrackDrive)context).noBTcon();
	}
	
	/**
	 * During a connection loss the timeout handler pads OBD slots until the link returns or the
	 * car disconnects.
	 */
	public void onBTConnectionLoss() {
		mTimeoutHandler.start();
		
	    pop = new BTPopup(context,0.15f,0.2f);
	}
	
	BTPopup pop;
	
	public void onBTConnectionRestored() {
		if (pop != null) pop.dismiss();
		
		mTimeoutHandler.stop();
		
	}
	
	TimeoutHandler mTimeoutHandler = new TimeoutHandler();
	/**
	 * Ticks every 200 ms, inserting an all-missing OBD slot each time; after 60 s it reports the
	 * lost connection instead. starttime below zero marks it stopped, so a tick already queued
	 * when stop() runs does nothing.
	 */
	class TimeoutHandler extends Handler {
		long starttime = -1;
		long endtime = 0;
		void start() {
			starttime = System.currentTimeMillis();
			endtime = starttime + 60 * 1000;
			sendEmptyMessageDelayed(0, 200);
		}
		void stop() {
			removeMessages(0);
			starttime = -1;
		}
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (starttime < 0) return;
			
			if (endtime > System.currentTimeMillis()) {
				// With all values negative the slot gets no OBD flags, and nothing is added unless
				// recording is active.
				insert_OBDs(-1,-1,-1,-1, -1,-1, -1,-1, -1);
				sendEmptyMessageDelayed(0, 200);
			} else {
				((TrackDrive)context).noBTcon();
			}
		}
	}
	
}
