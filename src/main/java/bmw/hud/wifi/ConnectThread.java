/*
 * Runs the whole link to the display unit on its own thread: run() brings Wi-Fi up, joins the
 * chosen network, opens a TCP socket to the host and port from preferences, sends an approval
 * request and checks the 27-byte reply, then reads incoming frames byte by byte. keepAliveHandler,
 * bound to the thread that built the object, writes the current pendingPacket once per device ACK,
 * checking every 200 ms. Status goes out as empty messages to uiHandler: 1 on approval, 0 when the
 * streams close, and 2 to 6 for the different setup failures. writeBytes and closeStreams are
 * synchronized because both threads touch the streams.
 */
package bmw.hud.wifi;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.prefs.PrefRegistry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

public class ConnectThread extends Thread {
	
	/**
	 * Written in reply to each incoming 0x7C 0x05 frame.
	 */
	final byte[] keepAliveMessage = { 0x7C, 0x05 };
	/**
	 * Written only by abort(), just before the streams close.
	 */
	final byte[] keepAliveAck = { 0x7C, 0x06};
	Socket socket;
	
	/**
	 * Cleared by closeStreams, abort, the 3-second approval timeout message or end of stream; both
	 * the read loop and the retry loop stop on it.
	 */
	volatile boolean running = true;
	/**
	 * Set by the approval reply and by each device ACK, and cleared by the keep-alive tick when it
	 * writes, so at most one packet goes out per ACK.
	 */
	volatile boolean approved = false;
	private final int networkId;
	
	/**
	 * The tick does not clear it after writing, so the same packet is sent again after each ACK
	 * until it is replaced.
	 */
	byte[] pendingPacket;
	Handler keepAliveHandler;
	
	int pendingCount = 0;
	
	/**
	 * Holds one incoming frame; processBuffer resets it after at most 5 bytes, so the 32-byte size
	 * is never reached.
	 */
	byte[] buffer = new byte[32];
	int bufferLength = 0;
	Context context;
	
	private DataOutputStream outStream = null;
	private DataInputStream inStream = null;
	
	private Handler uiHandler;
	
