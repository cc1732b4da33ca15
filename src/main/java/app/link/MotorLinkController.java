/*
 * Fronts a BluetoothConnection for the rest of the app. Requests, discovery and intent launches
 * are handed to the connection, and connection events come back through the ConnectionCallback
 * methods, which fan them out to the registered callbacks. A full wake lock is held while the
 * state is one of the two connected states and is released ten minutes after the state falls back.
 * Messages posted to messageHandler, which the connection receives, go to the DeviceListener set
 * by the most recent sendRequest or queueRequest. The current car is kept in a field, and its name
 * is persisted in preferences.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import java.util.ArrayList;

import app.bluetooth.BluetoothManager;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.log.Logger;
import app.obd.VehicleReading;
import app.prefs.PrefRegistry.DwaPrefs;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.prefs.PrefValue;
import app.vehicle.db.VehicleDatabase;

public class MotorLinkController implements BluetoothManager, ConnectionCallback {
	Context context;
	PowerManager.WakeLock wakeLock;
	private CarObject car;
	DeviceListener deviceCallback;
	public static boolean initialized;
	/**
	 * Raw list of ConnectionCallback; addConnectionCallback keeps duplicates out.
	 */
	private ArrayList listeners = new ArrayList();
	/**
	 * Bound to the looper of the constructing thread; a what-0 message, scheduled by
	 * onConnectionStateChanged, releases the wake lock if it is still held.
	 */
	Handler releaseHandler = new Handler() {
		public boolean flag = false;

		@Override
		public void handleMessage(Message message) {
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	};
	ConnectionCallback.ConnectionState state;
	private final Handler messageHandler;
	private BluetoothConnection connection;

	/**
	 * When the dongle MAC preference changes, polling stops and auto-connect is switched off.
	 */
	PrefValue.ChangeListener dongleMacListener = new PrefValue.ChangeListener() {
		@Override
		public void onChanged(PrefValue prefValue) {
			if (connection != null) {
				connection.stopPolling();
				connection.setAutoConnect(false);
			}
		}
	};

	@Override
	public void onConnecting() {
		// The index-based loop re-reads size on each pass, so a callback that registers another
		// one during notification causes no ConcurrentModificationException.
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionCallback callback = (ConnectionCallback) listeners
					.get(i);
			if (callback == null) {
				listeners.remove(i);
				i--;
			} else {
				callback.onConnecting();
			}
		}
	}

	@Override
	public void onDisconnected() {
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionCallback callback = (ConnectionCallback) listeners
					.get(i);
			if (callback == null) {
				listeners.remove(i);
				i--;
			} else {
				callback.onDisconnected();
			}
		}
	}

	@Override
	public void onReconnecting() {
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionCallback callback = (ConnectionCallback) listeners
					.get(i);
			if (callback == null) {
				listeners.remove(i);
				i--;
			} else {
				callback.onReconnecting();
			}
		}
	}

	@Override
	public void onCarChanged(CarObject car) {
		this.car = car;
		// Persisting the name lets the constructor reload this car on the next start.
		GeneralPrefs.lastCarObjFin.setValue(car.getName());
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionCallback callback = (ConnectionCallback) listeners
					.get(i);
			if (callback == null) {
				listeners.remove(i);
				i--;
			} else {
				callback.onCarChanged(this.car);
			}
		}
	}

	public MotorLinkController(Context context) {
		// Begins as keine_verbindung until the connection reports a state.
		this.state = ConnectionCallback.ConnectionState.keine_verbindung;
		this.messageHandler = new Handler() {
			@Override
			public synchronized void handleMessage(Message message) {
				if (message == null) return;
				// Read once per message; while no listener is set, before any request or after
				// stopDiscovery, messages are dropped.
				DeviceListener deviceListener = deviceCallback;
				if (deviceListener == null) return;
				// what 0 reports a lost device and what 1 a found one; obj must be a
				// VehicleReading or the cast throws.
				VehicleReading msgObj = (VehicleReading) message.obj;
				switch (message.what) {
					case 0 :
						deviceListener.onDeviceLost(msgObj);
						return;
					case 1 : {
						deviceListener.onDeviceFound(msgObj);
						return;
					}
					default :
						return;
				}
			}
		};
		this.context = context;
		connection = new BluetoothConnection(context, this, messageHandler);
		car = VehicleDatabase.loadVehicle("1234567890ab", context);
		String str = GeneralPrefs.lastCarObjFin.getValue();
		// An empty stored name means no car has been chosen, so an emulated car is built instead.
		if (str.equals("")) {
			car = new CarObject.Builder().buildEmulated();
		} else {
			car = VehicleDatabase.loadVehicle(str, context);
		}
		// Static, so it stays true for the process once any controller is constructed.
		initialized = true;
		GeneralPrefs.dongleMac.addListener(dongleMacListener);
		// This lock is acquired only in onConnectionStateChanged.
		this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DDWakeLock");
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void disconnect() {
		if (connection != null) {
			connection.stopPolling();
		}
	}

	@Override
	public boolean isEnabled() {
		return DwaPrefs.key.getValue();
	}

	@Override
	public void onConnectionStateChanged(ConnectionState connectionState) {
		Logger.debug("FzStatus " + connectionState);
		// The state is stored before listeners run, so getConnectionState and isConnected already
		// give the new value inside the callbacks.
		this.state = connectionState;
		switch (connectionState) {
			case keine_verbindung :
			case nur_bluetooth :
				// release the wake lock after ten minutes without a vehicle connection
				if (wakeLock.isHeld() && !releaseHandler.hasMessages(0)) {
					// The pending-message check keeps repeated unconnected reports from restarting
					// the countdown, so it runs from the first drop; 600000 ms is 600 s.
					releaseHandler.sendEmptyMessageDelayed(0, 600000);
				}
				break;
			case verbunden_motor_an :
			case verbunden_motor_aus :
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
				// Cancels a scheduled release, so a reconnect within the ten minutes keeps the
				// lock.
				releaseHandler.removeMessages(0);
				break;
		}
		for (int i = 0; i < listeners.size(); i++) {
			ConnectionCallback callback = (ConnectionCallback) listeners
					.get(i);
			if (callback == null) {
				listeners.remove(i);
				i--;
			} else {
				callback.onConnectionStateChanged(connectionState);
			}
		}
	}

	@Override
	public CarObject getDevice(String fin) {
		return VehicleDatabase.loadVehicle(fin, context);
	}

	@Override
	public void connect() {
		// Does nothing until the ready preference is true, then switches auto-connect off, the
		// opposite of startDiscovery.
		if (GeneralPrefs.ready.getValue()) {
			connection.setAutoConnect(false);
		}
	}

	@Override
	public void onAppForeground() {
		connect();
	}

	@Override
	public boolean sendRequest(DeviceListener deviceListener,
			int[] primaryIds, int[] secondaryIds) {
		if (deviceListener == null) {
			throw new NullPointerException(
					"der listener f\u00fcr die Bestellung ist NULL");
		}
		connection.sendRequest(primaryIds, secondaryIds);
		// Replaces any earlier listener, so only the latest request receives device messages.
		deviceCallback = deviceListener;
		return true;
	}

	@Override
	public boolean queueRequest(DeviceListener deviceListener,
			int[] primaryIds, int[] secondaryIds, boolean flashMode) {
		if (deviceListener == null) {
			throw new NullPointerException(
					"der listener f\u00fcr die Bestellung ist NULL");
		}
		connection.queueRequest(primaryIds, secondaryIds, flashMode);
		deviceCallback = deviceListener;
		return true;
	}

	@Override
	public boolean isConnected() {
		// Only the engine-on state counts here; isSupported also accepts verbunden_motor_aus.
		return state == ConnectionState.verbunden_motor_an;
	}

	@Override
	public void addConnectionCallback(ConnectionCallback connectionCallback) {
		if (connectionCallback == null) {
			throw new NullPointerException(
					"der listener der reg werden soll ist NULL");
		}
		// contains uses equals, so registering the same callback again changes nothing.
		if (listeners.contains(connectionCallback)) {
			return;
		}
		listeners.add(connectionCallback);
	}

	@Override
	public CarObject getCurrentPage() {
		return car;
	}

	@Override
	public boolean isBluetoothAvailable() {
		return state != ConnectionState.keine_verbindung;
	}

	@Override
	public boolean isSupported() {
		return state == ConnectionState.verbunden_motor_an || state == ConnectionState.verbunden_motor_aus;
	}

	@Override
	public ConnectionState getConnectionState() {
		return state;
	}

	@Override
	public void setCurrentPage(CarObject carObject) {
		// Passes the choice to the connection; the car field changes only in onCarChanged.
		connection.onFindekDone(carObject);
	}

	@Override
	public void startDiscovery() {
		connection.setAutoConnect(true);
	}

	@Override
	public void stopDiscovery() {
		// Cleared first, so messageHandler drops device messages that arrive after this call.
		deviceCallback = null;
		if (connection != null) {
			connection.resendLastOrder();
		}
	}

	@Override
	public void removeConnectionCallback(ConnectionCallback connectionCallback) {
		if (connectionCallback == null) {
			throw new NullPointerException(
					"der listener der unreg werden soll ist NULL");
		}
		// ArrayList.remove ignores a callback that was never added.
		listeners.remove(connectionCallback);
	}

	@Override
	public void startConTest(int delay, int count, ConTestMsgReceiver receiver) {
		connection.startConTest(receiver);
	}

	@Override
	public void sendTimings(int ms) {
		connection.selectProtocol(ms);
	}

	@Override
	public void launchIntent(Intent intent, Activity activity) {
		// The last argument tells the connection whether a result is expected;
		// launchIntentForResult passes true.
		connection.launchOrQueue(intent, activity, false);
	}

	@Override
	public void launchIntentForResult(Intent intent,Activity activity) {
		connection.launchOrQueue(intent, activity, true);
	}
}
