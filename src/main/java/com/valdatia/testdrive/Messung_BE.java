package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

/**
 * 
 * Hier einige wenige Besonderheiten des Messmodus' Beschleunigen inklusive. 
 * Fast alles nutzt die normale Messung.
 * 
 */
public class Messung_BE extends Messung {

	//Konstruktor
	public Messung_BE(MessungsInterpolation startInterpolation, 
			MessungsInterpolation endInterpolation, 
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete) {
		super(startInterpolation, endInterpolation, messungsverhalten, btPakete);
		
	// ResID_3 keeps the base-class error string.
	ResID_1 = R.string.tx_messung_popup4;
	ResID_2 = R.string.tx_messung_popup;
	}
}
