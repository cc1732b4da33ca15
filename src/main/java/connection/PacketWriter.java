package connection;

import android.os.Handler;
import android.os.Message;

/**
 * Collects the bytes an ELM adapter sends into lines, as the classic ELM thread does: CR ends a
 * non-empty line, the prompt '>' goes on as a single byte, 0xC3 drops the collected chars and
 * goes on as the byte 0xFF. Lines and bytes reach the listener on the looper of the constructing
 * thread.
 */
public final class PacketWriter {

	private final char[] buffer = new char[256];
	private int index = 0;
	final PacketFifo.PacketListener listener;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0)
				listener.onError(msg.arg1);
			else
				listener.onText((char[]) msg.obj);
		}
	};

	public PacketWriter(PacketFifo.PacketListener listener) {
		this.listener = listener;
	}

	public void clear() {
		index = 0;
	}

	public void write(byte[] data) {
		for (byte b : data)
			take((char) (b & 0xFF));
	}

	void take(char c) {
		if (c == '\u00C3') {
			index = 0;
			handler.obtainMessage(0, 0xFF, 0).sendToTarget();
		} else if (c == '>') {
			handler.obtainMessage(0, c, 0).sendToTarget();
		} else if (c == '\r') {
			if (index > 0) {
				char[] line = new char[index];
				System.arraycopy(buffer, 0, line, 0, index);
				handler.obtainMessage(1, line).sendToTarget();
				index = 0;
			}
		} else {
			buffer[index++] = c;
		}
		// at most 255 chars a line; further chars overwrite the last slot
		if (index >= buffer.length)
			index = buffer.length - 1;
	}
}
