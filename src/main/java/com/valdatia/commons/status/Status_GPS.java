package com.valdatia.commons.status;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * GPS.
 * - interne Logik fuer Timeout
 * - eintragen in Liste der Listener
 */
public class Status_GPS implements LocationListener {

	public static final int ROT=1;
	public static final int GELB=2;
	public static final int GRUEN=3;
	public static final int OFF=4;
	
	
	public Status_GPS(Context context){
		
		locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	}


	/**
	 * interface welches alle interresierten Klassen benutzen koennen um vom GPS Status
	 * informiert zu werden
	 */
	public interface Status_GPS_listener{
		public void onGPSStatusChanged(int gps_status);
	}

	int lastStatus;

	private ArrayList<Status_GPS_listener> status_liste = new ArrayList<Status_GPS_listener>(4);
	LocationManager locManager;

	public void registerForGPSStatus(Status_GPS_listener listener){
		status_liste.add(listener);
		// A new listener hears the current status at once, and so do all others.
		sendStatus(lastStatus);
	}

	public void unregisterForGPSStatus(Status_GPS_listener listener){
		status_liste.remove(listener);
	}

	public void start(){
		// Fixes are requested every 1000 ms with no minimum distance, so they keep arriving while
		// standing still. The 3000 ms timeout therefore allows about three missed fixes.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		// The last known fix may be null. onLocationChanged ignores null, so lastStatus keeps its
		// start value 0, which matches none of the status constants.
		onLocationChanged(locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
	}


	public void stop(){
		// Pending timeouts are dropped so no ROT is sent after stop.
		timeoutHandler.removeMessages(0);
		locManager.removeUpdates(this);
	}

	/**
	 * Hilfsfunktion für Views damit diese direkt am Anfang den aktuellen Status erfahren ohne Listener
	 */
	public int getLastStatus(){
		return lastStatus;
	}


	/**
	 * hilfsfunktion um alle Listener zu verstaendigen
	 * @param status
	 */
	void sendStatus(int status){
		lastStatus=status;

		int size = status_liste.size();
		// A null entry is removed in place. Stepping i and size back keeps the loop on the element
		// that moved into slot i.
		for (int i = 0; i < size; i++) {
			Status_GPS_listener listener = status_liste.get(i);
			if (listener == null) {
				status_liste.remove(i);
				i--;
				size--;
			} else {
				listener.onGPSStatusChanged(lastStatus);
			}
		}
	}

	/**
	 * Setzen des GPS Status
	 * @param mLocation
	 */
	private void setStatus(Location mLocation) {
		// Accuracy is in metres. 0 or less gives ROT, under 50 gives GRUEN, under 250 gives GELB,
		// anything else gives ROT. For example, 120 m gives GELB.
		if (mLocation == null) 
			//GPS ist evtl. nicht eingeschalten
			sendStatus(ROT);
		else 
			if (mLocation.getAccuracy()<=0) {
				//GPS ist evtl. nicht eingeschalten
				sendStatus(ROT);
			} else if (mLocation.getAccuracy() < 50) {
				//GPS aktiviert
				sendStatus(GRUEN);	
			} else if (mLocation.getAccuracy() < 250f) {
				//Genauigkeit eingeschraenkt
				sendStatus(GELB);
			} else {
				//Genauigkeit zu schlecht
				sendStatus(ROT);
			}
	}
	

	/**
	 * 
	 * ---- Listener stuff ----
	 * 
	 */

	@Override
	public void onLocationChanged(Location mLocation) {
		if (mLocation != null){
			timeoutHandler.removeMessages(0);
			// Each fix restarts the timeout. If no new fix arrives within 3 s, timeoutHandler
			// sends ROT.
			timeoutHandler.sendEmptyMessageDelayed(0, 3000);
			setStatus(mLocation);
		}
	}


	Handler timeoutHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sendStatus(ROT);
		}
	};
	@Override
	public void onProviderDisabled(String provider) {
		sendStatus(OFF);
	}


	@Override
	public void onProviderEnabled(String provider) {
		// Enabling the provider still reports ROT. Only a fix can raise the status.
		sendStatus(ROT);
	}


	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// AVAILABLE sends nothing. GELB and GRUEN come only from setStatus.
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			sendStatus(ROT);
		}
	}
}
