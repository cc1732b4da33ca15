/*
 * Keeps one serial connection to a paired device, chosen by MAC, and reconnects it while the user
 * still wants it. connect and disconnect record what the user wants, then call checked_connect or
 * checked_disconnect, which start or stop a thread made by the subclass's createThread. The thread
 * posts state, error, data, connected and disconnected messages to mHandler. The handler updates
 * status, forwards events to parent, runs the watchdog and schedules keep-alive sends. System
 * broadcasts for ACL link changes and adapter state feed into the same state fields.
 */
package com.valdatia.bt.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.valdatia.basic.debug.Logs;
import com.valdatia.bt.BTConnectionManagerBase;
import com.valdatia.bt.BTEvents_IFC;
import com.valdatia.bt.MAC;
import com.valdatia.bt.WatchDog;

import java.io.IOException;

/**
 * Base class for Bluetooth serial port connections.
 */
public abstract class BTClassicConBase implements WatchDog.WatchDogCallback,BTConnectionManagerBase {
	
	//////////////////////////////////////////////////////////////////////
	// connection stuff
	static final int BT_CONNECTED = 3;
	/**
	 * msg.what codes that the connection thread posts to mHandler; STATE_CHANGE and ERROR carry a
	 * code in arg1.
	 */
	static final int BT_DISCONNECTED = 4;
	static final int STATE_CHANGE = 1;
	static final int ERROR = 2;
	static final int MESSAGE_RECEIVED = 5;
	
	/**
	 * Only these four values are ever assigned to status; send works only in STATUS_CONNECTED and
	 * checked_connect only starts from STATUS_DISCONNECTED.
	 */
	protected static final int STATUS_DISCONNECTED = 128;
	protected static final int STATUS_DISCONNECTING = 64; 
	protected static final int STATUS_CONNECTING = 16;
	protected static final int STATUS_CONNECTED = 32;

	
	/**
	 * Codes sent in arg1 of ERROR messages; only ERROR_UNABLE_TO_CONNECT reaches parent, and every
	 * other code is just logged.
	 */
	public static final int ERROR_UNABLE_TO_CONNECT = 7;
	public static final int ERROR_HARDWARE = 10;
	public static final int ERROR_NO_DEVICE_PAIRED = 11;
	public static final int ERROR_SOFTWARE_RETRY = 12;
	 
	//////////////////////////////////
	// connection stuff
	int status = STATUS_DISCONNECTED;
	/**
	 * The state the user asked for: checked_connect starts nothing while it is false, and a
	 * BT_CONNECTED that arrives while it is false is torn down again.
	 */
	boolean user_wants_connection = false;
	/**
	 * While the thread's device still has an ACL link, checked_connect will not start another
	 * thread; the flag is cleared on ACL disconnect or when the adapter is off.
	 */
	boolean acl_connected = false;
	
	/**
	 * Kept apart from thread because thread is set to null on disconnect; this lets the later
	 * ACL-disconnect broadcast still be matched by address.
	 */
	BluetoothDevice connected_device;
	
	BTThreadBase thread;
	BTEvents_IFC parent;
	Context context;

	final boolean keepAlive;
	/**
	 * Null when wdogmillis is 0 or less, so every use checks for null.
	 */
	final WatchDog wDog;
	
