/*
 * Runs a background connection to a display device over Wi-Fi. It turns Wi-Fi on if needed, joins
 * network netID, opens a TCP socket to SERVER_IP:SERVER_PORT, sends an approval request and waits
 * for a 27-byte reply, then reads incoming bytes one at a time. Packets to display are queued with
 * setNextPak and written by timedHandler on a 200 ms cycle, but only while sendReady is set; a
 * device ACK sets it again after each send. Status and error codes go to statusHandler as empty
 * messages. Leaving the retry loop always ends in disconnectAndDiscard, while early Wi-Fi errors
 * only report a code and return.
 */
package com.valdatia.commons.hud;

import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;

public class ConnectThread extends Thread {

	static final String	TAG		= "BMWHUD";

	static final boolean	D				= true;
	static final boolean	LOG_READ_BYTES	= false;
	static final String		SERVER_IP		= "192.168.10.1";
	static final int		SERVER_PORT		= 50009;
	/**
	 * Bounds the wait for the supplicant to reach COMPLETED after joining netID.
	 */
	static final int		CONNECTION_TIMEOUT	= 10000;			// (ms)

	// Konstanten
	public static final int	status_disconnected 	= 0;
	/**
	 * These codes are sent as the what of empty messages to statusHandler.
	 */
	public static final int	status_connected		= 1;
	public static final int	error_nowifi			= 2;
	public static final int	error_cannotenablewifi	= 3;
	public static final int	error_cannotenable		= 4;
	public static final int	error_cannotconnect		= 5;
	public static final int	error_approval			= 6;

	public static final int	CMD_NOCMD				= 0;
	public static final int	CMD_RECONNECT_AFTER_10	= 1;

	/**
	 * HANDLER_CYCLE reposts itself every HANDLER_CYCLE_TIME ms while connected; HANDLER_TIMEOUT is
	 * posted once, 3 s into the approval wait.
	 */
	static final int	HANDLER_TIMEOUT			= 1;
	static final int	HANDLER_CYCLE			= 2;
	static final int	HANDLER_CYCLE_TIME		= 200;			// (ms)

	private Handler	statusHandler;

	/**
	 * data_alive answers the device's keep-alive request; data_disc is written just before closing
	 * in disconnectAndDiscard.
	 */
	final byte data_alive[] = {0x7C, 0x05} ;
	final byte data_disc[] = {0x7C, 0x06} ;

