/*
 * An immutable record of one stored measurement run: a sample trace, per-sample lateral and
 * longitudinal g arrays, and header fields such as date, mode, borders, VIN and car. fromRecords
 * rebuilds it from one header ContentValues and one ContentValues per sample. toContentValues and
 * toSampleValues write it back in the same two shapes, linked by the datum value that each sample
 * row stores as messung_id. The remaining methods derive summary figures from the trace and the g
 * arrays.
 */
package app.measure;

import android.content.ContentValues;

import app.settings.SettingsManager;

import java.util.ArrayList;

public final class MeasurementRecord2 {

	private final SampleSeries trace;
	private final float height;
	/**
	 * Both g arrays are indexed like the trace samples; toSampleValues reads entry i for sample i.
	 */
	private final float[] lateralG;
	private final float[] longitudinalG;
	private final float distance;
	private final int borderLeftPos, borderRightPos;
	private final int mode;
	private final long datum;
	private final String locality;
	private final long ampelStartTS;
	private final String vin;
	private final String carName;
	private final int driverName;

	public MeasurementRecord2(SampleSeries trace, float[] g_quer,
			float[] g_laengs, float height, float distance, int borderLeft, int borderRight, int modus,
			long datum, String locality, long ampelStartTS, String vin,
			String carName, int driverNo) {

		this.trace = trace;
		this.height = height;
		this.lateralG = g_quer;
		this.longitudinalG = g_laengs;
		this.distance = distance;
		this.borderLeftPos = borderLeft;
		this.borderRightPos = borderRight;
		this.mode = modus;
		this.datum = datum;
		this.locality = locality;
		this.ampelStartTS = ampelStartTS;
		this.vin = vin;
		this.carName = carName;
		this.driverName = driverNo;
	}

	/**
	 * Creates a record from a stored measurement and its samples.
	 */
	public static MeasurementRecord2 fromRecords(ArrayList<ContentValues> list,
												 ContentValues cv) {

		SampleSeries trace = new SampleSeries();
		float[] g_quer = new float[list.size()];
		float[] g_laengs = new float[list.size()];

		float d = 0;
		float height = 0;
		int modus = 0;

		int bBL = 0;
		int bBR = 0;

		long a_ast = 0;
		long b_ts = 0;

		String loc = null;
		String vin = null;

		long a_datum = 0;
		String car_name = null;
		int driver_name = 0;

		// ContentValues getters return boxed values, so a missing header key fails when it is
		// unboxed here.
		height = cv.getAsFloat("height");
		d = cv.getAsFloat("distanz");
		modus = cv.getAsInteger("modus");
		a_ast = cv.getAsLong("ampelStartTS");
		bBL = cv.getAsInteger("borderLeft");
		bBR = cv.getAsInteger("borderRight");
		a_datum = cv.getAsLong("datum");
		loc = cv.getAsString("locality");
		vin = cv.getAsString("VIN");
		car_name = cv.getAsString("carName");
		driver_name = cv.getAsInteger("driverName");

		// Samples are appended in list order, so the g arrays and the trace stay aligned index by
		// index.
		for (int i = 0; i < list.size(); i++) {

			ContentValues cvValues = list.get(i);
			g_quer[i] = cvValues.getAsFloat("g_quer");
			g_laengs[i] = cvValues.getAsFloat("g_laengst");

			b_ts = cvValues.getAsLong("timestamp");
			float rpm = cvValues.getAsFloat("rpm");
			float kmh = cvValues.getAsFloat("kmh");
			float maf = cvValues.getAsFloat("maf");
			float lambda = cvValues.getAsFloat("lambda");
			float throttle = cvValues.getAsFloat("throttle");
			int status = cvValues.getAsInteger("status");

			trace.add(SampleFactory.createSample(b_ts, rpm, kmh, maf, lambda,
					throttle, status));
		}

		return new MeasurementRecord2(trace, g_quer, g_laengs, height,
									  d, bBL, bBR, modus, a_datum, loc, a_ast, vin,
				car_name, driver_name);
	}

	public float averageLongitudinalG() {
		float cdg = 0;
		float[] values = this.longitudinalG;
		int length = values.length;

		for (int index = 0; index < length; ++index) {
			float g = values[index];
			cdg += g;
		}

		// An empty array gives 0 / 0, which is NaN.
		return cdg / (float) this.longitudinalG.length;
	}

	public int borderLeft() {
		return borderLeftPos;
	}

	public int borderRight() {
		return borderRightPos;
	}

	public SampleSeries trace() {
		return this.trace;
	}

	/**
	 * Copies the longitudinal g values, widened to double, in sample order.
	 */
	public double[] toDoubleArray() {
		double[] ret = new double[this.longitudinalG.length];

		for (int i = 0; i < this.longitudinalG.length; ++i) {
			ret[i] = (double) this.longitudinalG[i];
		}

		return ret;
	}

	public float maxAbsG() {
		// Starting at 0 makes an empty array return 0.
		float max = 0.0F;
		float[] values = this.longitudinalG;
		int length = values.length;

		for (int index = 0; index < length; ++index) {
			float a = values[index];
			if (Math.abs(a) > max) {
				max = Math.abs(a);
			}
		}

		return max;
	}

