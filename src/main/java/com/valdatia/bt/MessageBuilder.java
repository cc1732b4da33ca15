package com.valdatia.bt;

import android.os.Handler;
import android.os.Message;

/**
 * Empfangene Bytes bzw Byte-Arrays werden in einem internen Puffer aus Characters gesammelt.
 * Eine Nachricht endet mit '>'; nach '<' werden die folgenden zwei Bytes direkt übernommen.
 * Fertige Nachrichten werden über einen Handler im Main-Thread an den Empfänger gesendet.
 * Im Durchschleif-Modus wird jedes Byte einzeln weitergereicht.
 */
public final class MessageBuilder {

	public static final int BUFFERSIZE = 256;
	private boolean			durchschleifen	= false;
	private final char[]	btinput			= new char[BUFFERSIZE];
	private int				input_idx		= 0;		// Zeiger auf aktuelles Zeichen
	/** Anzahl der noch direkt zu übernehmenden Bytes */
	private int				direct_byte		= 0;

	/**
	 * Empfänger der Nachrichten; wird im Main-Thread benachrichtigt.
	 */
	MessageReceiver			receiver;

	/** Interface für einen Empfänger der Nachrichten */
	public interface MessageReceiver {

		/** im Durchschleif-Modus: ein einzelnes empfangenes Byte */
		public void onMessageReceived(int btinputbyte);

		/** eine vollständige Nachricht */
		public void onMessageReceived(char[] buffer);
	}

	/**
	 * Create on the main thread: toMainThread uses the no-argument Handler, which binds to the
	 * constructing thread's looper.
	 */
	public MessageBuilder(MessageReceiver rec) {
		receiver = rec;
	}

	/** durchschleifen Modus an oder aus */
	public void setDurchschleifen(boolean b) {
		durchschleifen = b;
	}

	/** Statusreset */
	public void reset() {
		input_idx = 0;
		direct_byte = 0;
	}

	/**
	 * werte ein Byte-Array <code>arr</code> in der Reihenfolge 0 .. (length-1) aus
	 * anhand von <code>takeNewByte()</code>.
	 * @param arr Byte Buffer (read only)
	 * @throws IllegalArgumentException Falls der Puffer ohne '>' voll läuft
	 */
	public void takeNewByteArray(byte[] arr) throws IllegalArgumentException {
		// b & 0xFF turns signed bytes into 0..255, e.g. (byte) 0xF0 becomes 240, not -16.
		for (byte b : arr)
			this.takeNewByte(b & 0xFF);
	}

	/**
	 * werte ein Byte (als int) aus: durchschleifen, direkt übernehmen oder
	 * zu einer Nachricht zusammensetzen.
	 * @param readByte das Byte das hinzugefügt werden soll
	 * @throws IllegalArgumentException Falls der Puffer ohne '>' voll läuft.
	 */
	public void takeNewByte(int readByte) throws IllegalArgumentException {

		if (durchschleifen) {
			// what 0 with arg2 255 marks a single passed-through byte; the handler reads every
			// other message as a char[].
			toMainThread.obtainMessage(0, readByte, 255).sendToTarget();
		} else {
			//evtl. byte direct-mode
			if (direct_byte > 0) {
				direct_byte--;
				// Bytes after '<' are stored even when they are 60 or 62, so they neither start an
				// escape nor end the message.
				btinput[input_idx++] = (char) readByte;
			} //..'<': die nächsten zwei Bytes direkt übernehmen
			else if (readByte == 60) direct_byte = 2;
			//..'>': Ende der Nachricht
			else if (readByte == 62) {
				// A '>' with nothing collected sends nothing.
				if (input_idx > 0) {
					// getSendArray copies before input_idx is reset, so btinput can be refilled
					// while the message waits in the queue.
					toMainThread.obtainMessage(1, getSendArray()).sendToTarget();
					input_idx = 0;
				}
			} else {
				btinput[input_idx++] = (char) readByte;
			}

			//Buffer-Test
			if (input_idx >= BUFFERSIZE) {
				// Cleared before throwing so the next byte starts a new message; the collected
				// chars are dropped.
				input_idx = 0;
				throw new IllegalArgumentException("BufferMessage too long, no '>' received after " + BUFFERSIZE + " chars");
			}
		}
	}

	char[] getSendArray() {
		char[] temp = new char[input_idx];
		for (int i = 0; i < input_idx; i++)
			temp[i] = btinput[i];
		return temp;
	}

	/**
	 * Leitet die Bytes bzw. Nachrichten im Main-Thread an den Empfänger weiter.
	 */
	Handler toMainThread = new Handler() {

																									@Override
																									public void handleMessage(Message msg) {
																										//=> Byte-Modus übernehmen
																										if (msg.what == 0 && msg.arg2 == 0xFF) {
																											receiver.onMessageReceived(msg.arg1);
																										} else {//gesammelte chars
																											receiver.onMessageReceived((char[]) msg.obj);
																										}
																									}
																								};
}
