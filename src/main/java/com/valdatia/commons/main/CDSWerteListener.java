/*
 * Callback interface with two events, each receiving a BtWertepaket.
 */
package com.valdatia.commons.main;

import com.valdatia.commons.BtWertepaket;

public interface CDSWerteListener {
	public void onNewBTPaket(			BtWertepaket btWerte);
	public void onNewDirektWert(		BtWertepaket btWerte);
}
