/*
 * Holds the data of one vehicle in final fields that are filled once from a Builder. The Builder's
 * setters replace out-of-range input with defaults, and create() or createDefault() may be called
 * only once per Builder. The constructor copies the builder values, derives kW from PS and falls
 * back to a localized name if none is given. Last, it builds an AbfragenCheck, which reads fuel
 * type, type and PIDs back through this object. Only the protocol, the fuel calibration and the
 * gear object can change after creation.
 */
package com.valdatia.commons.CarObject;

import com.valdatia.commons.R;
import com.valdatia.commons.main.system.DDApp;

/**
 * enthaelt alle fahrzeugabhaengigen Informationen
 */
public class CarObject {

	/**
	 * Same coding as Gaenge.getGetriebe4DB(): manual is 0, automatic is 1.
	 */
	public static final int GETRIEBE_AUTOMATIK = 1;
	public static final int GETRIEBE_MANUELL = 0;

	public static final int KRAFTSTOFF_BENZIN = 1;
	public static final int KRAFTSTOFF_DIESEL = 2;

	public static final String NOFIN_FZ1 = "fz1";

	/**
	 * Used by Builder.setHubraum for zero or negative input; DEFAULT_RPM is used the same way by
	 * setMaxRPM.
	 */
	public static final int DEFAULT_HUBRAUM = 1000;
	public static final int DEFAULT_RPM = 8000;
	public static final String DEFAULT_FIN = "fz1";

	/**
	 * Informationen
	 */
	// Kommunikationsprotokoll, siehe {@link Protokoll}
	int protokoll;

	// Regelabweichung Benzin
	float benzinkalib = 1.0f;

	final int kraftstoff;
	final int hubraum;
	final String fin;
	final CO_TYPE type;
	final int maxRPM;
	final int maxPs;
	/**
	 * Not set by the Builder; the constructor derives it from maxPs.
	 */
	final int maxKw;
	final int maxNm;
	final String motorbauart;
	final String gemisch;
	final String aufladung;

	// Ganguebersetzungen
	Gaenge mGO;
	final PIDs pids;
	final int motorID;
	final int herstellerID; // Fahrzeughersteller
	final String fzgName;

	/**
	 * True only for objects built through createDefault().
	 */
	final boolean def;


	public enum CO_TYPE {
		PRO,
		UNI,
		GPS,
	}

	/**
	 * Computed once in the constructor. Everything it reads (kraftstoff, type, pids) is final, so
	 * its result stays valid for the object's lifetime.
	 */
	final AbfragenCheck abfragen;
	

	/**
	 * CODs haben einen Builder
	 *  
	 */
	static public final class Builder {
		/**
		 * Set by the first create call, so each Builder yields at most one CarObject.
		 */
		private boolean created;

		CO_TYPE type = CO_TYPE.UNI;
		String fin = NOFIN_FZ1;
		String fzgName = "";
		int kraftstoff = 1;
		float benzkal = 1.0f;
		int hubraum = 1000;
		int maxRPM = 8000;
		int maxPs = 100;
		int maxNm = 100;
		int motorID = 0;
		/**
		 * No initializer, so it is 0 unless setHerstellerID is called.
		 */
		int herstellerID;

		Gaenge gang = new Gaenge();

		String motorbauart = "-";
		String gemisch = "-";
		String aufladung = "-";

		PIDs pids = new PIDs();

		public Builder() {
			created = false;
		}

		/**
		 * 
		 * @param i 1=Benzin und 2=Diesel
		 */
		public void setKraftstoff(int i) {
			// Anything other than 1 or 2 falls back to petrol, e.g. 3 gives 1, so the object only
			// ever holds 1 or 2.
			switch (i) {
			case 1:
				kraftstoff = i;
				break;
			case 2:
				kraftstoff = i;
				break;
			default:
				kraftstoff = 1;
				break;
			}
		}
		
		public void setBenzinKalib(float f) {
			benzkal = f;
		}

		/**
		 * 
		 * @param hub
		 *            Hubraum in ccm
		 */
		public void setHubraum(int hub) {
			if (hub <= 0) {
				hubraum = DEFAULT_HUBRAUM;
			} else {
				hubraum = hub;
			}
		}

		public void setFIN(String fin) {
			// An empty string is ignored and the previous value stays; null passes this check and
			// is stored.
			if (!"".equals(fin))
				this.fin = fin;
		}

		public void setType(CO_TYPE t) {
			type = t;
		}

		public void setFzName(String s) {
			// A null or empty name is replaced in the constructor by the string resource name.
			fzgName = s;
		}

