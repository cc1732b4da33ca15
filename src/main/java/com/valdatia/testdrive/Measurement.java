package com.valdatia.testdrive;

import android.content.ContentValues;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.unitconverter.UnitConverter;

import java.util.ArrayList;

/**
 * Measurement
 * 
 * Diese Klasse verwaltet alle Daten, die im Rahmen einer Messung anfallen. Sie ist nach außen immutable und
 * implementiert toDB-Methoden, daher darf sich nichts ändern können. Sie fasst von nun an von außen abgeschlossene
 * Methoden zum Arbeiten mit allen Daten zusammen.
 * 
 */

public final class Measurement {

	/**
	 * Each index i must refer to the same packet in container, g_querValues and g_laengstValues.
	 * getVerlaufDataForDB reads all three with one index, so each array needs at least
	 * container.size() entries.
	 */
	private final BtWertecontainer 	container;

	public static final int 		G = 3;
	public static final int 		MS2 = 4;
	
	private final float 			g_querValues[];
	private final float 			g_laengstValues[];
	
	// Distanzmessung Daten
	private final float 			height;
	private final float         	distanz;

	private final int				borderFirst;
	private final int 				borderLast;
	private final int 				measureMode;
	
	private final long 				measurementFinishedTime; // Datum
	private final String 			location; 			// Ort
	private final long 				ampelStartTS; 		// Ampel
	private final String 			VIN; 				// VIN
	private final String 			carName; 			// Carname
	private final int 				driverName; 		// Fahrername
	
	// konstruktor
	public Measurement(BtWertecontainer container, float[] g_querValues, float[] g_laengstValues, float height,
			float distanz, int borderFirst, int borderLast, int measureMode, long measurementFinishedTime,
			String location, long ampelStartTS, String VIN, String carName, int driverName) {
		super();
		this.container = container;
		this.height = height;
		this.g_querValues = g_querValues;
		this.g_laengstValues = g_laengstValues;
		this.distanz = distanz;
		this.borderFirst = borderFirst;
		this.borderLast = borderLast;
		this.measureMode = measureMode;
		this.measurementFinishedTime = measurementFinishedTime;
		this.location = location;
		this.ampelStartTS = ampelStartTS;
		this.VIN = VIN;
		this.carName = carName;
		this.driverName = driverName;
	}

	/**
	 * WERTE
	 * */
	public BtWertecontainer getBtWertecontainer() {
		return container;
	}

	public int getMeasuremode() {
		return measureMode;
	}

	public int getBorderFirst() {
		return borderFirst;
	}

	public int getBorderLast() {
		return borderLast;
	}

	/**
	 * This returns a new widened copy, whereas getQuerGValues hands out the stored array itself.
	 */
	public double[] getLaengstGValues(){
		double[] array = new double[g_laengstValues.length];
		for (int i=0; i<g_laengstValues.length; i++)
			array[i] = g_laengstValues[i];
		return array;
	}

	public float[] getQuerGValues() {
		return g_querValues;
	}

	public double getDiffrenceOfHeight() {
		return height;
	}

	/**
	 * The result is a percentage: height 5 over distanz 200 gives 2.5. A distanz of 0 gives an
	 * infinite value, or NaN when height is also 0.
	 */
	public double getHeightGradient() {
		return (height / distanz) * 100;
	}

	public float getMeasurementTime() {
		return UnitConverter.spezialFormateValue(container.getLastTime() - container.getFirstTime());
	}

	/**
	 * A long difference narrowed to float. It is negative when the first packet is older than
	 * ampelStartTS.
	 */
	public float getReactionTime(){
		return getBtWertecontainer().getFirstTime() - ampelStartTS;
	}
	
	/**
	 * This compares magnitudes, so a braking value of -0.8 yields 0.8. An empty array yields 0.
	 */
	public float getMaxGValue_laengst() {
		float max = 0;
		for (float element : g_laengstValues)
			if (Math.abs(element) > max)
				max = Math.abs(element);
		return max;
	}

	/**
	 * An empty array gives 0/0, which is NaN.
	 */
	public float getAvgGValue_laengst() {
		float summe = 0;
		for (float element : g_laengstValues)
			summe += element;
		return summe / g_laengstValues.length;
	}
	
	/**
	 * The minimum is signed, unlike the max. An empty array yields Float.MAX_VALUE.
	 */
	public float getMinGValue_laengst() {
		float min = Float.MAX_VALUE;
		for (float element : g_laengstValues)
			if (element < min)
				min = element;
		return min;
	}

	public long getMeasurementFinishedTime() {
		return measurementFinishedTime;
	}

	public String getLocation() {
		// Only the getter maps "-" (or a missing location) to " -- "; getMessungDataForDB stores
		// the raw value.
		return (location != null && !location.equals("-")) ? location : " -- ";
	}

	public String getVIN() {
		return VIN;
	}

	public String getCarName() {
		return carName;
	}

	public int getDriverName() {
		return driverName;
	}

	/**
	 * DB
	 * */
	
