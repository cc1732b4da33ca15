/*
 * Registers for location fixes every second from the satellite provider, and from the network
 * provider when the device has one. The second constructor instead runs a background thread that
 * makes one simulated fix about every second and posts it through a Handler to the same satellite
 * listener. The satellite listener forwards nothing until three consecutive fixes, each at most
 * 1.5 s after the previous one, report accuracy of 50 m or better. After that it drops network
 * updates when that provider is enabled and hands each fix of 100 m or better with non-zero
 * coordinates to the WaypointManager. unreg stops whichever source the constructor started.
 */
package com.valdatia.trackdrive.track.aufzeichnung;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class GPS_Manager
{
	/**
	 * Written by unreg and read by the simulation thread, hence volatile; non-null only in
	 * simulated mode, and setting it to null ends the simulation loop.
	 */
	volatile Handler fakeGPShandler;

	/**
	 * Counts simulation ticks once positive, and each tick moves the simulated position north.
	 */
	int fakeMove = -1;			// -1 = aus
	/**
	 * Rises by 5 until it passes 320 (reaching 325), then falls by 5 until it is back at 260, so
	 * it swings between 260 and 325.
	 */
	int fakeSpeed = 260;
	boolean fakeSpeedUp = true;

	/**
	 * While positive, each tick emits no fix and counts down by one, which simulates a signal gap.
	 */
	int missing_signals = 0;

	final WaypointManager parentWPM;
	final LocationManager mLocationManager;

	public GPS_Manager(WaypointManager wpm, Context context)
	{
		parentWPM = wpm;
		fakeGPShandler = null;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// A minimum time of 1000 ms and a minimum distance of 0 give updates about once a second
		// even when standing still.
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mLocationListener_satellit);
		if (mLocationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mLocationListener_network);
	}

	public GPS_Manager(WaypointManager wpm, Context context, boolean moving)
	{
		parentWPM = wpm;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (moving) fakeMove = 1;
		// Handler() binds to the constructing thread's Looper, so the listener runs on that thread
		// and not on the simulation thread.
		fakeGPShandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				mLocationListener_satellit.onLocationChanged((Location) msg.obj);
			}
		};

		// erzeugt im Sekundentakt simulierte GPS-Signale
		fakesignal = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				while (fakeGPShandler != null)
				{
					if (fakeMove > 0)
					{
						fakeMove++;
						if (fakeSpeedUp)
						{
							fakeSpeed += 5;
							if (fakeSpeed > 320) fakeSpeedUp = false;
						}
						else
						{
							fakeSpeed -= 5;
							if (fakeSpeed <= 260) fakeSpeedUp = true;
						}
					}
					if (missing_signals > 0)
					{
						Log.w("GPS", "missing signal");
						missing_signals--;
					}
					else
					{
						Location fakelocation = new Location(LocationManager.GPS_PROVIDER);
						fakelocation.setAccuracy(10);
						fakelocation.setAltitude(100);
						fakelocation.setBearing(30);
						// With fakeMove 1 the latitude is 48.8281, and each tick adds 0.0001; the
						// longitude follows a sine wave that repeats every 36 ticks.
						fakelocation.setLatitude(48.828 + fakeMove * 0.0001);
						fakelocation.setLongitude(12.957 + Math.sin(Math.toRadians(fakeMove * 10)) * 0.001);
						fakelocation.setSpeed(fakeSpeed);
						fakelocation.setTime(System.currentTimeMillis());
						Log.i("GPS", "creating signal " + fakelocation.getTime());
						// The handler is copied to a local so that unreg nulling the field between
						// the check and the send cannot throw.
						Handler target = fakeGPShandler;
						if (target != null) Message.obtain(target, 0, fakelocation).sendToTarget();
					}
					try
					{
						sleep(999);
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
		};
		fakesignal.start();
	}

	Thread fakesignal;

	/**
	 * deregistrier Location Listener
	 */
	public void unreg()
	{
		// A non-null handler means simulated mode: queued fixes are discarded and the loop is
		// stopped; otherwise both real listeners are removed.
		if (fakeGPShandler != null)
		{
			fakeGPShandler.removeMessages(0);
			fakeGPShandler = null;
		}
		else
		{
			mLocationManager.removeUpdates(mLocationListener_satellit);
			mLocationManager.removeUpdates(mLocationListener_network);
		}
	}

	final LocationListener mLocationListener_network = new LocationListener()
	{

		public void onLocationChanged(Location location)
		{
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
		}
	};

	/**
	 * accurate counts consecutive good fixes up to 3; lasttime holds the time of the previous fix
	 * during that warm-up.
	 */
	int accurate = 0;
	long lasttime = 0;
	final LocationListener mLocationListener_satellit = new LocationListener()
	{
		public void onLocationChanged(Location location)
		{
			// Fixes without an accuracy value, or with accuracy 0, are ignored completely.
			if (location.getProvider() != LocationManager.NETWORK_PROVIDER && location.hasAccuracy() && location.getAccuracy() != 0)
			{
				// erst nach drei aufeinanderfolgenden genauen Signalen werden Positionen weitergegeben
				if (accurate < 3)
				{
					// A gap over 1500 ms restarts the count. For example, fixes at 0, 1000 and
					// 2000 ms with 20 m accuracy raise accurate to 3, and only the fourth fix is
					// forwarded.
					if (location.getTime() - lasttime > 1500)
					{
						accurate = 0;
					}
					lasttime = location.getTime();
					if (location.getAccuracy() <= 50)
					{
						accurate++;
					}
					else
					{
						accurate = 0;
					}
				}
				else
				{
					if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) mLocationManager.removeUpdates(mLocationListener_network);
					if (!(location.getAccuracy() > 100))
					{
						// Rejects the 0,0 coordinate pair.
						if (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)
						{
							parentWPM.onGPS_received(location);
						}
					}
				}
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		public void onProviderEnabled(String provider)
		{
		}

		public void onProviderDisabled(String provider)
		{
		}
	};

}
