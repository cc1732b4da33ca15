/*
 * Connects to the dongle's serial port through BTThread and hands it the flash and wake-up flags.
 * When keep-alive is on, it sends the same three bytes that BTThread uses as its wake-up message.
 * The timing and connection-test calls do nothing here.
 */
package com.valdatia.bt.classic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;

import com.valdatia.bt.BTEvents_IFC;

/**
 * Connection class for the dongle's Bluetooth serial port.
 */
public class BTClassicCon extends BTClassicConBase {
	/**
	 * Returned by getKeepAliveMessage and sent by the base class's keeper handler whenever a
	 * keep-alive is due.
	 */
	final static byte [] keepalive = new byte[]{'z','>','\r'};
	
	private final boolean user_wants_flash;
	private final boolean sendwakeup;
	
	/**
	 * initializes Bluetooth and prepares everything for use
	 */
	public BTClassicCon(Context c,BTEvents_IFC p, boolean keep_alive,boolean flash)
	{
		// Defaults: the wake-up bytes are sent after connecting, and the watchdog disconnects
		// after 10000 ms without received data.
		this(c,p,keep_alive,flash,true,10000);
	}

	public BTClassicCon(Context c,BTEvents_IFC p, boolean keep_alive,boolean flash,boolean sendwakeup,int wdogmillis)
	{
		super(c,p,keep_alive,wdogmillis);
		user_wants_flash = flash;
		this.sendwakeup = sendwakeup;
	}

	@Override
	public void setDongleTiming(int x ){}
	@Override
	public void startConTest(int delay, int anzahl){}


	@Override
	protected BTThreadBase createThread(BluetoothAdapter btA, Handler handler,String mac) {
		// A new thread is created for every connection attempt.
		return new BTThread(btA,handler, user_wants_flash,sendwakeup,mac);
	}
	
	@Override
	protected byte[] getKeepAliveMessage() {
		return keepalive;
	}
}
