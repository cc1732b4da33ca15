/*
 * A bound Android service that runs in the same process as its clients and sits between the app
 * and a BluetoothManager that talks to the vehicle. onCreate must run first: it builds the
 * manager, loads the last connected car and prepares a CPU wake lock. Vehicle status callbacks
 * come in through this class, drive the wake lock and are passed on to every registered status
 * listener. Value orders go to the manager, and the versender handler sends the resulting packets
 * back to the one listener that placed the latest order.
 */
package com.valdatia.cardataservice;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.valdatia.basic.debug.Logs;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.database.BekannteDB;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.CDSWerteListener;
import com.valdatia.commons.main.CDS_IFC;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;

import java.util.ArrayList;

public class CarDataService extends Service implements CDS_IFC, CDSStatusListener {

	/**
	 * Static flag, true from onCreate until onDestroy, so other code can check whether the service
	 * exists without binding to it.
	 */
	public static boolean cdsRunning = false;
	// Wert Identifikationen
	public static final int SCHUBBETRIEB = 0;
	public static final int RPM = 1;
	public static final int THROTTLE = 2;
	public static final int KMH = 3;
	public static final int MAF = 4;
	public static final int ZUENDWINKEL = 5;
	public static final int INTAKE_TEMP = 6;
	public static final int KAT_TEMP = 7;
	public static final int LUFTDRUCK = 8;
	public static final int SPANNUNG = 9;
	public static final int KRAFTSTOFFDRUCK = 10;
	public static final int VERBRAUCH = 11;
	public static final int LEISTUNG = 12;
	public static final int LAMBDA = 13;
	public static final int CLV = 14;
	public static final int COOLTEMP = 15;
	public static final int OILTEMP = 16;
	public static final int MAP=17;
	// listener für status
	private ArrayList<CDSStatusListener> statusReceiverList = new ArrayList<CDSStatusListener>();
	// prefs
	public static final String PREF_KEY_MAC = "ddbt_mac";
	public static final String DONGLE_ADDRESS_PREF_KEY = "dongleAddress";
	// Variablen
	private BluetoothManager mBTManager;
	/**
	 * Set in onCreate from the last stored FIN or a default builder, replaced in onCarConnected,
	 * and returned unchanged by getCarObj().
	 */
	private CarObject carObject;

	// listener für werte
	CDSWerteListener mListener;

