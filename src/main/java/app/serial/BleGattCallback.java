/*
 * Receives Android GATT callbacks and keeps only those for the gatt and characteristic installed
 * through setGatt and setCharacteristic. It reposts them as numbered messages to a Handler, so
 * GattEventListener and GattDataListener run on the handler's thread rather than the Bluetooth
 * callback thread. Until setGatt is called, every callback fails the identity check and is
 * dropped. The owner must therefore install the gatt object before connection events arrive.
 */
package app.serial;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Objects;

public class BleGattCallback extends BluetoothGattCallback {
	GattEventListener eventListener;
	GattDataListener dataListener;
	BluetoothGatt gatt;
	BluetoothGattCharacteristic characteristic;

	// Forwards GATT callbacks from the binder thread to the handler's thread
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					eventListener.onConnected(msg.arg1);
					break;
				case 2:
					eventListener.onDisconnected(msg.arg1);
					break;
				case 3:
					eventListener.onServicesDiscovered(msg.arg1);
					break;
				case 4:
					dataListener.onDataReceived((byte[]) msg.obj);
					break;
				case 5:
					dataListener.onDataWritten((byte[]) msg.obj, msg.arg1);
					break;
				case 6:
					eventListener.onDescriptorWritten(msg.arg1, (BluetoothGattDescriptor) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	public BleGattCallback(GattEventListener eventListener, GattDataListener dataListener) {
		super();
		this.eventListener = eventListener;
		this.dataListener = dataListener;
	}

	public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	public void setGatt(BluetoothGatt gatt) {
		Objects.requireNonNull(gatt);
		this.gatt = gatt;
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		// The value is read here on the callback thread, before the message is queued.
		byte[] data = characteristic.getValue();

		if (gatt == this.gatt && characteristic == this.characteristic) {
			eventHandler.obtainMessage(4, 0, 0, data).sendToTarget();
		} else {
			Log.e("test", "onCharacteristicChanged (im Treader), wrong gatt or charact");
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		byte[] data = characteristic.getValue();

		// Writes for any other gatt or characteristic are dropped without a log entry, unlike
		// notifications.
		if (gatt == this.gatt && characteristic == this.characteristic) {
			eventHandler.obtainMessage(5, status, 0, data).sendToTarget();
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (gatt == this.gatt) {
			// Intermediate states such as connecting or disconnecting are not forwarded.
			if (newState == BluetoothGatt.STATE_CONNECTED) {
				eventHandler.obtainMessage(1, status, 0).sendToTarget();
			} else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
				eventHandler.obtainMessage(2, status, 0).sendToTarget();
			}
		}

	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		if (gatt == this.gatt) {
			eventHandler.obtainMessage(6, status, 0, descriptor).sendToTarget();
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		// Failed discovery is dropped, so the listener only ever receives code 3 with a
		// GATT_SUCCESS status.
		if (gatt == this.gatt && status == BluetoothGatt.GATT_SUCCESS) {
			eventHandler.obtainMessage(3, status, 0).sendToTarget();
		}
	}

	public interface GattEventListener {
		void onConnected(int status);

		void onDisconnected(int status);

		void onServicesDiscovered(int status);

		void onDescriptorWritten(int status, BluetoothGattDescriptor descriptor);
	}

	public interface GattDataListener {
		void onDataReceived(byte[] data);

		void onDataWritten(byte[] data, int status);
	}
}
