package connection;

import android.os.Handler;
import android.os.Message;

/**
 * Watchdog of a link: one alarm after the set time unless reset (kicked) before. The alarm runs
 * on the looper of the constructing thread and calls the listener's cancelConnection.
 */
public final class ConnectionWriter {

	public interface Listener {
		void cancelConnection();
	}

	private static final int ALARM = 1337;
	private static final int DEFAULT_TIME = 10000;

	final Listener listener;
	boolean running = false;
	private int time;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (running && msg.what == ALARM) {
				running = false;
				listener.cancelConnection();
			}
		}
	};

	public ConnectionWriter(Listener listener, int millis) {
		this.listener = listener;
		this.time = millis;
	}

	/** Starts; the alarm comes after the set time. */
	public void start() {
		running = true;
		handler.removeMessages(ALARM);
		handler.sendEmptyMessageDelayed(ALARM, time);
	}

	/** Restarts the time if running. */
	public void reset() {
		if (running) {
			handler.removeMessages(ALARM);
			handler.sendEmptyMessageDelayed(ALARM, time);
		}
	}

	/** Stops and drops a pending alarm; the time goes back to 10 s. */
	public void stop() {
		running = false;
		handler.removeMessages(ALARM);
		time = DEFAULT_TIME;
	}

	/** Sets the time in ms; a running watchdog restarts with it. */
	public void setTimeout(int millis) {
		time = millis;
		reset();
	}
}
