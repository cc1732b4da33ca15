/*
 * Process-wide singleton that links one HUDStatusView to a ConnectThread. connect starts
 * WifiConnectionLogik with returnHandler when no live thread exists. returnHandler adopts the
 * delivered thread and reroutes its status messages to statusHandler, which colours the view.
 * sendIfCon forwards packet bytes to the thread.
 */
package com.valdatia.commons.hud;

import android.os.Handler;
import android.os.Message;

public class HUDManager {

	public static final String			TAG					= "BMWHUD";
	public static final boolean		D					= false;

	static HUDManager		instance			= null;
	HUDStatusView			statusView 			= null;
	ConnectThread			thread;

	/**
	 * Only status_connected turns the view green; every error or disconnect code turns it red.
	 */
	Handler					statusHandler		= new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != ConnectThread.status_connected) {
				if (statusView != null) statusView.setStatus(false);
			} else {
				if (statusView != null) statusView.setStatus(true);
			}
		};
	};

	Handler returnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// A message with what 100 and a ConnectThread in obj hands over the connection thread.
			if (msg.what == 100) {
				if (msg.obj != null) {
					thread = (ConnectThread) msg.obj;
					thread.setStatusHandler(statusHandler);
					if (statusView != null) statusView.setStatus(true);
				}
			}

		}
	};

	private HUDManager() {}

	public static HUDManager getInstance() {
		// Created lazily on the first call.
		if (instance == null) instance = new HUDManager();
		return instance;
	}

	public void disconnect() {
		if (thread != null) {
			thread.disconnectAndDiscard();
			thread = null;
		}
		// With no view, later status messages change nothing.
		statusView = null;
	}

	public void connect(HUDStatusView statusView) {
		if (statusView == null) throw new NullPointerException();
		this.statusView = statusView;

		// A new connection starts only when there is no thread or the previous one has ended.
		if (thread == null || !thread.isAlive()) {
			statusView.setStatus(false);
			new WifiConnectionLogik(this.statusView.getContext(), this.returnHandler);
		}

	}

	public void sendIfCon(HUDPaket paket) {
		// Without a thread the packet is dropped; with one, it replaces any packet not yet sent.
		if (thread != null) thread.setNextPak(paket.getSendPaket());
	}

}