	public long datum() {
		return datum;
	}

	public float resultTime() {
		// This is the span between the first and last sample timestamps; TestDriveState.showResult
		// rounds the same span the same way before dividing by 1000 for display.
		return SettingsManager.roundToHundreds(trace.getLastTimestamp()
				- trace.getFirstTimestamp());
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("datum", datum);
		cv.put("modus", mode);
		cv.put("ampelStartTS", ampelStartTS);
		// Maximums come from the trace's peak samples and averages from the trace's own averaging
		// methods; maxAcc and avgAcc come from the longitudinal g array.
		cv.put("maxRPM", Float.valueOf(trace.getMaxRpm().getRpm()));
		cv.put("avgRPM", Double.valueOf(trace.averageRpm()));
		cv.put("maxAcc", Float.valueOf(this.maxAbsG()));
		cv.put("avgAcc", Float.valueOf(this.averageLongitudinalG()));
		cv.put("maxP", Double.valueOf(trace.getMaxPower().getPowerKw()));
		cv.put("avgP", Double.valueOf(trace.averagePower()));
		cv.put("maxTorque",
				Double.valueOf(trace.getMaxTorque().getTorque()));
		cv.put("avgTorque", Double.valueOf(trace.averageTorque()));
		// A NaN distance is stored as 100 instead, so the strecke column never holds NaN.
		if (Double.isNaN(trace.getDistance())) {
			cv.put("strecke", (100));
		} else {
			cv.put("strecke", Double.valueOf(trace.getDistance()));
		}
		cv.put("resultTime", Float.valueOf(this.resultTime()));
		cv.put("borderLeft", borderLeftPos);
		cv.put("borderRight", borderRightPos);
		cv.put("height", height);
		cv.put("distanz", distance);
		cv.put("locality", this.locality);
		cv.put("VIN", this.vin);
		cv.put("carName", this.carName);
		cv.put("driverName", this.driverName);
		return cv;
	}

	public float elapsedTime() {
		// Time from ampelStartTS to the first sample, in the trace's timestamp units.
		return this.trace().getFirstTimestamp() - ampelStartTS;
	}

	public ArrayList<ContentValues> toSampleValues() {
		ArrayList<ContentValues> list = new ArrayList<ContentValues>();

		for (int i = 0; i < this.trace.size(); i++) {
			ContentValues cv = new ContentValues();

			// Each sample row carries the run's datum, the same value toContentValues stores in
			// the header.
			cv.put("messung_id", datum);
			cv.put("btModus", -1);
			cv.put("timestamp",
					this.trace.getSample(i).getTimestamp());
			// Status and lambda are written as -1000, and btModus as -1, for every row; they are
			// not copied from the sample.
			cv.put("status", -1000);
			cv.put("lambda", -1000);

			cv.put("throttle", this.trace.getSample(i).getThrottle());

			cv.put("kmh",
					this.trace.getSample(i).getSpeedKmh());
			cv.put("rpm", this.trace.getSample(i).getRpm());
			cv.put("maf", this.trace.getSample(i).getMaf());
			cv.put("g_quer", this.lateralG[i]);
			cv.put("g_laengst", this.longitudinalG[i]);
			list.add(cv);
		}

		return list;
	}

	public RunStatistics getStatistics() {
		return new RunStatistics(trace);
	}

	/**
	 * Milliseconds from the first sample to the sample with the highest speed.
	 */
	public float getMaxSpeed() {
		double[] speeds = trace.speeds();
		int[] millis = trace.elapsedMillis();
		int peak = 0;
		for (int i = 1; i < speeds.length; i++) {
			// The strict comparison keeps the earliest index when several samples share the peak
			// speed.
			if (speeds[i] > speeds[peak]) peak = i;
		}
		return millis[peak];
	}

	/**
	 * Milliseconds from the first sample until the speed first reaches 60 km/h, interpolated
	 * between the two samples around it; -1000 when the run never reaches it.
	 */
	public float getBeschleunigung60() {
		double[] speeds = trace.speeds();
		int[] millis = trace.elapsedMillis();
		for (int i = 0; i < speeds.length; i++) {
			if (speeds[i] >= 60) {
				// If the first sample is already at 60 or more, its own elapsed time is returned.
				if (i == 0 || speeds[i] == speeds[i - 1]) return millis[i];
				// Linear interpolation: 50 km/h at 1000 ms and 70 km/h at 2000 ms give 1000 + 10 *
				// 1000 / 20 = 1500 ms.
				return (float) (millis[i - 1] + (60 - speeds[i - 1]) * (millis[i] - millis[i - 1]) / (speeds[i] - speeds[i - 1]));
			}
		}
		return -1000;
	}

	/**
	 * The distance in metres covered over the run's samples.
	 */
	public float getEps() {
		return (float) trace.getDistance();
	}

	/**
	 * The start and end indices are the stored left and right border positions.
	 */
	public int getStartIndex() {
		return borderLeft();
	}

	public int getEndIndex() {
		return borderRight();
	}
}