	public ConnectThread(Context context, Handler uiHandler, int networkId) { 
		this.context = context;
		this.networkId = networkId;
		this.uiHandler = uiHandler;
		
		// The no-argument Handler binds to the Looper of the constructing thread, so handleMessage
		// runs there and not on this thread. Message 2 is the repeating 200 ms send tick and
		// message 1 is the approval timeout.
		this.keepAliveHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					if (approved == true && pendingPacket != null) {
						approved=false;
						writeBytes(pendingPacket);
					}
					sendEmptyMessageDelayed(2, 200);
				}
				else
				if(msg.what==1) {
					running = false;
				}
			}
		};
	}
	
	/**
	 * Message 0 is sent last, so the listener hears of the close only after the socket is shut and
	 * the scheduled ticks are cancelled.
	 */
	private synchronized void closeStreams() {
		running = false;
		try {
			if(outStream != null) {
				outStream.close(); outStream=null;
			}
		} catch (IOException e) { ; }
		try {
			if(inStream != null) {
				inStream.close(); inStream=null;
			}
		} catch (IOException e) { ; }
		try {
			if(socket != null) {
				socket.close(); socket=null;
			}
		} catch (IOException e) { ; }
		
		keepAliveHandler.removeMessages(2);
		keepAliveHandler.removeMessages(1);
		uiHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Accepts only a 27-byte frame that starts with 0x7C 0x03; byte 2 and the two 12-byte runs at
	 * bytes 3 to 14 and 15 to 26 are only logged, never compared.
	 */
	boolean checkApproval(byte buffer[]) {
		if (buffer.length == 27) {
			if (buffer[0] == 0x7c) {
				if (buffer[1] == 0x03) {
					String sharedId = String
							.format("%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
									buffer[3], buffer[4], buffer[5], buffer[6],
									buffer[7], buffer[8], buffer[9], buffer[10],
									buffer[11], buffer[12], buffer[13],
									buffer[14]);

					String uniqueId = String
							.format("%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
									buffer[15], buffer[16], buffer[17],
									buffer[18], buffer[19], buffer[20],
									buffer[21], buffer[22], buffer[23],
									buffer[24], buffer[25], buffer[26]);

					Log.v("BMWHUD",
							"Approval received: Max. protocol version supported by server "
									+ buffer[2] + "\nShared ID (common for all devices): "
									+ sharedId
									+ "\nUnique ID (Device dependent): "
									+ uniqueId);

					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Interrupts the thread so its sleeps end, then writes the ack bytes while outStream still
	 * exists, and only then closes; the order matters because closeStreams nulls the stream.
	 */
	void abort(){
		running=false;
		pendingPacket=null;
		keepAliveHandler.removeMessages(0);
		interrupt();
		writeBytes(keepAliveAck);
		closeStreams();
	}
	/**
	 * Produces 7C 01 03, the two given bytes, then 01; run() passes zero for both.
	 */
	byte[] buildApprovalPacket(byte zylinderbank1_7, byte zylinderbank8_14){
		byte sendBuf[] = new byte[6];
		sendBuf[0] = 0x7c;
		sendBuf[1] = 0x01;
		sendBuf[2] = 0x03;
		sendBuf[3] = zylinderbank1_7;
		sendBuf[4] = zylinderbank8_14;

		sendBuf[5] = 0x01;
		return sendBuf;
	}
	
	/**
	 * Called after every appended byte, so it has to handle partial frames: a 0x04 frame waits
	 * until 5 bytes are in, and other types are handled at 2 bytes. A first byte other than 0x7C
	 * throws, which run() catches as a general exception and leaves its loop.
	 */
	void processBuffer() {
		if(bufferLength > 0) {
			if(buffer[0] == 0x7C) {
				if(bufferLength > 1) {
					switch(buffer[1]) {
					case 0x04:
						if(bufferLength > 4) {
							// A zero at byte 4 is a plain ACK and unlocks the next send; any other
							// value ends the session.
							if(buffer[4] == 0x00) {
								Log.v("BMWHUD", "device meldet ein ACK");
								approved=true;
							} else {
								Log.i("BMWHUD", "device meldet ein ACK + DISCONNECT");
								abort();
							}
							buffer = new byte[32];
							bufferLength = 0;
						}
						break;
					case 0x05:
						Log.i("BMWHUD", "sende keep alive");
						writeBytes(keepAliveMessage);
						buffer = new byte[32];
						bufferLength = 0;
						break;
					default:
						Log.e("BMWHUD", "message error " + Arrays.toString(buffer));
						buffer = new byte[32];
						bufferLength = 0;
						break;
					}
				}
			} else {
				throw new IllegalStateException("erstes Zeichen im Buffer war nicht 0x7C");
			}
		}
	}
	
	/**
	 * An IOException closes everything; once outStream is null, later writes are dropped without
	 * notice.
	 */
	protected synchronized void writeBytes(byte[] data) {
		if (outStream != null) {
			try {
				Log.d("BMWHUD", "writing to OutStream");
				outStream.write(data);
			} catch (IOException e) {
				closeStreams();
			}
		}
	}
	
	/**
	 * Replaces what the keep-alive tick sends; abort sets it to null so nothing more goes out.
	 */
	void setPendingPacket(byte[] pendingPacket) {
		this.pendingPacket = pendingPacket;
	}
	
	void setUiHandler(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	@Override
	public void run() {	
		// Only socket IOExceptions raised before the streams open use up a try, with 2 s between
		// tries. Failures after connecting close the streams and clear running, which also ends
		// this loop.
		int tries = 5;
		while(running && tries > 0) {
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(wifi == null) {
					uiHandler.sendEmptyMessage(2);
					return; //WLAN = OWARI!
				}
				
				if(!wifi.isWifiEnabled()) {
					Log.d("BMWHUD", "enabling WiFi...");
					wifi.setWifiEnabled(true);
					// Polls in 100 ms steps, about 10 s in all, before reporting 3.
					int timeout=100;
					do {
						try {
							sleep(100);
						} catch (InterruptedException e1) {
							
						}
						timeout--;
						if(timeout == 0) {
							uiHandler.sendEmptyMessage(3);
							return;
						}
					} while(wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED);
				}
				
				WifiInfo info = wifi.getConnectionInfo();
				// Skips joining when the device is already on the chosen network; otherwise it
				// waits up to 10 s for the supplicant to reach COMPLETED.
				if(info.getNetworkId() != networkId) {
					Log.d("BMWHUD", "connecting WiFi...");
					boolean r1 = wifi.enableNetwork(networkId, true);
					boolean r2 = wifi.reconnect();
					
					if(!(r1 && r2)) {
						uiHandler.sendEmptyMessage(4);
						return;
					}
					
					long start = System.currentTimeMillis();
					
					while(wifi.getConnectionInfo().getSupplicantState() != SupplicantState.COMPLETED) {
						try {
							sleep(100);
						} catch (InterruptedException e) {
							// Ignorieren!
						}
						if(System.currentTimeMillis() - start > 10*1000) {
							uiHandler.sendEmptyMessage(5);
							return;
						}
					}
				}

				long x = System.currentTimeMillis();
				
				Log.d("BMWHUD", "connecting socket...");
				this.socket = new Socket();	
				// The connect timeout is 100 ms.
				socket.connect(new InetSocketAddress(PrefRegistry.BmwHudPrefs.hudHost.getValue(), PrefRegistry.BmwHudPrefs.hudPort.getValue()), 100);
				
				Log.d("BMWHUD", "connected... " + (System.currentTimeMillis() - x) + "ms");
				
				try {
					
					outStream = new DataOutputStream(socket.getOutputStream());
					inStream  = new DataInputStream(socket.getInputStream());	
					
					Thread.sleep(100);
					
					Log.v("BMWHUD", "sending approval...");			
					
					byte[] sendBuf = buildApprovalPacket((byte) (0x00), (byte)(0x00));
					
					outStream.write(sendBuf);
					Log.v("BMWHUD", "waiting for approval ack");
					
					// A reply slower than 3 s makes readFully throw through the socket timeout,
					// which closes the streams; message 1 also clears running.
					keepAliveHandler.sendEmptyMessageDelayed(1, 3000);  
					socket.setSoTimeout(3000);
					
					// 0x1b is 27, the length that checkApproval requires.
					int genapappSz=0x1b;
					byte[] approvalAck = new byte[genapappSz];
					
					inStream.readFully(approvalAck);
					
					Log.d("BMWHUD", "checking approval... " + (System.currentTimeMillis() - x) + "ms");
					
					if (!checkApproval(approvalAck)) {
						uiHandler.sendEmptyMessage(6);
						abort();
						return;
					}
					
					keepAliveHandler.removeMessages(1);
					// Zero removes the read timeout, so the link can stay idle between frames.
					socket.setSoTimeout(0);
					uiHandler.sendEmptyMessage(1);
					approved=true;
					
					// The first payload is a progress packet at 0.01; because approved is already
					// true, it goes out on the first tick 500 ms later.
					setPendingPacket(new Packet.PacketBuilder(true).setProgress(0.01f).build().getData());				
					keepAliveHandler.sendEmptyMessageDelayed(2, 500);
					
					do {
						
						int i = inStream.read();
						// End of stream ends the loop by clearing running.
						if (i==-1) {
							Log.d("BMWHUD", "read -1");
							running = false;
							Thread.sleep(200); // nicht mit voller Geschwindigkeit
						} else {
							buffer[bufferLength++] =(byte)i;
							processBuffer();
						}
					} while(running);
				} catch (IOException e) {
					Log.e("BMWHUD", "Error nach connect ", e);
					closeStreams();
				} 
			} catch (IOException e) {
				Log.w("BMWHUD", "socket connect IOE, retry after 2 sec");
				tries--;
				try {
					sleep(2*1000);
				} catch (InterruptedException e1) {
					Log.w("BMWHUD", "socket connect 2sec-sleep interrupted -> EXIT");
					break;
				}				
				continue;
			} catch(Exception ex) {
				Log.w("BMWHUD", "socket connect other Ex -> EXIT", ex);
				break;
			}
		}
		Log.d("BMWHUD", "ConnectThread hat RUN verlassen");
		// Reached on break or when the loop condition fails; the early returns inside the loop
		// leave run() without coming here.
		abort();
	}
}
