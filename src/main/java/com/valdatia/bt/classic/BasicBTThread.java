/*
 * Splits the byte stream into lines, posting each line's characters when a carriage return arrives
 * and dropping line feeds.
 */
package com.valdatia.bt.classic;

import static com.valdatia.bt.classic.BTClassicConBase.MESSAGE_RECEIVED;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

public class BasicBTThread extends BTThreadBase{
	private final char[] btinput = new char[256];
	private int input_idx = 0;

	/** Constructor. Prepares a new connection thread. */
	public BasicBTThread(BluetoothAdapter btA, Handler h,String mac) {
		super(btA,h,mac);
		setName("BTConnection");
	}

	@Override
	protected void onConnected() {}

	@Override
	protected void msgAuswerten(char readByte) {
		// check byte for end of message signal
    	if (readByte == 13) { // return signal
    		// Every CR posts a message, so a bare CR gives a zero-length array.
    		connHandler.obtainMessage(MESSAGE_RECEIVED, getSendArray()).sendToTarget();
    	} else if (readByte != '\n'){
    		btinput[input_idx++] = readByte;
    	}
    		
    	// Lines longer than 256 characters keep overwriting the last slot, so only the final
    	// character survives in that slot.
    	if (input_idx >= btinput.length) {
    		input_idx = (btinput.length-1);
    	}
	}
	
	private char [] getSendArray() {
		char [] temp = new char [input_idx];
		System.arraycopy(btinput, 0, temp, 0, input_idx);
		input_idx = 0;
		return temp;
	}
}
