package com.valdatia.bt.classic;

import static com.valdatia.bt.classic.BTClassicConBase.BT_CONNECTED;
import static com.valdatia.bt.classic.BTClassicConBase.BT_DISCONNECTED;
import static com.valdatia.bt.classic.BTClassicConBase.ERROR;
import static com.valdatia.bt.classic.BTClassicConBase.ERROR_HARDWARE;
import static com.valdatia.bt.classic.BTClassicConBase.ERROR_NO_DEVICE_PAIRED;
import static com.valdatia.bt.classic.BTClassicConBase.ERROR_SOFTWARE_RETRY;
import static com.valdatia.bt.classic.BTClassicConBase.ERROR_UNABLE_TO_CONNECT;
import static com.valdatia.bt.classic.BTClassicConBase.STATE_CHANGE;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * The thread waits for the adapter, finds the bonded device, connects an insecure RFCOMM socket on
 * channel 1, then reads until end of stream or disconnect. Exits through close() post
 * BT_DISCONNECTED, except when socket.close() fails.
 */
abstract class BTThreadBase extends Thread {
	// state values reported with STATE_CHANGE
	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;
	private static final int STATE_CONNECTED2 = 4;
	private static final int STATE_CONNECTED3 = 5;
	private static final int STATE_ERROR = 6;
	private static final int STATE_CLOSED = 7;

	/** Control field, indicates if Connection-Thread is active or not */
	private volatile boolean run = true;

	/** Control field for the connection status */
	private volatile boolean connected = false;

	/** Set by the first close(), so a later close() posts nothing again */
	private boolean closed = false;

	/** Socket connected to the dongle */
	private BluetoothSocket socket = null;

	// raw and buffered socket streams
	private InputStream tmpIn = null;
	private OutputStream tmpOut = null;

	private BufferedOutputStream tmpBuffOut = null;
	private BufferedInputStream tmpBuffIn = null;

	/** used bluetooth device */
	private volatile BluetoothDevice device = null;
	private final BluetoothAdapter btA;
	
	protected final Handler connHandler;

	final String mac;
	
	public BTThreadBase(BluetoothAdapter btA,Handler h,String mac) {
		this.btA = btA;
		connHandler = h;
		this.mac = mac;
	}

	synchronized public BluetoothDevice getDevice() {
		return device;
	}
	