		public void setMaxRPM(int r) {
			// Values up to and including 1000 become 8000, e.g. 1000 gives 8000 while 1001 is
			// kept.
			if (r <= 1000)
				maxRPM = DEFAULT_RPM;
			else
				maxRPM = r;
		}

		/**
		 * setzt die Maximalleistung in PS
		 * 
		 * @param ps
		 *            Maximalleistung in PS
		 */
		public void setMaxPS(int ps) {
			// Zero or negative values become 100; setMaxNm follows the same rule.
			if (ps <= 0)
				maxPs = 100;
			else
				maxPs = ps;
		}

		/**
		 * setzt das maximale angegebene Drehmoment in Nm
		 * 
		 * @param nm
		 *            maximales Drehmoment in Nm
		 */
		public void setMaxNm(int nm) {
			if (nm <= 0)
				maxNm = 100;
			else
				maxNm = nm;
		}

		public void setMotorbauart(String s) {
			// Only the empty string becomes "-"; null is stored as given. The same holds for
			// setGemisch and setAufladung.
			if ("".equals(s)) {
				motorbauart = "-";
			} else {
				motorbauart = s;
			}
		}

		public void setGemisch(String s) {
			if ("".equals(s)) {
				gemisch = "-";
			} else {
				gemisch = s;
			}
		}

		public void setAufladung(String s) {
			if ("".equals(s)) {
				aufladung = "-";
			} else {
				aufladung = s;
			}
		}

		public void setGangObj(Gaenge gang) {
			this.gang = gang;
		}

		public void setPIDs(int g1, int g2, int g3) {
			pids = new PIDs(g1, g2, g3);
		}

		/**
		 * setzt die jeweilige Motor-ID
		 * 
		 * @param id
		 */
		public void setMotorID(int id) {
			motorID = id;
		}

		public void setHerstellerID(int id) {
			herstellerID = id;
		}
		
		/**
		 * richtet ein Fahrzeug fuer die TDlite Version ein:
		 * Typ GPS, FIN "tdlite" und den uebergebenen Namen
		 */
		public void setTDLiteCar(String name) {
			// Overwrites any earlier type, FIN and name; setters called afterwards still override
			// these values.
			type = CO_TYPE.GPS;
			fin = "tdlite";
			fzgName = name;
		}

		/**
		 * erstellt ein CarObject mit Defaultwerten
		 */
		public CarObject createDefault() {
			// Throws on a second call, whether it comes from create() or createDefault().
			if (created) {
				throw new IllegalStateException("mit diesem Builder wurde schon ein COB erschaffen");
			}
			created = true;
			return new CarObject(this, true);
		}

		/**
		 * erstellt ein CarObject
		 */
		public CarObject create() {
			if (created) {
				throw new IllegalStateException("mit diesem Builder wurde schon ein COB erschaffen");
			}
			created = true;
			return new CarObject(this, false);
		}
	}

	/**
	 * Package-private, so it is reached through the Builder. The gear and PIDs objects are taken
	 * over as references, not copied.
	 */
	CarObject(Builder b, boolean def) {		
		this.kraftstoff = 	b.kraftstoff;
		this.benzinkalib = 	b.benzkal;
		this.hubraum = 		b.hubraum;
		this.fin = 			b.fin;
		this.type = 		b.type;
		this.maxRPM = 		b.maxRPM;
		this.maxPs = 		b.maxPs;
		// PS in kW umrechnen
		this.maxKw = (int) Math.round(b.maxPs / 1.359622);
		this.maxNm = 		b.maxNm;
		this.motorbauart = 	b.motorbauart;
		this.gemisch = 		b.gemisch;
		this.aufladung = 	b.aufladung;
		this.mGO = 			b.gang;
		this.pids = 		b.pids;
		this.motorID = 		b.motorID;
		this.herstellerID = b.herstellerID;
		// The fallback name comes from the app's string resources, so construction needs DDApp's
		// context to be available.
		if (b.fzgName == null || b.fzgName.equals(""))
			this.fzgName = DDApp.getContext().getString(R.string.standardfahrzeugname);
		else
			this.fzgName = b.fzgName;
		
		this.def = def;
		// Must stay last, because AbfragenCheck calls isBenzin(), getType() and getPIDs() on this
		// object.
		this.abfragen = new AbfragenCheck(this);
	}
	
	
	

	public AbfragenCheck abfragen() {
		return abfragen;
	}

	/**
	 * default CarObject?
	 */
	public boolean isDefault() {
		return def;
	}

	public String getFIN() {
		return fin;
	}

