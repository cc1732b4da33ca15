/*
 * Flashes a byte image onto a dongle over Bluetooth LE or classic, picked from the MAC, as a step
 * machine driven by connect and receive callbacks. After connecting it waits 500 ms and sends the
 * bootloader command. It then checks the echo until a carriage return and sends 'C'. On 'A' it
 * sends the key, and on each further 'A' it sends the next page, then 'G' and shuts down 100 ms
 * later. Any unexpected byte resets the step to 0, shuts the link down and reports through
 * flashComplete.
 */
package com.valdatia.cardataservice.flash;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valdatia.bt.BTConnectionManagerBase;
import com.valdatia.bt.BTEvents_IFC;
import com.valdatia.bt.MAC;
import com.valdatia.bt.btle.BTLECon;
import com.valdatia.bt.classic.BTClassicCon;

public class FlashLogic implements BTEvents_IFC {

	private final boolean logs = true;
	
	BTConnectionManagerBase bt_controller;
	
	// dongle-sonderzeichen
	private final static int DATABYTES = 272;
	/**
	 * Bytes expected in order in step 2 before the carriage return; echo_idx walks through them.
	 */
	private final static int[] echocheck = 	{};	
	private final static byte[] DONGLE_COMMAND_BOOTLOADER 	= {};
	private final static byte[] DONGLE_COMMAND_BLKEY 		= {};
	private final static byte[] DONGLE_COMMAND_RESET 		= {};
	
	private int echo_idx = 0;
	/**
	 * Starts at 1, so the first onConnected goes straight to the bootloader wait; then 2 is the
	 * echo check, 3 is the wait before the key, 4 is pages, 5 is after GO, and 0 is after an
	 * error.
	 */
	private int step = 1;
	
	private final byte[] theFile;
	final FlashCallback callback;
	
	public interface FlashCallback {
		public void phase3();
		public void setProgress(float f);
		public void flashComplete(Boolean success);
	}
	
	public FlashLogic(byte[]file,Context context, FlashCallback callback, MAC mac){
		this.callback=callback;
		theFile=file;
		
		file_size = file.length;
		
		if (mac.isBTLE())
			bt_controller = new BTLECon(context, this,false,true);
		else
			bt_controller = new BTClassicCon(context, this,false,true);
		
		bt_controller.connect(mac);
	}
	
	@Override
	public void onConnected() {
		switch(step){
			case 0: if(logs) Log.d("test", "onBTconnected, schicke dongle in den reset");
				bt_controller.send(DONGLE_COMMAND_RESET);
				step++;
				break;
			case 1: callback.phase3();
				// The Handler runs sendStart after 500 ms on the Looper thread that built this
				// object.
				delayedStart.sendEmptyMessageDelayed(0, 500);
				if(logs) Log.d("test", "onBTconnected, sollte jetzt im BL sein, lasse Dongle etwas Zeit um initial Chars zu senden");
				break;		
			default: if(logs) Log.e("test", "onBTconnected, im falschen step!");
				errorcase();
				break;
		}
	}
	
	Handler delayedStart = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			sendStart();
		};
	};
	
	Handler delayedShutdown = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			bt_controller.shutdown();
			bt_controller=null;
			callback.flashComplete(false);	
		};
	};	
	
	void sendStart(){		
		if(logs) Log.d("test", "schicke sequenz zum flashen");
		bt_controller.send(DONGLE_COMMAND_BOOTLOADER);
		step++;
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onMessageReceived(int i) {
		if(logs) Log.v("test", "msg: " + (char)i + " / " + i);
		
		switch(step){
			case 0: 
			case 1:
					break;
			// A carriage return (13) ends the echo; any other byte must match echocheck at the
			// next index.
			case 2: if(i==13){
						if(logs)Log.i("test", "schicke C");
						bt_controller.send('C');
						step++;
					}else{
						if(i != echocheck[echo_idx++]){
							if(logs)Log.e("test", "echo: " + (char)i);
							errorcase();
						}else{
							if(logs)Log.i("test", "echo: " + (char)i);
						}
					}
				break;
			case 3: if(i==65){
						if(logs)Log.i("test", "schicke K");
						bt_controller.send(DONGLE_COMMAND_BLKEY);
						step++;
					}else{
						if(logs)Log.e("test", "case 3 kein A " + (char)i + " / " + i);
						errorcase();
					}
				break;
			case 4: if(i==65){
						if(sendPage()){
							step++;
							if(logs)Log.i("test", "alle pages fertig, sende GO");
							bt_controller.send('G');
							delayedShutdown.sendEmptyMessageDelayed(0, 100);
						}else{
							if(logs)Log.i("test", "schicke Page");						
							callback.setProgress(((float)file_offset)/file_size);
						}
					}else{
						if(logs)Log.e("test", "case 4 kein A " + i);
						errorcase();
					}
				break;
			case 5: if(i==65){
						if(logs)Log.i("test", "dongle sagt A auf GO");
					}
					break;
			default: if(logs)Log.e("test", "falsch " + i);
					errorcase();
					break;
		}
	}
	
	int file_offset = 0;
	int file_size = 0;

	byte[] buffer = new byte[DATABYTES];
	byte[] send = new byte[DATABYTES+2];

	/**
	 * Builds a 274-byte frame: 'F', 272 file bytes zero-padded past the end, then the byte-wrapped
	 * sum of 'F' and the data. For example, a 300-byte file gives one full page, then 28 bytes
	 * plus 244 zeros; file_offset reaches 544, and the next 'A' returns true without sending.
	 */
	boolean sendPage(){
		if (file_offset < file_size){
			long bytes_left = file_size - file_offset;
			if(logs)Log.w("test", "progress: bytes left " + bytes_left);
			
			byte checksum = (byte) (send[0] = (byte)'F');
			
			for (int i = 0; i < DATABYTES; ++i){
		        if(i>=bytes_left) send[1+i] = 0;
		        else{
		          checksum += (byte) (send[i+1] = theFile[file_offset+i]);
		        }
			}
			file_offset += DATABYTES;        
			send[DATABYTES+1] = checksum;
			bt_controller.send(send);
		}else{
			return true;
		}
		return false;
	}
	
	public void errorcase(){
		// The step 0 guard makes shutdown and the callback happen once; later calls do nothing,
		// since bt_controller is then null.
		if(step!=0){
			step = 0;
			bt_controller.shutdown();
			bt_controller=null;
			callback.flashComplete(true);
		}
	}

	@Override
	public void onMessageReceived(char[] data) {
	}

	@Override
	public void onUnableToConnect() {
	}
}
