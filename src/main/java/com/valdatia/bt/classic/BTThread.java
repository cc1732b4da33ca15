/*
 * Reads the dongle's byte stream and passes it to the connection handler in one of two modes. In
 * flash mode each byte is posted alone. Otherwise bytes are collected into frames that end with
 * '>'. A '<' causes the next two bytes to be stored literally. Outside flash mode, and only if
 * sendwakeup is set, wake-up bytes are sent right after connecting.
 */
package com.valdatia.bt.classic;

import static com.valdatia.bt.classic.BTClassicConBase.MESSAGE_RECEIVED;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import java.io.IOException;

final class BTThread extends BTThreadBase {
	// Bytes, which signal the dongle to enter data mode
	private static final byte[] wakeUpMessage = new byte[] { 'z','>','\r' };
	
	private int direct_byte = 0;

	private final char[] btinput = new char[256];
	private int input_idx = 0;
	
	final boolean flash;
	final boolean wakeup;

	/** Constructor. Prepares a new connection thread. */
	public BTThread(BluetoothAdapter btA,Handler h,boolean flash,boolean sendwakeup,String mac) {
		super(btA,h,mac);
		setName("DongleBTConnection");
		this.flash = flash;
		wakeup = sendwakeup;
	}

	@Override
	protected void onConnected() throws IOException {
		// In flash mode the wake-up bytes are never sent.
		if (wakeup && !flash)
			send(wakeUpMessage);  
	}
	
	@Override
	protected void msgAuswerten(char readByte) {
		if (flash) {
			connHandler.obtainMessage(MESSAGE_RECEIVED, readByte, 255).sendToTarget();	
		} else {
			// Example: bytes a < > 1 > give the message a,>,1, because the first '>' falls inside
			// the two literal bytes after '<' and the '<' itself is not stored.
			if (direct_byte > 0) {
    			direct_byte--;
    			btinput[input_idx++] = readByte;
    		} else {
				// check byte for end of message signal
		     	if (readByte == 60) { // symbol <
		    		direct_byte = 2;
		    	} else if (readByte == 62) { // symbol >
		    		// A '>' with nothing collected posts no message.
		    		if (input_idx > 0) {
		    			send();
		    			input_idx = 0;
		    		}
		    	} else {
		    		btinput[input_idx++] = readByte;
		    	}
    		}
    		
    		// When the buffer is full, the index stays at 255, so every further byte overwrites
    		// the last slot until the frame ends.
    		if (input_idx >= btinput.length) {
    			input_idx = (btinput.length-1);
    		}
		}
	}
	
	
	private char [] getSendArray() {
		char [] temp = new char [input_idx];
		System.arraycopy(btinput, 0, temp, 0, input_idx);
		// Resetting here starts the next frame at the buffer's beginning.
		input_idx = 0;
		return temp;
	}
	
	private void send() {
		connHandler.obtainMessage(MESSAGE_RECEIVED, getSendArray()).sendToTarget();		
	}

}
