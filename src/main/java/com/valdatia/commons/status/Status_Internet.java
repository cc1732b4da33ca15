/*
 * Tracks whether the device has an active network connection and pushes changes to registered
 * listeners. A NetworkConnectivityListener posts to mHandler, whose handleMessage re-runs
 * mobileStatus. mobileStatus queries ConnectivityManager and stores netStatus before it calls
 * sendStatus, so isConnected() already reflects the new state when listeners are called. Callers
 * construct the object, call start to begin listening and get an immediate check, and call stop to
 * end it.
 */
package com.valdatia.commons.status;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public class Status_Internet {

	/**
	 * Codes passed to listeners as newStatus; mobileStatus only ever sends WIFI_CONNECTED,
	 * CONNECTED or DISCONNECTED.
	 */
	public final static int CONNECTED = 0;
	public final static int CONNECTING = 1;
	public final static int DISCONNECTED = 2;
	public final static int WIFI_CONNECTED = 3;
	public final static int WIFI_DISCONNECTED = 4;
	public final static int GPRS=5;
	public final static int EDGE=6;
	public final static int THREEG=7;
	public final static int HSPEED=8;
	public final static int SIM_LOCKED=9;
	public final static int SIM_NOT_FOUND=10;
	public final static int UNKOWN=-1;

	/**
	 * das Interface fuer andere Klassen ueber Änderungen der globalen Internet Verbindung
	 */
	public interface Status_Net_listener{
		public void onNetStatusChanged(int newStatus, boolean isConnected);
	}

	/**
	 * Liste welche alle auf Internet verbindungen interresierte Klassen halten
	 */
	private ArrayList<Status_Net_listener> status_liste = new ArrayList<Status_Net_listener>(4);

	Context context;
	NetworkConnectivityListener networkConnectivityListener;

	/**
	 * After the first mobileStatus call only CONNECTED or DISCONNECTED is assigned; UNKOWN stays
	 * until then, so isConnected() is false before start or registration.
	 */
	public int netStatus =UNKOWN;
	public int netType=UNKOWN;

	private ConnectivityManager conManager;
	private NetworkInfo mobilesInternet;
	private WifiManager wifi;
	private TelephonyManager telManager;

	public void registerForNetStatus(Status_Net_listener listener){
		// mobileStatus re-checks the network and notifies every registered listener, not just the
		// new one, so the new listener gets the current state at once.
		status_liste.add(listener);
		mobileStatus();
	}

	public void unregisterForNetStatus(Status_Net_listener listener){
		status_liste.remove(listener);
	}

	public Status_Internet(Context context){
		this.context=context;
		conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobilesInternet = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		networkConnectivityListener = new NetworkConnectivityListener();
		// mHandler is a field initializer, which Java runs before this constructor body, so it is
		// already set here.
		networkConnectivityListener.registerHandler(mHandler, 0);

		wifi=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void start(){
		networkConnectivityListener.startListening(context);
		mobileStatus();
	}

	public void stop(){
		networkConnectivityListener.stopListening();
	}

	public boolean isConnected(){
		return netStatus ==CONNECTED;
	}

	/**
	 * hilfsfunktion um alle Listener ueber neuen Status zu informieren
	 * @param status
	 */
	private void sendStatus(int status){
		int size = status_liste.size();
		for (int i = 0; i < size; i++) {
			Status_Net_listener listener = status_liste.get(i);
			if (listener == null) {
				// Decrementing i and size after a removal makes the loop revisit the index that
				// now holds the next listener, so none is skipped.
				status_liste.remove(i);
				i--;
				size--;
			} else {
				listener.onNetStatusChanged(status, isConnected());
			}
		}
	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			mobileStatus();
		}

	};

	public void mobileStatus()
	{
		NetworkInfo activeNet = conManager.getActiveNetworkInfo();
		if ((activeNet != null) && activeNet.isConnected())
		{
			if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
				netStatus = CONNECTED;
				sendStatus(WIFI_CONNECTED);
			} else if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE) {
				netStatus = CONNECTED;
				sendStatus(CONNECTED);
			}
		}
		else
		{
			netStatus = DISCONNECTED;
			sendStatus(DISCONNECTED);
		}
	}

}