	/**
	 * Run method for this thread
	 */
	public void run() {
		connHandler.obtainMessage(STATE_CHANGE, STATE_NONE, 0).sendToTarget();
		
		// wait for BT to be enabled
		while (btA.getState() != BluetoothAdapter.STATE_ON) {
			if (!run) {
				close();
				return;
			}
			// if there is a hardware error
			if (btA.getState() == BluetoothAdapter.STATE_OFF && !btA.enable()) {
				connHandler.obtainMessage(ERROR, ERROR_HARDWARE, 0).sendToTarget();
				close();
				return;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}

		connHandler.obtainMessage(STATE_CHANGE, STATE_LISTEN, 0).sendToTarget();

		// check if required device is paired
		Set<BluetoothDevice> pairedDevices = btA.getBondedDevices();

		BluetoothDevice device = null;
		for (BluetoothDevice btdevice : pairedDevices) {
			if (mac != null) {
				// Compared without colons and ignoring case: "0011aabbccdd" matches
				// "00:11:AA:BB:CC:DD". The last bonded match wins.
				if (mac.equalsIgnoreCase(btdevice.getAddress().replace(":", "")))
					device = btdevice; // the device we look for
			}
		}
		if (device == null) {
			try {
			Thread.sleep(500);
			} catch (InterruptedException e) {}
			connHandler.obtainMessage(ERROR, ERROR_NO_DEVICE_PAIRED, 0).sendToTarget();
			close();
			return;
		} else {	
			this.device = device;
		    while (run) {
				connHandler.obtainMessage(STATE_CHANGE,STATE_CONNECTING,0).sendToTarget();
				try {
					// Reflection reaches createInsecureRfcommSocket(1). A throw inside that method
					// is a software retry; a lookup failure is a hardware error.
					Method m = device.getClass().getMethod("createInsecureRfcommSocket",
							new Class[] { int.class });
					socket = (BluetoothSocket) m.invoke(device, 1);
				} catch (InvocationTargetException e) {
					connHandler.obtainMessage(ERROR, ERROR_SOFTWARE_RETRY, 0).sendToTarget();
					close();
					return;
				} catch (Exception e) {
					connHandler.obtainMessage(ERROR, ERROR_HARDWARE, 0).sendToTarget();
					close();
					return;
				}
				try {
					connHandler.obtainMessage(STATE_CHANGE, STATE_CONNECTED, 0).sendToTarget();
					// STATE_CONNECTED is only a progress report here. BT_CONNECTED follows later.
					socket.connect();
					connected = true;
					break;
				} catch (IOException e) {
					try {
						socket.close();
					} catch (IOException e2) {
						connHandler.obtainMessage(ERROR, ERROR_HARDWARE, 0).sendToTarget();
						close();
						return;
					}
					// Every failed attempt reports ERROR_UNABLE_TO_CONNECT, which reaches
					// parent.onUnableToConnect.
					connHandler.obtainMessage(ERROR, ERROR_UNABLE_TO_CONNECT, 0,
							e).sendToTarget();	
					// wait for the os to sort out what happened
					if ("Unable to start Service Discovery".equals(e.getMessage()) || "Device or resource busy".equals(e.getMessage())) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e1) {}
						continue;
					} 				
				} catch (NullPointerException e) {
					connHandler.obtainMessage(ERROR, ERROR_HARDWARE, 0).sendToTarget();
					close();
					return;
				}
			}
		}
		// The loop ends unconnected only when run was cleared.
		if (!connected) {
			close();
			return;
		}
		// if meanwhile canceled, close and exit
		if (!run) {
			close();
			return;
		}
		connHandler.obtainMessage(STATE_CHANGE, STATE_CONNECTED2, 0).sendToTarget();
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			connHandler.obtainMessage(ERROR, ERROR_SOFTWARE_RETRY, 0).sendToTarget();
			close();
			return;
		} catch (NullPointerException e) {
			// disconnect() has already closed the socket
			return;
		}
		// Array sends flush every time, so the buffer is empty whenever a single byte goes
		// straight to tmpOut.
		tmpBuffOut = new BufferedOutputStream(tmpOut,128);
		tmpBuffIn = new BufferedInputStream(tmpIn,1024);
		if (!run) {
			close();
			return;
		}
		
		// wait for 400ms before reporting the connection
		try {
			// BT_CONNECTED is posted only 400 ms after the streams are opened.
			sleep(400);
		} catch (InterruptedException e) {
			close();
			return;
		}

		connHandler.obtainMessage(STATE_CHANGE, STATE_CONNECTED3, 0).sendToTarget();
		connHandler.obtainMessage(BT_CONNECTED).sendToTarget();

		
		try {
			onConnected();
			
			//Keep listening to the InputStream while connected
			while (run) {
				// Blocks. disconnect() closes the streams from another thread, which ends this
				// loop by an exception.
				int read_byte = tmpBuffIn.read(); // this is blocking
				if (read_byte < 0) {
					break;
				} else {
					msgAuswerten((char)read_byte);
				}
			}
		} catch (IOException e) {
			connHandler.obtainMessage(STATE_CHANGE, STATE_ERROR, 0).sendToTarget();
		} catch (NullPointerException e) {
			// ignore this here
		}
		// run still set means the stream ended by itself. When run was cleared, disconnect() has
		// already closed.
		if (run) {
			close();
		}
	}

	/**
	 * Closes the connection
	 */
	synchronized private void close() {
		if (closed)
			return;
		closed = true;
		if (tmpBuffOut != null) {
			try {
				tmpBuffOut.close();
			} catch (IOException e1) {
			} finally {
				tmpBuffOut = null;
			}
		}
		if (tmpBuffIn != null) {
			try {
				tmpBuffIn.close();
			} catch (IOException e1) {
			} finally {
				tmpBuffIn = null;
			}
		}
		if (tmpOut != null) {
			try {
				tmpOut.close();
			} catch (IOException e1) {
			} finally {
				tmpOut = null;
			}
		}
		if (tmpIn != null) {
			try {
				tmpIn.close();
			} catch (IOException e1) {
			} finally {
				tmpIn = null;
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e1) {
				connHandler.obtainMessage(ERROR, ERROR_HARDWARE, 0).sendToTarget();
				return;
			} finally {
				socket = null;
			}
		}
		connHandler.obtainMessage(STATE_CHANGE, STATE_CLOSED, 0).sendToTarget();
		connHandler.obtainMessage(BT_DISCONNECTED).sendToTarget();
	}

     	/**
     	 * Send a number of bytes over the BT connection
     	 * 
     	 * @param message
     	 * - bytes that are send
     	 * @return - always false
     	 * @throws IOException - if no stream is available or writing fails
     	 */
     protected boolean send(byte [] message) throws IOException
     	{
    	 	if (tmpBuffOut == null)
     			throw new IOException("no stream available");
     	 	tmpBuffOut.write(message);
     		tmpBuffOut.flush();
     		// Always false; success is signalled only by the absence of an exception.
     		return false;
     	}
     	
     /**
      * Send a single byte over the BT connection. Data will be sent immediately without caching.
      * 
      * @param message
      * - byte that should be send
      * @return - always false
      * @throws IOException - if no stream is available or writing fails
      */
     protected boolean send(int message) throws IOException
     {
    	 if (tmpOut == null)
    		 throw new IOException("no stream available");
    	 tmpOut.write(message);
    	 return false;
     }
      	
	/**
	 * open actions after the bluetooth connection is established.<br>
	 * CAREFUL:<br>
	 * As this is executed within the BT connection thread, 
	 * actions done here don't show any effects until the
	 * Thread is back in receiving mode.
     * @throws IOException - if anything happens, which requires a connection restart.
     */
	protected abstract void onConnected() throws IOException;

	
	/**
	 * Method to take action when there is new data. Normally this fills a buffer and once
	 * the complete expected message is received, it is send to the parent.
	 * @param c - the new char from the BT.
	 */
	protected abstract void msgAuswerten(char c);

	
	/** Call this from the main activity to shutdown the connection */
	public void disconnect() {
		// Before connecting, only the flag is cleared. The thread exits at its next run check and
		// closes itself.
		run= false;
		if (connected) {
			close();
		}
	}

}
