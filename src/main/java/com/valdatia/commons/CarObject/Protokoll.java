package com.valdatia.commons.CarObject;

/**
 * Auflistung der unterstuetzten Protokolle
 * 
 */
public final class Protokoll {
	// neuere Fahrzeuge sprechen ein CAN Protokoll
	public static final int CAN11500 = 1;
	/**
	 * toString and isFast switch on these values, so new constants must be added there too.
	 */
	public static final int CAN11250 = 2;
	public static final int CAN29500 = 3;
	public static final int CAN29250 = 4;
	
	public static final int KWPslow = 5;
	/**
	 * Despite its name, isFast counts this as slow.
	 */
	public static final int KWPfast = 6;
	
	public static final int ISO = 7;
	
	// Simulator
	public static final int SIMULATOR = 8;

	/**
	 * Unknown values, including the unset value 0, give "-".
	 */
	public static final String toString(int protokoll) {
		switch (protokoll) {
		case CAN11500:
			return "CAN11500";
		case CAN11250:
			return "CAN11250";
		case CAN29500:
			return "CAN29500";
		case CAN29250:
			return "CAN29250";
		case KWPslow:
			return "KWP2000 slow";
		case KWPfast:
			return "KWP2000 fast";
		case ISO:
			return "ISO 9141";
		case SIMULATOR:
			return "SIMULATOR";
		default:
			return "-";
		}
	}

	/**
	 * Utility class
	 */
	private Protokoll() {
	}

	
	/**
	 * Methode fuer andere Klassen: nur die CAN Protokolle gelten als schnell
	 * 
	 * @param protokoll
	 * @return true bei CAN
	 */
	public static boolean isFast(int protokoll) {
		// Only the four CAN constants return true; all other values, unknown ones too, return
		// false.
		switch (protokoll) {
		case Protokoll.CAN11250:
			return true;
		case Protokoll.CAN11500:
			return true;
		case Protokoll.CAN29250:
			return true;
		case Protokoll.CAN29500:
			return true;
		case Protokoll.KWPfast:
			return false;
		case Protokoll.KWPslow:
			return false;
		case Protokoll.ISO:
			return false;
		default:
			return false;
		}
	}

}
