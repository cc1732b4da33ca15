package com.valdatia.bt.btle;

import com.valdatia.bt.MessageBuilder;

/** Interface für die Ereignisse des Verbindungsmanagers (BTLE). */
public interface BTLE_Events_IFC extends MessageBuilder.MessageReceiver {
	
	/** Wenn das Gerät verbunden ist. */
	void onConnected();
	
	/** Wenn das Gerät nicht (mehr) verbunden ist. */
	void onDisconnected(int reason);
	
	/**
	 * Carries no reason code; a reason arrives only with onDisconnected(int).
	 */
	void onDisconnecting();
}
