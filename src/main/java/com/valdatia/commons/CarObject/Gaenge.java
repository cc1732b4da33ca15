package com.valdatia.commons.CarObject;

/**
 * Ein Objekt mit den Daten der Ganguebersetzung
 *  
 * Wir arbeiten mit Verhaeltnissen. Bei 1000 U/min wird berechnet wieviel Km/h der Wagen fahren muesste 
 * 
 * 
 * Bei manuellen Getrieben werden bis zu 8 Gaenge ausgewertet, sonst bis zu 9.
 * 
 * Der Standardkonstruktor erzeugt ein Objekt ohne Gaenge, damit auch ohne
 * bekannte Uebersetzung ein gueltiges Objekt vorhanden ist
 * 
 */
public class Gaenge {
	/**
	 * Each ratio is the speed in km/h at 1000 rpm in that gear, so it grows from gear to gear.
	 */
	final boolean manuell;
	final boolean custom;
	public final float[] raw_array;
	
	final int anzahl_gaenge;
	final float gang_schwelle_zu_1;
	final float gang_1_zu_2;
	final float gang_2_zu_3;
	final float gang_3_zu_4;
	final float gang_4_zu_5;
	final float gang_5_zu_6;
	final float gang_6_zu_7;
	final float gang_7_zu_8;
	final float gang_8_zu_9;

	/**
	 * Default Konstruktor ohne bekannte Ganguebersetzung
	 */
	public Gaenge(){
		this.manuell = true;
		this.custom = false;
		raw_array = null;
		
		this.anzahl_gaenge = 0;
		// With anzahl_gaenge 0, gangBerechnung always returns 0, so these -1 values are never
		// compared.
		this.gang_schwelle_zu_1 = -1;
		this.gang_1_zu_2 = -1;
		this.gang_2_zu_3 = -1;
		this.gang_3_zu_4 = -1;
		this.gang_4_zu_5 = -1;
		this.gang_5_zu_6 = -1;
		this.gang_6_zu_7 = -1;
		this.gang_7_zu_8 = -1;
		this.gang_8_zu_9 = -1;
	}
	

	/**
	 * Konstruktor fuer ein Ganguebersetzungsobjekt
	 *
	 * @param verhaeltnisse Float array mit den Uebersetzungsdaten, bei der Anzahl der Gaenge der fehlenden Gaenge <0 sein muss 
	 * @param manuell boolean manuelles Getriebe -> true
	 * @param custom wird ueber isCustom() zurueckgegeben
	 */
	public Gaenge(float[] verhaeltnisse, boolean manuell, boolean custom) {
		
		this.manuell = manuell;
		this.custom = custom;
		// Keeps the caller's array reference; later changes to it show up here but not in the
		// boundaries computed below.
		raw_array = verhaeltnisse;

		// 8 Gaenge lesen auch wenn keine 8 gaenge da sind
		int anz; // Anzahl der Gaenge
		// The array needs at least 8 entries for manual and 9 for automatic, even with fewer
		// gears, because every index is read below.
		if (manuell) {
			anz = 8;
			// Anzahl der Gaenge bestimmen
			for (int i = 0; i < 8; i++) {
				// The first negative entry marks the end; its index is the gear count. Example:
				// {5,9,13,17,21,-1,...} gives 5.
				if (verhaeltnisse[i] < 0) {
					anz = i;
					break;
				}
			}
			anzahl_gaenge = anz;
			// Below half the first gear ratio the result is gear 0.
			gang_schwelle_zu_1 = verhaeltnisse[0] * 0.5f;
			// Each boundary is the midpoint of two adjacent ratios. Example: 9 and 13 give 11.
			gang_1_zu_2 = ((float)verhaeltnisse[0]+verhaeltnisse[1])/2;
			gang_2_zu_3=((float)verhaeltnisse[1]+verhaeltnisse[2])/2;
			gang_3_zu_4=((float)verhaeltnisse[2]+verhaeltnisse[3])/2;
			gang_4_zu_5=((float)verhaeltnisse[3]+verhaeltnisse[4])/2;
			gang_5_zu_6=((float)verhaeltnisse[4]+verhaeltnisse[5])/2;
			gang_6_zu_7=((float)verhaeltnisse[5]+verhaeltnisse[6])/2;
			gang_7_zu_8=((float)verhaeltnisse[6]+verhaeltnisse[7])/2;
			// Manual gearboxes never have a 9th gear boundary.
			gang_8_zu_9=-1;
		} else {
			anz = 9;
			for (int i = 0; i < 9; i++) {
				if (verhaeltnisse[i] < 0) {
					anz = i;
					break;
				}
			}
			anzahl_gaenge = anz;
			gang_schwelle_zu_1 = verhaeltnisse[0] * 0.5f;
			gang_1_zu_2 = ((float)verhaeltnisse[0]+verhaeltnisse[1])/2;
			gang_2_zu_3=((float)verhaeltnisse[1]+verhaeltnisse[2])/2;
			gang_3_zu_4=((float)verhaeltnisse[2]+verhaeltnisse[3])/2;
			gang_4_zu_5=((float)verhaeltnisse[3]+verhaeltnisse[4])/2;
			gang_5_zu_6=((float)verhaeltnisse[4]+verhaeltnisse[5])/2;
			gang_6_zu_7=((float)verhaeltnisse[5]+verhaeltnisse[6])/2;
			gang_7_zu_8=((float)verhaeltnisse[6]+verhaeltnisse[7])/2;
			gang_8_zu_9=((float)verhaeltnisse[7]+verhaeltnisse[8])/2;
		}
		
	}