	MAC lastmac;
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
          	  	BluetoothDevice dvice = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
          	  	// Only links to the device the current thread has already found among the bonded
          	  	// devices are noted; links to any other device are ignored.
          	  	if (thread != null && thread.getDevice() != null) {
					if (thread.getDevice().getAddress().equals(dvice.getAddress())) {
	          	  		 connected_device = thread.getDevice();
	          	  		 acl_connected = true;
					}	                	  		
          	  	}
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
            	BluetoothDevice dvice = intent.getExtras().getParcelable(BluetoothDevice.EXTRA_DEVICE);
            	if (connected_device != null) {
                	if (connected_device.getAddress().equals(dvice.getAddress())) {
	            		acl_connected = false;
	            		connected_device = null;
	            		// Losing the ACL link is treated as a chance to reconnect if the user
	            		// still wants a connection.
	            		checked_connect(); 
	            	}
                }
           	} else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
           		if (intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_TURNING_OFF) {
           			// Stops the thread while the adapter is turning off; once the state reaches
           			// OFF, only the link flag is cleared.
           			checked_disconnect();
           		} else if (intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE) == BluetoothAdapter.STATE_OFF) {
           			acl_connected = false;
           		} 
           	}
		}
	};
	
	/**
	 * initializes Bluetooth and prepares everything for use
	 */
	public BTClassicConBase(Context c,BTEvents_IFC p, boolean keep_alive,int wdogmillis) 
	{
		context = c;
		parent = p;
		keepAlive = keep_alive;
		// The one receiver is registered for three actions, and shutdown unregisters it.
		context.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
		context.registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
		context.registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));		  	
		if (wdogmillis > 0 )
			wDog = new WatchDog(this,wdogmillis);
		else wDog = null;
	}

	/**
	 * Handler for messages that arrive from the Connection-Thread
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages are dropped when there is no parent to forward them to.
			if (parent == null) {
				return;
			}
			switch (msg.what) {
			case STATE_CHANGE:
				Logs.v("BT STATE_CHANGE "+msg.arg1);
				break;
			case ERROR:
				if (msg.arg1 == ERROR_UNABLE_TO_CONNECT) {
					parent.onUnableToConnect();
				} else {
					Logs.e("Error "+msg.arg1);
				}
				break;
			case MESSAGE_RECEIVED:
				// arg2 255 marks a single byte from BTThread's flash mode, held in arg1; other
				// messages carry a char array in obj and leave arg2 at 0.
				if (msg.arg2 == 255) {
					if (wDog != null)
						wDog.reset();
					parent.onMessageReceived(msg.arg1);
				} else {
					char [] mybuffer = (char[]) msg.obj;
					if (wDog != null)
						wDog.reset();
					parent.onMessageReceived(mybuffer);
				}
				// Any data resets the watchdog, and a keep-alive is scheduled 1000 ms later unless
				// one is already pending.
				keep_alive(1000);
				break;
			case BT_CONNECTED:
				status = STATUS_CONNECTED;
				// The link finished connecting after the user called disconnect, so it is closed
				// at once.
				if (!user_wants_connection) {
					checked_disconnect();
				} else {
					parent.onConnected();
					if (wDog != null)
						wDog.start();
					// The first keep-alive goes out 3000 ms after connecting, unless one is
					// already pending.
					keep_alive(3000);
				}
				break;
			case BT_DISCONNECTED:
				status = STATUS_DISCONNECTED;
				// Clearing the thread and resetting status lets the checked_connect below start a
				// new thread; keep_alive(-1) cancels any pending keep-alive.
				thread = null;
				if (wDog != null)
					wDog.stop();
				keep_alive(-1);
				parent.onDisconnected();
				checked_connect();
				break;
			}
		}
	};
	
	//////////////// METHODS OF BTManager /////////////////////
	@Override
	public void connect(MAC mac)
	{
		user_wants_connection = true;
		lastmac = mac;
		// lastmac is always set before checked_connect can pass its user_wants_connection test, so
		// it is never null there.
		checked_connect();
	}
	
	@Override
	public void disconnect()
	{
		user_wants_connection = false;
		checked_disconnect();
	}
	
	@Override
	public boolean send(byte [] message)
	{
		// true only if connected and the thread's write did not throw; the thread's own return
		// value is not used.
		boolean temp = false;
		if (status == STATUS_CONNECTED && thread != null)
			try {
				thread.send(message);
				temp = true;
			} catch (IOException e) {
				temp = false;
			}
		return temp;
	}

	@Override
	public boolean send(int message)
	{
		boolean temp = false;
		if (status == STATUS_CONNECTED && thread != null)
			try {
				thread.send(message);
				temp = true;
			} catch (IOException e) {
				temp = false;
			}
		return temp;
	}
	
	@Override
	public void shutdown()
	{
		disconnect();
		try {
			context.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				// ignore here
			}
		context = null;
	}
	
	/////////////////////////// INTERNAL METHODS /////////////////////////
	
	void checked_connect() {
		// A thread starts only if the user wants a connection, no thread is running or closing,
		// and the previous ACL link has dropped.
		if (user_wants_connection && status == STATUS_DISCONNECTED && !acl_connected) {
			if (lastmac.isDefault()) return;
			status = STATUS_CONNECTING;
			BluetoothAdapter btA = BluetoothAdapter.getDefaultAdapter();
			if (btA == null) {
				status = STATUS_DISCONNECTED;
				// status is reset first so a later call can try again; the exception goes to
				// whichever caller triggered the attempt.
				throw new NullPointerException("Bluetooth not supported on this device");
			}
			thread = createThread(btA,mHandler,lastmac.getMAC());
			thread.start();
		}
	}
	
	void checked_disconnect() {
		// Repeat calls do nothing; the DISCONNECTED status itself comes later, when the thread
		// posts BT_DISCONNECTED.
		if (status == STATUS_DISCONNECTING || status ==  STATUS_DISCONNECTED) {
			return;
		}
		if (thread == null) {
			return;
		}
		status = STATUS_DISCONNECTING;
		thread.disconnect();
		// Dropped at once so send stops using the closing thread.
		thread = null;
	}
	
	protected abstract BTThreadBase createThread(BluetoothAdapter btA, Handler handler,String mac);
	
	protected abstract byte [] getKeepAliveMessage();
	
	//////////////////////////WATCHDOG METHODS
	@Override
	public void watchDogAlarm() {
		// Fires when no data arrived within the watchdog time; the BT_DISCONNECTED that follows
		// triggers checked_connect, which reconnects.
		checked_disconnect();		
	}

	@Override
	public void setWatchDogTime(int millis) {
		if (wDog != null)
			wDog.setTime(millis);
	}
	
	///////////////////////// keep alive stuff   /////////////////////////////////////
	boolean unterwegs = false;
	
    /**
     * The sole message (what 0) sends one keep-alive; it clears unterwegs so the next data or
     * connect can schedule another.
     */
    Handler keeper = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// When the link is down, send just returns false, so a late message does no harm.
        	send(getKeepAliveMessage());
        	unterwegs = false;
        } 
    };   
    
    /////////////////////////////// METHODS FOR KEEP ALIVE HANDLING /////////////////////////
	void keep_alive(int condition) {
		// condition is a delay in ms, or -1 to cancel; for example, keep_alive(1000) does nothing
		// while a message from keep_alive(3000) is still pending.
		if (!keepAlive)
			return;
		if (condition == -1) {
			keeper.removeMessages(0);
			unterwegs = false;
		} else if (!unterwegs) {
			keeper.sendEmptyMessageDelayed(0,condition);
			unterwegs = true;
		}
	}

}
