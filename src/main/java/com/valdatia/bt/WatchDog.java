package com.valdatia.bt;

import android.os.Handler;
import android.os.Message;

/**
 * simple Watchdog Klasse ohne regelmaessige Events, sondern nur einem,
 * der <strong>nach</strong> x Millisekunden ausgeloest wird.
 */
public final class WatchDog {

	/**
	 * Callback-Interface fuer den Nutzer des Watchdogs
	 */
	public interface WatchDogCallback {

		/**
		 * Wird als callback von diesem Watchdog aufgerufen, wenn Alarm ist.
		 */
		void watchDogAlarm();
	}

	/** Nachricht (als Integer) für diesen Watchdog */
	private static final int	WDOGINT	= 1337;
	/**
	 * The handler binds to the constructing thread's looper, so watchDogAlarm runs on that thread.
	 */
	private final WDogHandler	mHandler= new WDogHandler(this);

	/** true, falls der WatchDog gerade laeuft */
	boolean									running = false;

	/** delay in Millisekunden bis zum Alarm */
	private int								time;

	/** WeckAnruf */
	final WatchDogCallback	ownerCallback;

	/**
	 * Standard Konstruktor
	 * @param callback wird bei Alarm aufgerufen
	 * @param millis in Millisekunden
	 */
	public WatchDog(WatchDogCallback callback, int millis) {
		time = millis;
		ownerCallback = callback;
	}

	/**
	 * @return true, falls der Watchdog gerade laeuft
	 */
	public boolean isWatchDogRunning() {
		return running;
	}

	/**
	 * Watchdog starten; nach der eingestellten Zeit wird Alarm ausgeloest.
	 */
	public void start() {
		running = true;
		// start does not clear pending alarms; after two starts the first alarm clears running and
		// the handler ignores the second.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(WDOGINT), (long) time);
	}

	/**
	 * Watchdog zuruecksetzen, falls er laeuft.
	 */
	public void reset() {
		if (running) {
			// Removing first keeps a single pending alarm; on a stopped watchdog reset does
			// nothing.
			mHandler.removeMessages(WDOGINT);
			mHandler.sendMessageDelayed(mHandler.obtainMessage(WDOGINT), (long) time);
		}
	}

	/** stoppen und ausstehenden Alarm verwerfen. */
	public void stop() {
		running = false;
		mHandler.removeMessages(WDOGINT);
		// A time set by setTime is lost here; set it again before the next start if needed.
		time = 10000; // zurueck auf 10 s
	}

	/**
	 * On a stopped watchdog only the time is stored; it takes effect at the next start.
	 */
	public void setTime(int ms) {
		time = ms;
		reset(); // laufenden Watchdog mit neuer Zeit neu starten
	}

	private static class WDogHandler extends Handler {

		WatchDog	wdog;

		public WDogHandler(WatchDog wd) {
			wdog = wd;
		}

		@Override
		public void handleMessage(Message msg) {
			//Watchdog vorhanden ?
			if (wdog != null) {
				//..es laeuft ?
				if (wdog.running) {
					//Alarm zu bearbeiten ?
					if (msg.what == WDOGINT) {
						wdog.running = false; // um mehrfaches Anschlagen zu verhindern
						wdog.ownerCallback.watchDogAlarm();
					} else throw new IllegalArgumentException("WatchDog received message that it never sent! wtf happened ?!");
				}
			}
		}
	}
}
