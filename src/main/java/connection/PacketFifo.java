package connection;

import android.os.Handler;
import android.os.Message;

/**
 * Collects received bytes into dongle frames: a frame ends with '>', after '<' the next two bytes
 * are taken as they are, empty frames are dropped. Frames go to the listener on the looper of the
 * constructing thread. In pass-through mode (setEnabled(true)) each byte goes on alone.
 */
public final class PacketFifo {

	public interface PacketListener {
		/** A complete frame. */
		void onText(char[] chars);

		/** A single byte in pass-through mode. */
		void onError(int value);
	}

	public static final int BUFFERSIZE = 256;

	private boolean passThrough = false;
	private final char[] buffer = new char[BUFFERSIZE];
	private int index = 0;
	private int literal = 0;
	final PacketListener listener;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				listener.onError(msg.arg1);
			else
				listener.onText((char[]) msg.obj);
		}
	};

	public PacketFifo(PacketListener listener) {
		this.listener = listener;
	}

	/** Pass-through mode on or off. */
	public void setEnabled(boolean enabled) {
		passThrough = enabled;
	}

	public void clear() {
		index = 0;
		literal = 0;
	}

	/** Takes the bytes in order. */
	public void enqueue(byte[] data) {
		for (byte b : data)
			take(b & 0xFF);
	}

	void take(int value) {
		if (passThrough) {
			handler.obtainMessage(0, value, 0).sendToTarget();
			return;
		}
		if (literal > 0) {
			literal--;
			buffer[index++] = (char) value;
		} else if (value == '<') {
			literal = 2;
		} else if (value == '>') {
			if (index > 0) {
				char[] frame = new char[index];
				System.arraycopy(buffer, 0, frame, 0, index);
				handler.obtainMessage(1, frame).sendToTarget();
				index = 0;
			}
		} else {
			buffer[index++] = (char) value;
		}
		// at most 255 chars a frame, as in the classic thread; further chars overwrite the last slot
		if (index >= BUFFERSIZE)
			index = BUFFERSIZE - 1;
	}
}