	/**
	 * Any message releases the wake lock if it is held; onFzStatusChanged posts message 0 with a
	 * delay and removes it again when the vehicle reconnects.
	 */
	Handler wakeLockHandler = new Handler() {
		public boolean sending = false;

		@Override
		public void handleMessage(Message msg) {

			if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
				cpuWakeLock.release();
			}
		}
	};
	/**
	 * Created in onCreate but only acquired in onFzStatusChanged once a vehicle is connected.
	 */
	PowerManager.WakeLock cpuWakeLock;

	// BINDER

	/**
	 * Class for clients to access. Because we know this service always runs in the same process as
	 * its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public CarDataService getService() {
			return CarDataService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		// The manager gets versender so value packets come back through that handler to mListener.
		mBTManager = new BluetoothManager(this, versender);

		// 1. Load carObject from last connection
		String lastfin = Prefs.Globals.LastConFin.get();
		if ("".equals(lastfin)) {

			// wenn last keins, dann wird ein default obj erstellt
			carObject = new CarObject.Builder().createDefault();

		} else {
			// sonst bekanntdb, dann Globals
			carObject = BekannteDB.loadBekFz(lastfin, getApplicationContext());
		}

		// 2. cds started

		cdsRunning = true;

		// A change to the dongle MAC preference runs prefChangedListener; it is unregistered first
		// in onDestroy.
		Prefs.Globals.DongleMAC.reg(prefChangedListener);

		// 4. WakeLock
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		// Only the lock object is created here; acquiring it is left to the status callbacks.
		cpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DDWakeLock");
		// einen bereits gehaltenen WakeLock freigeben
		if (cpuWakeLock.isHeld()) {
			cpuWakeLock.release();
		}

		Log.d("test", "CDS onCreate");

	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		Log.d("test", "CDS onStartCommand");
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Unregistering first keeps a late preference change from reaching the manager, and the
		// pending delayed release is removed before the lock is released. After mBTManager is
		// nulled, only disconnect and stopForFlash check for null, so the other forwarding methods
		// need a service that is not yet destroyed.
		Prefs.Globals.DongleMAC.unreg(prefChangedListener);
		cdsRunning = false;
		wakeLockHandler.removeMessages(0);
		if (cpuWakeLock != null && cpuWakeLock.isHeld()) {
			cpuWakeLock.release();
		}
		mBTManager.listener_abmelden();
		mBTManager.shutdown();
		mBTManager = null;
		super.onDestroy();
		Log.d("test", "CDS onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// don't allow rebind
		return super.onUnbind(intent);
	}

	// SCHNITTSTELLE ZUR APP

	@Override
	public void registerStatusListener(CDSStatusListener listener) {
		// A null listener throws, and a listener already in the list is not added twice, so each
		// one gets every event once.
		if (listener == null) {
			throw new NullPointerException("der listener der reg werden soll ist NULL");
		}
		if (statusReceiverList.contains(listener) == false) {
			statusReceiverList.add(listener);
		}
	}

	@Override
	public void unregisterStatusListener(CDSStatusListener listener) {
		if (listener == null) {
			throw new NullPointerException("der listener der unreg werden soll ist NULL");
		}
		// Removing a listener that was never registered changes nothing.
		statusReceiverList.remove(listener);
	}

	@Override
	public CarObject getCarObj() {
		return carObject;
	}

	@Override
	public CarObject getCarObj(String fin) {
		// Reads the stored car for the given FIN from BekannteDB on each call and leaves the
		// cached carObject alone.
		return BekannteDB.loadBekFz(fin, getApplicationContext());
	}

	// CDS STATUS LISTENER

	CDSStatusListener.FzStatus lastStatus = CDSStatusListener.FzStatus.keine_verbindung;

	@Override
	public void onFzStatusChanged(FzStatus s) {

		Logs.d("FzStatus " + s);

		// Stored before the switch so isBTConnected, isFzConnected and isFzConnectedEngineOn
		// answer from the newest status.
		lastStatus = s;

		switch (s) {
			case keine_verbindung:
			case nur_bluetooth:

				// release Wakelock after 10min
				if (cpuWakeLock.isHeld() && !wakeLockHandler.hasMessages(0)) {
						wakeLockHandler.sendEmptyMessageDelayed(0,600000);
				}

				break;
			// Both connected states acquire the lock once and cancel any pending release, so the
			// lock stays held as long as the vehicle is connected.
			case verbunden_motor_an:
			case verbunden_motor_aus:

				// wakelock halten
				if (!cpuWakeLock.isHeld()) { cpuWakeLock.acquire(); }
				// remove scheduled release
				wakeLockHandler.removeMessages(0);

				break;

			default:
				break; // nicht erreichbar
		}

		// Null entries are removed in place, and i-- keeps the entry that shifts into slot i from
		// being skipped. With [A, null, B], i=1 removes null, i drops to 0, and the next pass
		// reaches B at index 1.
		for (int i = 0; i < statusReceiverList.size(); i++) {
			CDSStatusListener listener = statusReceiverList.get(i);
			if (listener == null) {
				statusReceiverList.remove(i);
				i--;
			} else {  listener.onFzStatusChanged(s); }
		}
	}

	@Override
	public void onCarConnected(CarObject cob) {
		// The car is replaced and its FIN stored before listeners run, so they see it through
		// getCarObj() and the next onCreate loads it again.
		this.carObject = cob;

		Prefs.Globals.LastConFin.set(cob.getFIN());
		for (int i = 0; i < statusReceiverList.size(); i++) {
			CDSStatusListener listener = statusReceiverList.get(i);
			if (listener == null) {
				statusReceiverList.remove(i);
				i--;
			} else { listener.onCarConnected(carObject); }
		}
	}

	@Override
	public void onCarDisconnected() {
		// Uses the same null-pruning loop as onFzStatusChanged.
		for (int i = 0; i < statusReceiverList.size(); i++) {
			CDSStatusListener listener = statusReceiverList.get(i);
			if (listener == null) {
				statusReceiverList.remove(i);
				i--;
			} else { listener.onCarDisconnected(); }
		}
	}

	@Override
	public void onBTConnectionLoss() {
		for (int i = 0; i < statusReceiverList.size(); i++) {
			CDSStatusListener listener = statusReceiverList.get(i);
			if (listener == null) {
				statusReceiverList.remove(i);
				i--;
			} else { listener.onBTConnectionLoss(); }
		}
	}

	@Override
	public void onBTConnectionRestored() {
		for (int i = 0; i < statusReceiverList.size(); i++) {
			CDSStatusListener listener = statusReceiverList.get(i);
			if (listener == null) {
				statusReceiverList.remove(i);
				i--;
			} else { listener.onBTConnectionRestored(); }
		}
	}

	@Override
	public boolean isBTConnected() {
		// True for every status except keine_verbindung, nur_bluetooth included.
		return lastStatus != FzStatus.keine_verbindung;
	}

	@Override
	public boolean isFzConnected() {
		return lastStatus == FzStatus.verbunden_motor_an  || lastStatus == FzStatus.verbunden_motor_aus ;
	}

	@Override
	public boolean isFzConnectedEngineOn() {
		return lastStatus == FzStatus.verbunden_motor_an ;
	}

	// SCHNITTSTELLE ZU WERTEN

	@Override
	public boolean bestellung(CDSWerteListener listener, int[] werte, int[] direktwerte) {
		if (listener == null) {
			throw new NullPointerException("der listener für die Bestellung ist NULL");
		}
		// The order goes to the manager first and then the listener is stored. Only one value
		// listener is kept, so a new order replaces the previous one.
		mBTManager.bestellung_entgegennehmen(werte, direktwerte);
		mListener = listener;
		return true;
	};

	@Override
	public boolean bestellung(CDSWerteListener listener, int[] werte, int[] direktwerte,
			boolean timeCorrection) {
		if (listener == null) {
			throw new NullPointerException("der listener für die Bestellung ist NULL");
		}
		// Same as the other overload, with the timeCorrection flag passed on to the manager.
		mBTManager.bestellung_entgegennehmen(werte, direktwerte, timeCorrection);
		mListener = listener;
		return true;
	};

	@Override
	public void abbestellen_alles() {

		// The manager is told to drop its listener only while one is set, so a second call does
		// nothing.
		if (mListener != null) {
			mListener = null;
			mBTManager.listener_abmelden();
		}
	};

	@Override
	public void stopForFlash() {
		if (mBTManager != null) {
			mBTManager.stopForFlash();
		}
	};

	@Override
	public void disconnect() {
		if (mBTManager != null) {
			mBTManager.public_discon();
		}
	};

	@Override
	public void connectLockOn() {
		mBTManager.connectLock(true);
	};

	@Override
	public void connectLockOff() {
		// The lock is lifted only while the Aktivierung preference is true; otherwise it stays as
		// it was.
		if (Prefs.Globals.Aktivierung.get()) {
			mBTManager.connectLock(false);
		}
	};

	@Override
	public void startActivityWithCon(Intent i, Activity caller) {
		// The false flag here versus true in startActivityWithConAlways is the only difference
		// between the two calls to checkAndCon.
		mBTManager.checkAndCon(i, caller, false);
	}

	@Override
	public void startActivityWithConAlways(Intent i, Activity caller) {
		mBTManager.checkAndCon(i, caller, true);
	}

	/** called after the FIN decoder has finished */
	@Override
	public void finDekoderFinished(CarObject cob) {
		mBTManager.findek_fertig(cob);
	}

	@Override
	public boolean DWA_CHECK() {
		return Prefs.DWA.DWA.get();
	}

	@Override
	public void sendTimings(int ms) {
		mBTManager.sendDongleTimings(ms);
	}

	@Override
	public void startConTest(int delay, int anzahl, ConTestMsgReceiver rec) {
		mBTManager.startConTest(delay, anzahl, rec);
	}

	/**
	 * Messages with what 0 go to onNewBTPaket and what 1 go to onNewDirektWert; other codes, and
	 * every message that arrives while no order listener is set, are dropped.
	 */
	private final Handler versender = new Handler() {
		@Override
		public synchronized void handleMessage(Message hMsg) {
			if (hMsg == null) {
				return;
			}
			if (mListener == null) {
				// okay nicht jeder muss alles empfangen wollen.
				return;
			}

			BtWertepaket tempPaket;
			int what;

			what = hMsg.what;
			// The cast expects every message from the manager to carry a BtWertepaket in obj.
			tempPaket = (BtWertepaket) hMsg.obj;

			switch (what) {
			case 0:
				mListener.onNewBTPaket(tempPaket);
				break;

			case 1:
				mListener.onNewDirektWert(tempPaket);
				break;
			}
		}
	};

	/**
	 * Any change to the registered preference drops the current connection and lifts the connect
	 * lock; the null check covers the time when no manager exists.
	 */
	PrefKey.PrefChangedListener prefChangedListener = new PrefKey.PrefChangedListener() {
		@Override
		public void OnPrefChanged(PrefKey pref) {

			if (mBTManager != null) {
				mBTManager.public_discon();
				mBTManager.connectLock(false);
			}
		}
	};
}
