/*
 * Single shared owner of the live ConnectThread and the status icon. attach starts a NetworkPicker
 * when no thread is alive, and the picker hands over a connected thread as message 100. From then
 * on the thread's status messages turn the icon on for 1 and off for any other code.
 */
package bmw.hud.wifi;

import android.os.Handler;
import android.os.Message;

/**
 * ConnectionManager = Befehlsempfänger!
 */
public class ConnectionManager {
	static ConnectionManager instance;
	
	StatusIcon statusIcon;
	ConnectThread connectThread;
	
	private ConnectionManager() {
	}
	
	public static ConnectionManager getInstance() {
		if(instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}
	
	Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if(statusIcon != null) statusIcon.setStatus(true);
			} else {
				if(statusIcon != null) statusIcon.setStatus(false);	
			}
		}
	};
	
	Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 100) {
				if(msg.obj != null) {
					// Points the thread's status output away from the picker and to statusHandler.
					connectThread = (ConnectThread) msg.obj;	
					connectThread.setUiHandler(statusHandler);
					
					if(statusIcon != null) statusIcon.setStatus(true);
				}
			}
		}
	};
	
	public void attach(StatusIcon statusIcon) {
		if (statusIcon == null) {
			throw new NullPointerException();
		}
		
		this.statusIcon = statusIcon;		
		
		if(connectThread == null || !connectThread.isAlive()) {
			statusIcon.setStatus(false);
			new NetworkPicker(statusIcon.getContext(), connectHandler);
		}
	}
	
	public void detach() {
		if(connectThread != null) {
			connectThread.abort();
			connectThread = null;
		}
		statusIcon = null;
	}
	
	/**
	 * Only queues the data; it goes out on the thread's next tick after a device ACK.
	 */
	public void sendPacket(Packet pkt) {
		if(connectThread != null) {
			connectThread.setPendingPacket(pkt.getData());
		}
	}
}
