/*
 * Plain line-based connection with keep-alive turned off, so the null keep-alive message is never
 * sent. It uses a 10000 ms watchdog and BasicBTThread, and its timing and test calls do nothing.
 */
package com.valdatia.bt.classic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.valdatia.bt.BTEvents_IFC;

public class BasicBTClassicCon extends BTClassicConBase {

	public BasicBTClassicCon(Context c, BTEvents_IFC p) {
		super(c, p,false,10000);
	}

	@Override
	protected byte[] getKeepAliveMessage() {
		return null;
	}

	@Override
	public void setDongleTiming(int x) { }

	@Override
	public void startConTest(int delay, int anzahl) {}

	@Override
	protected BTThreadBase createThread(BluetoothAdapter btA, Handler handler,String mac) {
		return new BasicBTThread(btA, handler,mac);
	}

	
	
}
