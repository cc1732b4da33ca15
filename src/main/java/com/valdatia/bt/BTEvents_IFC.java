package com.valdatia.bt;

/** Interface für die Ereignisse des Verbindungsmanagers (BT). */
public interface BTEvents_IFC extends MessageBuilder.MessageReceiver {

	/** Wenn das Gerät verbunden ist. */
	void onConnected();

	/** Wenn das Gerät nicht verbunden ist. */
	void onDisconnected();

	/** Verbindung kann nicht hergestellt werden. */
	void onUnableToConnect();

}
