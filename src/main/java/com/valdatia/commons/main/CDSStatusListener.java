package com.valdatia.commons.main;

import com.valdatia.commons.CarObject.CarObject;

/**
 * Callbacks for the car connection. FzStatus tells how far the connection currently reaches.
 */
public interface CDSStatusListener {

	//Constants
	enum FzStatus {	keine_verbindung, 		//verbindung wird komplett getrennt
				   	nur_bluetooth,			// zb. im Menü
					verbunden_motor_an,		// es wird aufgezeichnet
					verbunden_motor_aus		// verbindung ist da, es wird allerdings nicht alles aufgezeichnet
					}
	//Events
	void onCarConnected( CarObject cob);
	void onCarDisconnected();
	void onBTConnectionLoss(); // BT verbindung ist weg
	void onBTConnectionRestored(); // BT verbindung wieder da
	void onFzStatusChanged( FzStatus status);

}