	Context					context;
	Socket					mSocket;
	private DataOutputStream	outStream = null;
	private DataInputStream	inStream = null;
	private final int		netID;
	/**
	 * run and sendReady are volatile because timedHandler changes them on its looper thread while
	 * run() reads them on this thread.
	 */
	volatile boolean run = true;
	volatile boolean sendReady = false;
	/**
	 * nextpak is not cleared after a send, so the latest packet goes out again after each ACK
	 * until setNextPak replaces it.
	 */
	byte[]	nextpak;
	int counter = 0;

	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * ConnectThread, and its callbacks run there rather than on this thread; send and close are
	 * synchronized for that reason.
	 */
	Handler timedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == HANDLER_CYCLE) {

				// SendCycle
				if (sendReady && nextpak != null) {
					// Clearing sendReady holds further packets back until the device's ACK sets it
					// again. If setNextPak is called three times between ACKs, only the last array
					// is sent.
					send(nextpak);
					sendReady = false;
				}

				// Cycle neu posten
				sendEmptyMessageDelayed(HANDLER_CYCLE, HANDLER_CYCLE_TIME);

			} else if (msg.what == HANDLER_TIMEOUT) {

				// Stops both loops; during the approval wait the matching 3 s socket timeout also
				// makes readFully throw, which closes the connection.
				run = false;

			}
		};
	};

	/**
	 * Holds the bytes of the frame being parsed, with count as the number stored; both are reset
	 * after each handled frame.
	 */
	byte msgbuffer[] = new byte[32];
	int count = 0;

	public ConnectThread(Context context, Handler statusHandler, int netID) {
		this.context = context;
		this.netID = netID;
		this.statusHandler = statusHandler;
	}

	void setNextPak(byte[] b) {
		nextpak = b;
	}

	/**
	 * Drops any queued packet and interrupts this thread so a pending Thread.sleep ends. It then
	 * writes the disconnect frame while the stream may still be open, and closes. It is also
	 * called at the end of run, so it can run twice.
	 */
	void disconnectAndDiscard() {
		run = false;
		nextpak = null;
		timedHandler.removeMessages(0);
		this.interrupt();

		send(data_disc);
		close();
	}

	void setStatusHandler(Handler statusHandler) {
		this.statusHandler = statusHandler;
	}

	/**
	 * Each resource is closed in its own try, so one failure does not skip the rest. Pending cycle
	 * and timeout messages are then cancelled and status_disconnected is reported. A repeated call
	 * finds the fields null and only re-sends the status.
	 */
	private synchronized void close() {
		run = false;
		try {
			if (outStream != null) {
				outStream.close(); // close output stream
				outStream = null;
			}
		} catch (IOException e) {}

		try {
			if (inStream != null) {
				inStream.close(); // close input stream
				inStream = null;
			}
		} catch (IOException e) {}

		try {
			if (mSocket != null) {
				mSocket.close(); // close socket.
				mSocket = null;
			}
		} catch (IOException e) {}

		timedHandler.removeMessages(HANDLER_CYCLE);
		timedHandler.removeMessages(HANDLER_TIMEOUT);

		statusHandler.sendEmptyMessage(status_disconnected);
	}

	/**
	 * Does nothing while no connection is open; a write failure closes the connection.
	 */
	protected synchronized void send(byte[] msg) {
		if (outStream != null) {
			try {
				if (D) Log.d(TAG, "writing to OutStream");
				outStream.write(msg);
			} catch (IOException e) {
				close();
			}
		}
	}

	@Override
	public void run() {
		// Allows up to five socket connect attempts, 2 s apart. Failures after the socket is
		// connected close it and clear run, so they end the loop without a retry.
		int connect_count = 5;

		while (run && connect_count > 0) {
			try {

				WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

				// Returns like this one report a code and skip disconnectAndDiscard.
				if (mWifiManager == null) {
					statusHandler.sendEmptyMessage(error_nowifi);
					return;
				}

				if (!mWifiManager.isWifiEnabled()) {
					if (D) Log.d(TAG, "enabling WiFi...");
					mWifiManager.setWifiEnabled(true);
					// Polls the WiFi state up to 100 times with a 100 ms sleep before reporting
					// error_cannotenablewifi.
					int retry = 100;
					do {
						try {Thread.sleep(100);} catch (InterruptedException e) {}
						retry--;
						if (retry == 0) {
							statusHandler.sendEmptyMessage(error_cannotenablewifi);
							return;
						}

					} while (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED);
				}

				// A different current network id means the device is on another network or none.
				// enableNetwork with true disables the other configured networks, then reconnect
				// starts association.
				if (mWifiManager.getConnectionInfo().getNetworkId() != netID) {
					if (D) Log.d(TAG, "connecting WiFi...");
					boolean b1 = mWifiManager.enableNetwork(netID, true);
					boolean b2 = mWifiManager.reconnect();
					if (b1 && b2) {
						long starttime = System.currentTimeMillis();
						do {
							// Polls every 100 ms until COMPLETED, giving up after
							// CONNECTION_TIMEOUT (10 s) with error_cannotconnect.
							if (mWifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.COMPLETED) break;
							try {Thread.sleep(100);} catch (InterruptedException e) {}
							if (System.currentTimeMillis() - starttime > CONNECTION_TIMEOUT) {
								statusHandler.sendEmptyMessage(error_cannotconnect);
								return;
							}
						} while (true);
					} else {
						statusHandler.sendEmptyMessage(error_cannotenable);
						return;
					}
				}

				long time = System.currentTimeMillis();
				if (D) Log.d(TAG, "connecting socket...");
				mSocket = new Socket();
				SocketAddress addr = new InetSocketAddress(SERVER_IP, SERVER_PORT);
				// 100 ms connect timeout; a timeout or refusal throws IOException into the retry
				// branch below.
				mSocket.connect(addr, 100 );
				if (D) Log.d(TAG, "connected... "+(System.currentTimeMillis()-time)+"ms");

				try {
					outStream = new DataOutputStream(mSocket.getOutputStream());
					inStream = new DataInputStream(mSocket.getInputStream());
					Thread.sleep(100);

					if (D) Log.v(TAG, "sending approval...");
					// Hour and minute are passed as zero.
					byte[] sendapr = getApprovalPaket((byte)0,(byte)0);
					outStream.write(sendapr);
					if (D) Log.v(TAG, "waiting for approval ack");
					// confirmation erhalten
					timedHandler.sendEmptyMessageDelayed(HANDLER_TIMEOUT, 3000); //Timeout
					// readFully needs all 27 bytes. If they do not arrive within 3 s it throws
					// SocketTimeoutException, an IOException, which the inner catch turns into
					// close.
					mSocket.setSoTimeout(3000);
					byte[] message = new byte[27];
					inStream.readFully(message);
					// A timeout of 0 lets the read loop below block between frames without limit.
					mSocket.setSoTimeout(0);
					if (D) Log.d(TAG, "checking approval... "+(System.currentTimeMillis()-time)+"ms");
					// On rejection error_approval is reported before the disconnect's
					// status_disconnected.
					if (!checkApproval(message)) {
						statusHandler.sendEmptyMessage(error_approval);
						disconnectAndDiscard();
						return;
					}
					// Cancels the timeout so it cannot clear run later in the connected phase.
					timedHandler.removeMessages(HANDLER_TIMEOUT);

					// CONNECTED
					statusHandler.sendEmptyMessage(status_connected);
					sendReady = true; // Erstes Paket ab sofort
					setNextPak( new HUDPaket.Builder(true).setProgress(0.01f).build().getSendPaket() ); // Erstes Paket
					// The first cycle fires after 500 ms, then every HANDLER_CYCLE_TIME.
					timedHandler.sendEmptyMessageDelayed(HANDLER_CYCLE, 500);

					do {
						// End of stream closes the connection, which clears run and ends the loop.
						// An IllegalStateException from messageAuswerten is not an IOException, so
						// it reaches the outer catch(Exception) and breaks to
						// disconnectAndDiscard.
						int b = inStream.read();
						if (b == -1) {
							if (D) Log.d(TAG, "read -1");
							close();
						} else {
							msgbuffer[count++] = (byte) b;
							messageAuswerten();
						}
					} while (run);
				} catch (IOException e) {
					// close clears run, so the outer loop ends here without another connect
					// attempt.
					Log.e(TAG, "Error nach connect ", e);
					close();
				}

			} catch (IOException e) {
				Log.w(TAG,"socket connect IOE, retry after 2 sec");
				connect_count--;
				try {
					// An interrupt from disconnectAndDiscard ends this wait and leaves the loop.
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					Log.w(TAG,"socket connect 2sec-sleep interrupted -> EXIT");
					break;
				}
			} catch (Exception e) {
				Log.w(TAG,"socket connect other Ex -> EXIT",e);
				break;
			}
		}

		if (D) Log.d(TAG, "ConnectThread hat RUN verlassen");

		disconnectAndDiscard();
	}

	/**
	 * Called after every appended byte and acts only once enough bytes of the current frame are
	 * buffered. Byte 1 selects the type: an ACK waits for five bytes, a keep-alive (0x05) is
	 * answered as soon as its second byte arrives, and any other type is logged and dropped. For
	 * example, 7C 04 xx xx 00 sets sendReady on the fifth byte.
	 */
	void messageAuswerten() {
		if (count > 0) {
			// The exception propagates out of run's read loop (see run).
			if (msgbuffer[0] != 0x7C) {
				throw new IllegalStateException("erstes Zeichen im Buffer war nicht 0x7C");
			}
			if (count > 1) {
				switch (msgbuffer[1]) {

				case 0x04: // ACK

					if (count > 4) {
						if (msgbuffer[4] == 0) { // alles OK
							if (D) Log.v(TAG, "device meldet ein ACK");
							sendReady = true;
						} else  { // Verbindung wurde abgebrochen ?
							Log.i(TAG, "device meldet ein ACK + DISCONNECT");
							disconnectAndDiscard();
						}
						// A fresh array plus count = 0 starts the next frame.
						msgbuffer = new byte[32];
						count = 0;
					}
					break;

				case 0x05: // KeepAlive-Request

					if (D) Log.i(TAG, "sende keep alive");
					send(data_alive);
					msgbuffer = new byte[32];
					count = 0;
					break;

				default:
					Log.e(TAG,"message error "+Arrays.toString(msgbuffer));
					msgbuffer = new byte[32];
					count = 0;
					break;
				}
			}
		}
	}


	// private
	private int checkAck(byte[] msg) {
		// **** message check
		if (msg.length != 5 || msg[1] != (byte) 0x04) {
			// Expects a five-byte frame of type 0x04. It returns byte 4 as a signed int when byte
			// 2 is 0x01, otherwise -1.
			throw new IllegalArgumentException("checkAck received invalid message !");
		}
		// if ack
		if (msg[2] != (byte) 0x01) return -1;

		return (int) msg[4];
	}

	/**
	 * Accepts any 27-byte message that starts with 0x7C 0x03; the remaining bytes only feed the
	 * debug log.
	 */
	boolean checkApproval(byte[] msg) {

		if (msg.length != 27
		|| msg[0] != 0x7C
		|| msg[1] != 0x03) {
			return false;
		}

		// %02X formats a negative Byte by adding 256, so each byte prints as two hex digits, e.g.
		// -1 as FF.
		String one = String.format(
				"%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
				msg[3],
				msg[4],
				msg[5],
				msg[6],
				msg[7],
				msg[8],
				msg[9],
				msg[10],
				msg[11],
				msg[12],
				msg[13],
				msg[14]
				);
		String two = String.format(
				"%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X:%02X",
				msg[15],
				msg[16],
				msg[17],
				msg[18],
				msg[19],
				msg[20],
				msg[21],
				msg[22],
				msg[23],
				msg[24],
				msg[25],
				msg[26]
				);

		if (D) {
			Log.v(TAG, "Approval received: " +
					"Max. protocol version supported by server "+(int) msg[2]+"\n" +
					"Shared ID (common for all devices): "+ one+"\n" +
					"Unique ID (Device dependent): "+two
			);
		}

		return true;
	}

	/**
	 * Six-byte request: header 0x7C 0x01, then 0x03, hour, minute, 0x01.
	 */
	byte[] getApprovalPaket(byte hour, byte minute) {
		byte[] result = {
				0x7C,
				0x01,
				0x03,
				hour,
				minute,
				0x01
		};

		return result;
	}




}
