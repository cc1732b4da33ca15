/*
 * Filters Bluetooth GATT callbacks to the connection registered with setGATT. It reposts them to a
 * handler bound to the looper of the thread that built this object, where they become calls on the
 * listeners from the constructor. Connection state, service discovery and descriptor writes go to
 * the status listener. Characteristic changes and writes go to the data listener only for the
 * characteristic set with setFIFO. Until setGATT is called, the identity checks drop every
 * callback.
 */
package com.valdatia.bt.btle;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * <a href=url>http://de.wikipedia.org/wiki/Bluetooth_Low_Energy#Generic_Attribute</a><br>
 * Wrapper für android.bluetooth.BluetoothGattCallback()<br>
 * leitet die GATT-Ereignisse an den UI-Thread weiter.
 */
public class GATT_Threader extends BluetoothGattCallback {
	
	//Signale an den Handler
	private static final int	CONNECTED		= 1;
	/**
	 * Message codes; handleMessage maps each one to exactly one listener call.
	 */
	private static final int	DISCONNECTED	= 2;
	private static final int	SERVICES		= 3;
	private static final int	CH_CHANGED		= 4;
	private static final int	CH_WRITE		= 5;
	private static final int	DESCRIPT		= 6;
	
	BluetoothGatt				mGatt;
	/**
	 * Compared by reference; while null, every change and write callback is dropped.
	 */
	BluetoothGattCharacteristic	fifo;
	
	//userCallbacks
	BTLEStatusCallback			statusCallback;	// who watches connected/ing/ed stuff
	BTLEEvents					eventCallback;	// who fetches all input data
	
	public GATT_Threader(BTLEStatusCallback status, BTLEEvents events) {
		statusCallback = status;
		eventCallback = events;
	}
	
	public void setGATT(BluetoothGatt gatt) {
		if (gatt == null) {
			throw new NullPointerException();
		}
		mGatt = gatt;
	}
	
	public void setFIFO(BluetoothGattCharacteristic fif) {
		fifo = fif;
	}
	
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (gatt == mGatt) {
			// Only the connected and disconnected states are forwarded, so connecting and
			// disconnecting transitions cause no callback; the GATT status travels in arg1.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mainHandler.obtainMessage(CONNECTED, status, 0).sendToTarget();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mainHandler.obtainMessage(DISCONNECTED, status, 0).sendToTarget();
			}
		}
	}
	
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (gatt == mGatt) {
			// Failed discoveries are dropped, so the status listener only ever receives
			// GATT_SUCCESS here.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mainHandler.obtainMessage(SERVICES, status, 0).sendToTarget();
			}
		}
	}
	
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		byte[] val = characteristic.getValue();
		// Mismatched changes are logged, whereas mismatched writes below are dropped silently.
		if (gatt == mGatt && characteristic == fifo) {
			mainHandler.obtainMessage(CH_CHANGED, 0, 0, val).sendToTarget();
		} else {
			Log.e("test", "onCharacteristicChanged (im Treader), wrong gatt or charact");
		}
	}
	
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] val = characteristic.getValue();
		if (gatt == mGatt && characteristic == fifo) {
			// The write status goes in arg1 and the written bytes in obj, so the listener gets
			// both together.
			mainHandler.obtainMessage(CH_WRITE, status, 0, val).sendToTarget();
		}
	}
	
	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		// Descriptor writes are not checked against the characteristic, and the descriptor itself
		// travels in obj.
		if (gatt == mGatt) {
			mainHandler.obtainMessage(DESCRIPT, status, 0, descriptor).sendToTarget();
		}
	}
	
	//**********************************************************+
	/*
	 * Handler im Main-Thread
	 */
	Handler	mainHandler	= new Handler() {
							@Override
							public void handleMessage(android.os.Message msg) {
								// Messages are handled one at a time on the looper thread, so
								// listener calls keep the order in which the callbacks were
								// posted; unlisted codes are ignored.
								switch (msg.what) {
								case CONNECTED:
									statusCallback.onConnected(msg.arg1);
									break;
								case DISCONNECTED:
									statusCallback.onDisconnected(msg.arg1);
									break;
								case SERVICES:
									statusCallback.onServicesDiscovered(msg.arg1);
									break;
								case CH_CHANGED:
									eventCallback.onDATAreceived((byte[]) msg.obj);
									break;
								case CH_WRITE:
									eventCallback.onDATAsent((byte[]) msg.obj, msg.arg1);
									break;
								case DESCRIPT:
									statusCallback.onDescriptorWrite(msg.arg1, (BluetoothGattDescriptor) msg.obj);
									break;
								}
							}
						};

	//**********************************************************+
	/*
	 * Callback-Interfaces
	 */
	
	public interface BTLEEvents {
		
		void onDATAreceived(byte[] data);
		
		void onDATAsent(byte[] data, int status);
	}
	
	public interface BTLEStatusCallback {
		
		void onConnected(int status);
		
		void onDisconnected(int status);
		
		void onServicesDiscovered(int status);
		
		void onDescriptorWrite(int status, BluetoothGattDescriptor descriptor);
	}
}