	public boolean isManuell() {
		return manuell;
	}
	
	public boolean isCustom() {
		return custom;
	}
	
	/**
	 * 0 manual, 1 automatic, the same values as CarObject.GETRIEBE_MANUELL and GETRIEBE_AUTOMATIK.
	 */
	public int getGetriebe4DB() {
		if (manuell)
			return 0;
		return 1;
	}

	public int getAnzahl_gaenge() {
		return anzahl_gaenge;
	}

	/**
	 * Only 5 to 9 gears are handled; every other count, including 0, returns 0.
	 */
	public int gangBerechnung(float kmh, float rpm) {
		int gang=0;
		switch (anzahl_gaenge) {
		case 5:
			gang = berechnung_mit_5(kmh, rpm);
			break;
		case 6:
			gang = berechnung_mit_6(kmh, rpm);
			break;
		case 7:
			gang = berechnung_mit_7(kmh, rpm);
			break;
		case 8:
			gang = berechnung_mit_8(kmh, rpm);
			break;
		case 9:
			gang = berechnung_mit_9(kmh, rpm);
			break;
		}
		return gang;
	}

	/*
	 * Fz mit 5 Gaengen gang = 1000 * kmh / rpm in Abhaengigkeit welcher Gang
	 * fahren wuerde ein Durchschnitt daraus ergibt die erwarteten Grenzen
	 * zwischen den Gaengen
	 * 
	 * "zu" liest sich so Gang_1_zu_2 = Wenn die Uebersetzung im ersten Gang
	 * groesser ist, dann muss es der erste sein... Wichtig: 4 zu 5 heisst 5ter
	 * Gang ist drinnen
	 */
	private int berechnung_mit_5(float kmh, float rpm) {
		int gang;
		// Example: 50 km/h at 2000 rpm gives 25. With rpm 0 the result is Infinity or NaN, and
		// both fall through to the top gear.
		float calc = 1000 * kmh / rpm;
		if (calc < gang_schwelle_zu_1) {
			gang = 0;
		}
		else if (calc < gang_1_zu_2) {
			gang = 1;
		} else if (calc < gang_2_zu_3) {
			gang = 2;
		} else if (calc < gang_3_zu_4) {
			gang = 3;
		} else if (calc < gang_4_zu_5) {
			gang = 4;
		} else {
			gang = 5;
		}
		return gang;
	}

	/*
	 * Analog mit 6 Gaengen
	 */
	private int berechnung_mit_6(float kmh, float rpm) {
		int gang;
		float calc = 1000 * kmh / rpm;
		if (calc < gang_schwelle_zu_1) {
			gang = 0;
		}
		else if (calc < gang_1_zu_2) {
			gang = 1;
		} else if (calc < gang_2_zu_3) {
			gang = 2;
		} else if (calc < gang_3_zu_4) {
			gang = 3;
		} else if (calc < gang_4_zu_5) {
			gang = 4;
		} else if (calc < gang_5_zu_6) {
			gang = 5;
		} else {
			gang = 6;
		}
		return gang;
	}

	/*
	 * Analog mit 7 Gaengen
	 */
	private int berechnung_mit_7(float kmh, float rpm) {
		int gang;
		float calc = 1000 * kmh / rpm;
		if (calc < gang_schwelle_zu_1) {
			gang = 0;
		}
		else if (calc < gang_1_zu_2) {
			gang = 1;
		} else if (calc < gang_2_zu_3) {
			gang = 2;
		} else if (calc < gang_3_zu_4) {
			gang = 3;
		} else if (calc < gang_4_zu_5) {
			gang = 4;
		} else if (calc < gang_5_zu_6) {
			gang = 5;
		} else if (calc < gang_6_zu_7) {
			gang = 6;
		} else {
			gang = 7;
		}
		return gang;
	}

	/*
	 * Analog mit 8 Gaengen
	 */
	private int berechnung_mit_8(float kmh, float rpm) {
		int gang;
		float calc = 1000 * kmh / rpm;
		if (calc < gang_schwelle_zu_1) {
			gang = 0;
			}
		else if (calc < gang_1_zu_2) {
			gang = 1;
		} else if (calc < gang_2_zu_3) {
			gang = 2;
		} else if (calc < gang_3_zu_4) {
			gang = 3;
		} else if (calc < gang_4_zu_5) {
			gang = 4;
		} else if (calc < gang_5_zu_6) {
			gang = 5;
		} else if (calc < gang_6_zu_7) {
			gang = 6;
		} else if (calc < gang_7_zu_8) {
			gang = 7;
		} else {
			gang = 8;
		}
		return gang;
	}

	/*
	 * Analog mit 9 Gaengen
	 */
	private int berechnung_mit_9(float kmh, float rpm) {
		int gang=0;
		float calc = 1000 * kmh / rpm;
		if (calc < gang_schwelle_zu_1) {
			gang = 0;
			}
		else if (calc < gang_1_zu_2) {
			gang = 1;
		} else if (calc < gang_2_zu_3) {
			gang = 2;
		} else if (calc < gang_3_zu_4) {
			gang = 3;
		} else if (calc < gang_4_zu_5) {
			gang = 4;
		} else if (calc < gang_5_zu_6) {
			gang = 5;
		} else if (calc < gang_6_zu_7) {
			gang = 6;
		} else if (calc < gang_7_zu_8) {
			gang = 7;
		} else if (calc < gang_8_zu_9) {
			gang = 8;
		} else {
			gang = 9;
		}
		return gang;
	}
}
