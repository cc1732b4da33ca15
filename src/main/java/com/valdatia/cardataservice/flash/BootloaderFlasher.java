/*
 * Flashes a firmware image into the dongle's bootloader through a byte-driven state machine held
 * in step. The constructor opens a low-energy or classic connection. In step 1 onConnected reports
 * the start and, after 500 ms, sends the start sequence, whose echo onByteReceived then checks
 * byte by byte. After the bootloader's acknowledgements the firmware goes out in 272-byte pages,
 * one for each 0x41 received, with progress passed to the FlashListener. After the last page a
 * final byte is sent, and 100 ms later the connection is released and the flash is reported as not
 * failed. An unexpected byte in steps 2 to 4 aborts, which releases the connection and reports
 * failure.
 */
package com.valdatia.cardataservice.flash;

import app.bluetooth2.DongleConnector;
import connection.BluetoothConfig;
import connection.BluetoothListener;
import connection.ConnectionCallbacks;
import app.serial.ConnectionManager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class BootloaderFlasher implements BluetoothListener {

	// K_CMD hier NICHT enthalten, wird nachtraeglich eingefuegt!
	private static final int START_CMD_INTS[] = { 0x22, 0x21, 0x62, 0x6F, 0x6F, 0x74, 0x6C,
		0x6F, 0x61, 0x64, 0x65, 0x72, 0x22, 0x0d };
	/**
	 * Same bytes as START_CMD_INTS: this copy is written, the int copy is compared against the
	 * echo.
	 */
	private static final byte START_CMD[] = { 0x22, 0x21, 0x62, 0x6F, 0x6F, 0x74, 0x6C,
		0x6F, 0x61, 0x64, 0x65, 0x72, 0x22, 0x0d };
	private static final byte[] K_CMD = {0x4b, 0x42, 0x6f, 0x6f, 0x74, 0x6c, 0x6f, 0x61, 0x64, 0x65, 0x72};
	private static final byte[] RESET_CMD = { 0x61, 0x39, 0x31, 0x0d };

	private final byte[] firmware;
	final Handler startHandler;
	final Handler errorHandler;
	private final boolean enabled = true;
	/**
	 * Position in START_CMD_INTS of the next expected echo byte; it is never reset, so an instance
	 * runs the sequence once.
	 */
	private int echoIndex = 0;

	/**
	 * 0 after abort, 1 waiting for the connection, 2 checking the echo, 3 waiting for the first
	 * 0x41, 4 sending pages, 5 after the final byte.
	 */
	private int step = 1;

	private final FlashListener listener;


	public interface FlashListener {
		public void onFlashStarted();
		public void onFlashFinished(Boolean failed);
		public void onProgress(float newProgress);
	}


	public BootloaderFlasher(byte[] firmware, Context activity, FlashListener listener, BluetoothConfig config) {
		startHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				sendStartSequence();
			}
		};

		// Runs 100 ms after the final byte; failed=false tells the listener the flash succeeded.
		errorHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				connection.release();
				connection = null;
				BootloaderFlasher.this.listener.onFlashFinished(false);
			}};

		this.listener = listener;
		this.firmware = firmware;
		totalBytes = firmware.length;
		
		if(config.isLowEnergy())
			connection = new ConnectionManager(activity, this, false, true);
		else
			connection = new DongleConnector(activity, this, false, true);
		connection.connect(config);
	}
	
	
	ConnectionCallbacks connection;

	/**
	 * The step-0 guard makes repeated calls report failure once; afterwards connection is null.
	 */
	public void abort() {
		if (step == 0) return;
		step = 0;
		connection.release();
		connection = null;
		listener.onFlashFinished(true);
	}
	
	@Override
	public void onConnected() {
		switch (step) {
		case 0: {// provide reset string
			if (enabled) {
				Log.d("test","onBTconnected, schicke dongle in den reset");
				connection.write(RESET_CMD);
				step++;
			}
			break;
		}
		case 1: {
			// ready to start update
			listener.onFlashStarted();
			startHandler.sendEmptyMessageDelayed(0, 500);
			Log.d("test","onBTconnected, sollte jetzt im BL sein, lasse Dongle etwas Zeit um initial Chars zu senden");
			break;
		}
		
		default: {
			Log.e("test","onBTconnected, im falschen step!");
			abort();
			break;
		}
		}
	}
	@Override
	public void onDisconnected(){
		
	}


	int pageOffset = 0;
	int totalBytes = 0;

	byte dataBuffer[] = new byte[272];
	byte packetBuffer[] = new byte[272+2];

	/**
	 * true wenn alle Seiten gesendet wurden
	 */
	boolean sendNextPage() {
		// Builds one 274-byte packet: 0x46, then 272 firmware bytes zero-padded past the end, then
		// the byte-truncated sum of 0x46 and those bytes; the padding adds nothing to the sum.
		// E.g. 600 bytes go out as pages at offsets 0, 272 and 544, the last carrying 56 data
		// bytes, and the fourth call returns true because 816 ≥ 600.
		if (pageOffset >= totalBytes)
			return true;

		long left = (totalBytes - pageOffset);
		Log.w("test","progress: bytes left "+left);
		{
		// erstes Byte ist 'F', letztes Byte die Summen-Prüfsumme
		byte checkSum = 0x46;
		packetBuffer[0] = 0x46;
		for (int i = 0; i < 272; i++) {
			if (i >= left)
				packetBuffer[i + 1] = 0;
			else {
				checkSum += firmware[pageOffset + i];
				packetBuffer[i + 1] = firmware[pageOffset + i];
			}
		}
		// Advances by a full page even on the last one, so pageOffset can pass totalBytes.
		pageOffset += 272;
		packetBuffer[273] = checkSum;
		connection.write(packetBuffer);
		}
		return false;
	}

	void sendStartSequence() {
		Log.d("test","schicke sequenz zum flashen");
		connection.write(START_CMD);
		step++;
	}

	@Override
	public void onByteReceived(int i) {
		Log.v("test", "msg: " + (char)i+" / "+ i);

		switch (step) {
		case 0:
			break;
		case 1:// reset sent, ignore
			break;
		// START_CMD ends with 0x0d, so its echoed last byte is taken by the first branch rather
		// than compared; every earlier byte must match in order.
		case 2: {
			// echo
			if (i == 0x0d) {
				Log.i("test", "schicke C");
				connection.writeByte(0x43);
				step++;
			} else if (i == START_CMD_INTS[echoIndex++]) {
				Log.i("test", "echo: " + (char)i);
			} else {
				Log.e("test", "echo: " + (char)i);
				abort();
			}			
			break;
		}
		case 3: {
			if (i == 0x41) {
				Log.i("test", "schicke K");
				connection.write(K_CMD);
				step++;
			} else {
				Log.e("test", "case 3 kein A "+(char)i+" / "+ i);
				abort();
			}
			break;
		}
		case 4:// K set. Do page receive 
			if (i == 0x41) {
				if(sendNextPage()) {
					step++;
					Log.i("test", "alle pages fertig, sende GO");
					connection.writeByte(71);//G
					errorHandler.sendEmptyMessageDelayed(0,100);
				} else {
					Log.i("test", "schicke Page");
					// Measured after the offset advanced, so the last page reports more than 1
					// (816/600 ≈ 1.36 in the example above); the listener has to clamp it.
					listener.onProgress((float)(pageOffset)/totalBytes);

				}
			} else {
				Log.e("test", "case 4 kein A "+i);
				abort();
			}
			break;
		case 5:// check GO A
			if (i == 'A') {
				Log.i("test", "dongle sagt A auf GO");

			}
			break;
		default:
			Log.e("test", "falsch "+i);
			abort();				
		}		
	}

	@Override
	public void onDataReceived(char[] data) {
	}
	@Override
	public void onConnectionLost(){};
	@Override
	public void onUnableToConnect(){
	}
}
