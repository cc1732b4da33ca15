/*
 * Stores and reads Measurement objects by int position, and sets the live start and current
 * Bluetooth value packets.
 */
package com.valdatia.testdrive.interfaces;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.testdrive.Measurement;

public interface WerteContainer {
	public boolean setMeasurementAtPosition(Measurement m, int at);
	public Measurement getMeasurementAtPosition(int pos);
	public void setLiveStartPackage(BtWertepaket btWertepaket);
	public void setLiveCurrentPackage(BtWertepaket btWertepaket);
}
