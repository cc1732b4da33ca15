/*
 * Bridges a Bluetooth classic link to an external GPS receiver into location updates. The
 * constructor builds a BasicBTClassicCon with this object as its event listener and fixes the
 * target MAC; connectGPS and disconnectGPS only forward to that connection. Each char message goes
 * through NMEAParser.parse: a non-null Location is passed to the ExternalGPSReceiver, anything
 * else is only logged as an error. Integer messages and failed connects are ignored.
 */
package com.valdatia.bt.exGPS;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.valdatia.basic.gps.NMEAParser;
import com.valdatia.bt.BTEvents_IFC;
import com.valdatia.bt.MAC;
import com.valdatia.bt.classic.BasicBTClassicCon;

import java.util.Arrays;

public class ExGPSConManager implements BTEvents_IFC {

	public interface ExternalGPSReceiver {
		public void onNewLocation(Location loc);
	}

	BasicBTClassicCon con;
	MAC mac;
	ExternalGPSReceiver receiver;

	public ExGPSConManager(Context context, ExternalGPSReceiver receiver, String BT_address_Extern_GPS_mac) {
		con = new BasicBTClassicCon(context, this);
		this.receiver = receiver;
		this.mac = new MAC(BT_address_Extern_GPS_mac);
	}

	public void connectGPS() {
		Log.d("test", "connectGPS");
		con.connect(mac);
	}

	public void disconnectGPS() {
		Log.d("test", "disconnectGPS");
		con.disconnect();
	}

	@Override
	public void onMessageReceived(char[] msg) {
		final Location loc = NMEAParser.parse(msg);
		if (loc != null) {
			Log.i("test", "MSG " + Arrays.toString(msg));
			receiver.onNewLocation(loc);
		} else {
			Log.e("test", "MSG " + Arrays.toString(msg));
		}
	}

	@Override
	public void onMessageReceived(int msg) {
	}

	@Override
	public void onConnected() {
		Log.d("test", "GPS connected");
	}

	@Override
	public void onDisconnected() {
		Log.d("test", "GPS disconnected");
	}

	@Override
	public void onUnableToConnect() {
	}
}