	/**
	 * gibt eine Arrayliste mit den Verlaufsdaten der Messung zurück, ein ContentValues-Objekt je Paket.
	 * 
	 * 	key[0] messung_id
	 *    *[1] btModus 	n
	 * 	  *[2] timestamp
	 *    *[3] status   	n
	 * 	  *[4] lambda		n
	 *    *[5] throttle
	 *    *[6] kmh
	 *    *[7] rpm
	 *    *[8] maf
	 *    *[9] g_quer
	 *    *[10] g_laengst
	 *    
	 * @return ArrayList
	 */
	public ArrayList<ContentValues> getVerlaufDataForDB() {
		ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
		for (int i = 0; i < container.size(); i++) {
			ContentValues cv = new ContentValues();
			// The finish time is used as the link key, so every row points to the measurement row
			// stored under "datum".
			cv.put("messung_id", measurementFinishedTime);

			cv.put("btModus", -1);
			cv.put("timestamp", container.getPackageAtPosition(i).getTimestamp());
			// status and lambda are not taken from the packet. A fixed -1000 is stored for both.
			cv.put("status", -1000);
			cv.put("lambda", -1000);
			cv.put("throttle", container.getPackageAtPosition(i).getTHROTTLE());
			cv.put("kmh", container.getPackageAtPosition(i).getKMH());
			cv.put("rpm", container.getPackageAtPosition(i).getRPM());
			cv.put("maf", container.getPackageAtPosition(i).getMAF());

			cv.put("g_quer", g_querValues[i]);
			cv.put("g_laengst", g_laengstValues[i]);
			arrayList.add(cv);
		}
		return arrayList;
	}

	/**
	 * gibt ein ContentValues_Objekt mit allen Daten der Messung zurück.
	 * 
	 * @return ContentValues
	 */
	public ContentValues getMessungDataForDB() {
		// The keys generateMeasurementFromDBData reads back must keep these names: datum, modus,
		// ampelStartTS, borderLeft, borderRight, height, distanz, locality, VIN, carName and
		// driverName. The max/avg columns, strecke and resultTime are written here but not read
		// back there.
		ContentValues cv = new ContentValues();
		// das Datum
		cv.put("datum", measurementFinishedTime);

		// der Modus
		cv.put("modus", measureMode);

		// die Zeit des Startsignals (wichtig für Reaktionszeit)
		cv.put("ampelStartTS",  ampelStartTS);

		// maxima und Durchschnittwerte
		cv.put("maxRPM", container.getMaxRPMFromBuffer().getRPM());
		cv.put("avgRPM", container.getAvgRPMFromBuffer());
		cv.put("maxAcc", getMaxGValue_laengst());
		cv.put("avgAcc", getAvgGValue_laengst());
		cv.put("maxP", container.getMaxLeistungFromBuffer().getLeistung());
		cv.put("avgP", container.getAvgLeistungFromBuffer());
		cv.put("maxTorque", container.getMaxDrehmomentFromBuffer().getDrehmoment());
		cv.put("avgTorque", container.getAvgDrehmomentFromBuffer());

		// Strecke
		if (Double.isNaN(container.getAbsStrecke()))
			// Relativ
			cv.put("strecke", 100);
		else
			// Absolut
			cv.put("strecke", container.getAbsStrecke());

		// der zeitliche Ausschnitt
		cv.put("resultTime", getMeasurementTime());

		// Grenzen und höhe
		cv.put("borderLeft", borderFirst);
		cv.put("borderRight", borderLast);
		cv.put("height", height);
		cv.put("distanz", distanz);

		// RegionalParams
		cv.put("locality", location);
		cv.put("VIN", VIN);
		cv.put("carName", carName);
		cv.put("driverName", driverName);

		return cv;
	}
	
	/**
	 * static	Generator
	 * */
	
	/**generiert Measurement - Objekt aus den Daten eines Darstellers
	 * 
	 * @param DBMessung The Measurement data as ContentValues Object
	 * @param DBVerlauf Array of Values
	 * */
	public static Measurement generateMeasurementFromDBData(ArrayList<ContentValues> DBVerlauf, ContentValues DBMessung) {
		// This rebuilds a Measurement from the rows written by getMessungDataForDB and
		// getVerlaufDataForDB. ContentValues getters return null for a missing key, and unboxing
		// that null into float, int or long throws a NullPointerException.
		BtWertecontainer container = new BtWertecontainer();
		float[] g_querValues = new float[DBVerlauf.size()];
		float[] g_laengstValues = new float[DBVerlauf.size()];
		
		// Distanzmessung Daten
		float height = DBMessung.getAsFloat("height");
		float distanz = DBMessung.getAsFloat("distanz");

		int measureMode = DBMessung.getAsInteger("modus");
		long ampelStartTS = DBMessung.getAsLong("ampelStartTS");

		int borderFirst = DBMessung.getAsInteger("borderLeft");
		int borderLast = DBMessung.getAsInteger("borderRight");
		
		long measurementFinishedTime = DBMessung.getAsLong("datum");
		String location = DBMessung.getAsString("locality");
		String VIN = DBMessung.getAsString("VIN");
		String carName = DBMessung.getAsString("carName");
		int driverName = DBMessung.getAsInteger("driverName");

		for (int i = 0; i < DBVerlauf.size(); i++){
			ContentValues cv = DBVerlauf.get(i);
			
			g_querValues[i] = cv.getAsFloat("g_quer");
			g_laengstValues[i] = cv.getAsFloat("g_laengst");
			
			// Argument order is timestamp, rpm, kmh, maf, lambda, throttle, status, the same order
			// Messung uses. lambda and status come back as the fixed -1000 written by
			// getVerlaufDataForDB.
			BtWertepaket pkt = DDPaketZentrum.paketErstellen(
					cv.getAsLong("timestamp"), 
					cv.getAsFloat("rpm"), 
					cv.getAsFloat("kmh"), 
					cv.getAsFloat("maf"), 
					cv.getAsFloat("lambda"), 
					cv.getAsFloat("throttle"), 
					cv.getAsInteger("status"));
			container.addBtWertepaket(pkt);
		}	
		
		return new Measurement(container, g_querValues, g_laengstValues, height, distanz, borderFirst, borderLast, 
				measureMode, measurementFinishedTime, location, ampelStartTS, VIN, carName, driverName);
	}
}