	/**
	 * 1 = Benzin 2 = Diesel
	 */
	public int getKraftStoff() {
		return kraftstoff;
	}

	public boolean isBenzin() {
		return kraftstoff==KRAFTSTOFF_BENZIN;
	}
	
	public int getHubraum() {
		return hubraum;
	}

	public CO_TYPE getType() {
		return type;
	}

	public String getFahrzeugName() {
		return fzgName;
	}

	public int getMaxRPM() {
		return maxRPM;
	}

	/**
	 * Maximale Motorleistung in PS
	 */
	public int getMaxLeistungInPS() {
		return maxPs;
	}

	/**
	 * Maximale Motorleistung in kW
	 */
	public int getMaxLeistung() {
		// Returns kW; getMaxLeistungInPS returns the PS value it was derived from.
		return maxKw;
	}

	/**
	 * gibt das maximale Drehmoment in Nm zurueck
	 * 
	 * @return maximales Drehmoment
	 */
	public int getMaxDrehmo() {
		return maxNm;
	}

	public String getMotorbauart() {
		return motorbauart;
	}
	
	public String getGemisch() {
		return gemisch;
	}

	public String getAufladung() {
		return aufladung;
	}

	
	/**
	 * gibt den Objekt mit den verfuegbaren PIDs zurueck
	 */
	public PIDs getPIDs() {
		return pids;
	}

	
	/**
	 * gibt die MotorID des Fahrzeugs zurueck
	 */
	public int getMotorID() {
		return motorID;
	}

	/**
	 * gibt die HerstellerID des Fahrzeugs zurueck.
	 * 
	 * @return herstellerID
	 */
	public int getHerstellerID() {
		return herstellerID;
	}
	
	
	public void setProtokoll(int p){
		protokoll = p;
	}
	public int getProtokoll(){
		return protokoll;
	}
	
	public boolean isFastProtokoll(){
		// Only the four CAN codes count as fast. The unset protocol 0 gives false.
		return Protokoll.isFast(protokoll);
	}

	/**
	 * Die eigentliche Ganguebersetzung
	 */
	public Gaenge getGangObj() {
		return mGO;
	}

	/**
	 * setzte das Ganguebersetzungsobjekt
	 */
	public void setGangObj(Gaenge g) {
		// toString reads fields of mGO, so it must not be set to null.
		mGO = g;
	}

	/**
	 * gibt die bekannte Abweichung der Regelung zurueck
	 */
	public float getBenzinKalib() {
		return benzinkalib;
	}

	public void setBenzinKalib(float f) {
		benzinkalib = f;
	}
	
	
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CarObject: ");
		sb.append(fin);
		sb.append(" '");
		sb.append(fzgName);
		sb.append("' ");
		// CO TYPE
		if (type==CO_TYPE.PRO)
		{
			sb.append ("[pro]");
		}
		else if (type==CO_TYPE.UNI)
		{
			sb.append ("[uni]");
		}
		else
		{
			sb.append("[gps]");
		}
		// KRAFTSTOFF
		if (kraftstoff == KRAFTSTOFF_BENZIN)
			sb.append (" Benzin\n");
		else if (kraftstoff == KRAFTSTOFF_DIESEL)
			sb.append (" Diesel\n");	
		sb.append(hubraum).append (" ccm ").append(maxPs).append(" PS @ ").append(maxRPM).append(" - ").append(maxNm).append(" MotorID ").append(motorID);
		// GANGVERHAELTNISSE
		sb.append("\n").append("Gänge ").append(mGO.anzahl_gaenge);
		if (mGO.isManuell()) 
			sb.append(" Gang manuell ");
		else
			sb.append(" Gang automatik ");
		sb.append("\n");
		// All eight boundaries are printed regardless of the gear count, so unused entries appear
		// as -1 or as averages of the -1 fillers.
		sb.append("1 zu 2 ").append(mGO.gang_1_zu_2).append("\n");
		sb.append("2 zu 3 ").append(mGO.gang_2_zu_3).append("\n");
		sb.append("3 zu 4 ").append(mGO.gang_3_zu_4).append("\n");
		sb.append("4 zu 5 ").append(mGO.gang_4_zu_5).append("\n");
		sb.append("5 zu 6 ").append(mGO.gang_5_zu_6).append("\n");
		sb.append("6 zu 7 ").append(mGO.gang_6_zu_7).append("\n");
		sb.append("7 zu 8 ").append(mGO.gang_7_zu_8).append("\n");
		sb.append("8 zu 9 ").append(mGO.gang_8_zu_9).append("\n");
		return sb.toString();
	}
}
