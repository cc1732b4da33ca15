/*
 * Static helpers turn raw vehicle measurements into display values and derived series. They cover
 * unit conversions for power, length, speed, torque and acceleration, dot-separated number
 * formatting, and min, max and average scans over arrays. Power samples, passed around as "maf"
 * and scaled by faktorLeistung, combine with rpm samples to give torque in Nm, while speeds and
 * millisecond timestamps give acceleration in g and accumulated distance. kickStepsOut smooths
 * series that repeat a value until the next change by rebuilding them with the linear and
 * quadratic interpolation helpers. The class keeps no mutable state, so calls need no particular
 * order.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class Calculations{

	public static final String PRECISION="#0.0";
	public static final String NOPRECISION="#0";
	public static final String DOUBLEPRECISION = "#0.00";
	
		
	/**
	 * Multiplier applied to every power sample before use; at 1 the samples pass through unchanged
	 * as kW.
	 */
	private static final int faktorLeistung=1;
	
	/** 1 PS = 0,7355 KW  (interessanterweise nicht exakt 1/0,75)*/
	public static final double psToKw = 1.359622;
	/**
	 * Standard gravity in m/s², used to express an acceleration as a multiple of g.
	 */
	public static final double gToMs = 9.806650161743164;
	/** Umrechnungsfaktor Meter -> Fuß */
	private static final double mtoft = 3.28095;
	
	/** 1 kW= 1/0,745 = 1,34  BHP (Brake Horse Power)  */
	public static final double kwToBhp = 1.34102;
	
	/** 1km = 0.62137 mile -> 1 mile= 1/0.62137 = 1,60934 */
	private static final double kmhToMph = 0.62137;
	
	/** 1Nm = 0,73756 lbfft -> foot-pounds f 1 lbfft = 1/0,73756 NM */
	public static final double nmhTolbfft= 0.7375621;
	
	/**
	 * The float overloads return a string rounded to one decimal with PRECISION, while the double
	 * overloads return the raw product for further calculation; e.g. 100 kW gives "136.0" here and
	 * 135.9622 from the double version.
	 */
	public static String kwToPs(float kw){
		String result=decimalFormatterDouble(kw*psToKw, PRECISION);
		return result;
	}
	
	public static double kwToPs(double kw){
		double result=kw*psToKw;
		return result;
	}
	
	public static String mToFt(float m){
		String result=decimalFormatterDouble(m*mtoft, PRECISION);
		return result;
	}
	
	public static String gToMs(float g){
		String result=decimalFormatterDouble(g*gToMs, PRECISION);
		return result;
	}
	
	public static String kwToBhp(float kw){
		String result=decimalFormatterDouble(kw*kwToBhp, PRECISION);
		return result;
	}
	
	public static double kwToBhp(double kw){
		double result=kw*kwToBhp;
		return result;
	}	
	
	
	public static String kmhToMph(float kmh){
		String result=decimalFormatterDouble(kmh*kmhToMph, PRECISION);
		return result;
	}
	
	public static String nmhTolbfft(float nm){
		String result=decimalFormatterDouble(nm*nmhTolbfft, PRECISION);
		return result;
	}
	
	public static double nmhTolbfft(double nm){
		double result=nm*nmhTolbfft;
		return result;
	}	
	
	/**Formatiert einen double-Wert in einen String mit der gewünschten Anzahl von Nachkommastellen 
	 * oder mit dem ganzzahligen Integer-Anteil mit dem Pattern "#0"*/
	public static String decimalFormatterDouble(double d,String prec){
		String str;
		NumberFormat formatter = new DecimalFormat(prec);
		// DecimalFormat takes its separator symbols from the default locale, so under a locale
		// with a decimal comma 12.345 with "#0.0" comes out as "12,3"; the replace turns this into
		// "12.3" whatever the locale.
		str=formatter.format(d).replace(',', '.');
		return str;
	}
	
	public static String decimalFormatterDouble2(double d,String prec){
		String str;
		NumberFormat formatter = new DecimalFormat(prec);
		// Unlike decimalFormatterDouble, the locale's own decimal separator is kept here.
		str=formatter.format(d);
		return str;
	}
	
	/**Formatiert einen Integer-Wert in einen String mit der gewünschten Anzahl von Nachkommastellen */
	public static String decimalFormatterInteger(int d,String prec){
		String str;
		NumberFormat formatter = new DecimalFormat(prec);
		// An int has no fractional part, so a pattern such as PRECISION only appends a zero
		// decimal, e.g. 7 gives "7.0" after the same comma-to-dot replacement.
		str=formatter.format(d).replace(',', '.');
		return str;
	}
	
	/**Formatiert einen Long-Wert in einen String mit der gewünschten Anzahl von Nachkommastellen */
	public static String decimalFormatterLong(long d,String prec){
		String str;
		NumberFormat formatter = new DecimalFormat(prec);
		str=formatter.format(d).replace(',', '.');
		return str;
	}
	
	public static float minAusArray(Float[] array){
		// Starts at the largest float, so an empty array returns Float.MAX_VALUE.
		float minimum=Float.MAX_VALUE;
		for(int i=0;i<array.length;i++){
			if(array[i]<minimum) minimum= array[i];
		}
		return minimum;
	}
	
	public static double minAusArray(double[] array){
		// As in the Float version, an empty array yields Double.MAX_VALUE.
		double minimum=Double.MAX_VALUE;
		for(int i=0;i<array.length;i++){
			if(array[i]<minimum) minimum= array[i];
		}
		return minimum;
	}
	
	public static float maxAusArray(float[] ykoPkte){
		// The maximum starts at 0, so the result is never negative: an empty array or one holding
		// only negative values returns 0. The int, long, double and Double overloads behave the
		// same way.
		float maximum=0;
		for(int i=0;i<ykoPkte.length;i++){
			if(ykoPkte[i]>maximum) maximum=ykoPkte[i];
		}
		return maximum;
	}
	
	public static int maxAusArray(int[] ykoPkte){
		int maximum=0;
		for(int i=0;i<ykoPkte.length;i++){
			if(ykoPkte[i]>maximum) maximum=ykoPkte[i];
		}
		return maximum;
	}
	
	public static long maxAusArray(long[] rpmArray){
		long maximum=0;
		for(int i=0;i<rpmArray.length;i++){
			if(rpmArray[i]>maximum) maximum=rpmArray[i];
		}
		return maximum;
	}
	
	public static double maxAusArray(double[] rpmArray){
		double maximum=0;
		for(int i=0;i<rpmArray.length;i++){
			if(rpmArray[i]>maximum) maximum=rpmArray[i];
		}
		return maximum;
	}
	
	public static double maxAbsAusArray(double[] rpmArray){
		double maximum=0;
		for(int i=0;i<rpmArray.length;i++){
			// Compares magnitudes, so {-5, 3} returns 5; the result is the absolute value, not the
			// signed sample.
			if(Math.abs(rpmArray[i])>maximum) maximum=Math.abs(rpmArray[i]);
		}
		return maximum;
	}
	
	public static double maxAusArray(Double[] array){
		double maximum=0;
		for(int i=0;i<array.length;i++){
			if(array[i]>maximum) maximum=array[i];
		}
		return maximum;
	}
	
	public static float avgAusArray(Float[] array){
		float summe=0;
		// An exception inside the loop, such as unboxing a null element, is swallowed and ends the
		// summation early, and the partial sum is still divided by the full length. An empty array
		// gives 0/0, which is NaN for float.
		try {
			for (int i = 0; i < array.length; i++) {
				summe += array[i];
			}
		} catch (Exception e) {
		}
		return summe/array.length;
	}
	
	public static double avgAusArray(Double[] array){
		double summe=0;
		for(int i=0;i<array.length;i++){
			summe+= array[i];
		}
		// An empty array gives NaN here too, while a null element throws because nothing catches
		// it.
		return summe/array.length;
	}
	
	
	public static float getMaxKw(float[] maf) {
		return maxAusArray( maf);
	}
	public static float getAvgKw(Float[] maf) {
		return avgAusArray(maf);
	}
	
	public static float getMaxDrehmoment(Float[] maf, Float[] rpm) {
		float[] resultDrehmoment=new float[maf.length];
		for(int i=0;i<maf.length;i++){
			// Power in kW times 1000 gives watts, and rpm/60·2π gives angular speed in rad/s, so
			// the quotient is torque in Nm: 100 kW at 6000 rpm gives 100000 / 628.3 ≈ 159.2 Nm. An
			// rpm of 0 makes the divisor 0. rpm needs at least maf.length entries.
			resultDrehmoment[i]=(float) (maf[i]*faktorLeistung*1000/(2*Math.PI*(rpm[i]/60)));
		}
		return maxAusArray(resultDrehmoment);
	}

	public static float getMinDrehmoment(Float[] maf, Float[] rpm) {
		// A boxed array lets minAusArray(Float[]) be reused, whereas getMaxDrehmoment fills a
		// primitive array for maxAusArray(float[]).
		Float[] resultDrehmoment=new Float[maf.length];
		for(int i=0;i<maf.length;i++){
			resultDrehmoment[i]=(float) (maf[i]*faktorLeistung*1000/(2*Math.PI*(rpm[i]/60)));
		}
		return minAusArray(resultDrehmoment);
	}
	public static float getAvgDrehmoment(Float[] maf, Float[] rpm) {
		Float[] resultDrehmoment=new Float[maf.length];
		for(int i=0;i<maf.length;i++){
			resultDrehmoment[i]=(float) (maf[i]*faktorLeistung*1000/(2*Math.PI*(rpm[i]/60)));
		}
		return avgAusArray(resultDrehmoment);
	}
	
	public static Float[] getBeschleunigung(Float[] kmh, Double[] fineTsArray) {
		Float[] beschl= new Float[kmh.length];
		for(int i=0;i<kmh.length-1;i++){
			// Timestamps are in milliseconds, so dividing by 1000 gives the seconds between
			// neighbouring samples.
			double deltaT=(fineTsArray[i+1]-fineTsArray[i])/1000d;
			// Dividing the speed change in km/h by 3.6 gives m/s, dividing by deltaT gives m/s²,
			// and dividing by gToMs gives g; e.g. 0 to 36 km/h in 1000 ms is 10 m/s² ≈ 1.02 g. The
			// absolute value makes braking count as positive.
			beschl[i]=(float) (Math.abs(kmh[i+1]-kmh[i])/3.6/deltaT/gToMs);			
		}
		// The last sample has no successor to take a difference against, so it is set to 0, which
		// keeps the output as long as the input.
		beschl[beschl.length-1]=0f;
		return beschl;
	}
	
	public static Float[] getTorque(Float[] maf, Float[] rpm) {
		Float[] drehmomentArray=new Float[maf.length];
		for(int i=0;i<maf.length;i++){
			// Same per-sample torque formula as getMaxDrehmoment, returned as a whole series
			// instead of reduced to one value.
			drehmomentArray[i]=(float) (maf[i]*faktorLeistung*1000/(2*Math.PI*(rpm[i]/60)));
		}
		return drehmomentArray;
	}

	public static Float[] getLeistung(Float[] maf) {	
		Float[] kwArray=new Float[maf.length];
		for(int i=0;i<maf.length;i++){
			kwArray[i]=maf[i]*faktorLeistung;
		}
		return kwArray;
	}
	
	public static double getResultTime(Double[] ts){
		// Span between the first and last timestamp, in the input's unit.
		return (double) (ts[ts.length-1]-ts[0]);
	}

	/**
	 * With t = i/(zwischenpkte+1) running from 0 to 1, each column follows f1 + t·(f2−f0)/2 +
	 * t²·(f2−2f1+f0)/2. This parabola starts at f1, ends at f2 and leaves f1 with the
	 * central-difference slope of the three points. Endpoints are included, giving zwischenpkte+2
	 * rows; e.g. f0=0, f1=1, f2=4 with one intermediate point gives 1, 2.25, 4.
	 */
	public static Float[][] interpoliereZumQuadrat(Float[] f0, Float[] f1,
			Float[] f2, int zwischenpkte) {

		Float[][] output = new Float[zwischenpkte+2][2];

		for (int i = 0; i <= zwischenpkte + 1; i++) {
			output[i][0] = f1[0] + (float) i / (zwischenpkte + 1)	* ((f2[0] - f0[0]) / 2) 
					+ (float) i / (zwischenpkte + 1) * ((float) i / (zwischenpkte + 1))	* ((f2[0]- 2 * f1[0] + f0[0]) / 2);
		}
		for (int i = 0; i <= zwischenpkte + 1; i++) {
			output[i][1] = f1[1] + (float) i / (zwischenpkte + 1) * ((f2[1] - f0[1]) / 2)
					+ (float) i	/ (zwischenpkte + 1)	* ((float) i / (zwischenpkte + 1))
					* ((f2[1] - 2 * f1[1] + f0[1]) / 2);
		}
		return output;
	}
	

	/**
	 * Same parabola for a single series: values run from f1 to f2, and f0 only shapes the slope.
	 */
	public static Double[] interpoliereZumQuadrat(Double f0, Double f1, Double f2, int zwischenpkte) {
	
		Double[] output = new Double[zwischenpkte+2];
	
		for (int i = 0; i <= zwischenpkte + 1; i++) {
			output[i] = f1 + (double) i / (zwischenpkte + 1)	* ((f2 - f0) / 2) 
					+ (double) i / (zwischenpkte + 1) * ((double) i / (zwischenpkte + 1))	* ((f2- 2 * f1 + f0) / 2);
		}
		return output;
	}
	
	public static float[] interpoliereZumQuadrat(float f0, float f1, float f2, int zwischenpkte) {
		
		float[] output = new float[zwischenpkte+2];
	
		for (int i = 0; i <= zwischenpkte + 1; i++) {
		output[i] = f1 + (float) i / (zwischenpkte + 1)	* ((f2 - f0) / 2) 
					+ (float) i / (zwischenpkte + 1) * ((float) i / (zwischenpkte + 1))	* ((f2- 2 * f1 + f0) / 2);
		}
		return output;
	}
	
	public static double[] interpoliereLinear(Double f0, Double f1, int zwischenpkte) {
	
		double[] output = new double[zwischenpkte + 2];
	
		for (int i = 0; i <= zwischenpkte + 1; i++) {
			// Steps by (f1−f0)/zwischenpkte, so output[zwischenpkte] equals f1 and the final
			// element lies one step beyond it; e.g. f0=5, f1=8, zwischenpkte=3 gives 5, 6, 7, 8,
			// 9.
			output[i] = f0 + (double) i / (zwischenpkte)* (f1-f0);
		}
		return output;
	}
	
	public static float[] interpoliereLinear(Float f0, Float f1, int zwischenpkte) {
		
		float[] output = new float[zwischenpkte + 2];
	
		for (int i = 0; i <= zwischenpkte + 1; i++) {
			output[i] = f0 + (float) i / (zwischenpkte)* (f1-f0);
		}
		return output;
	}
	
	/**
	 * Indices where the value differs from its predecessor are collected in changePos, framed by 0
	 * and the last index. The stretch before the first change becomes a linear ramp from array[0]
	 * to the first new value. Each later stretch is filled by the parabola through the values at
	 * the previous, current and next change positions. E.g. {5,5,5,8} yields changePos {0,3,3} and
	 * the result {5,6,7,8}.
	 */
	public static Float[] kickStepsOut(Float[] array){
		ArrayList<Integer> changePos = new ArrayList<Integer>();
		changePos.add(0);
		Float[] ergeb;
		ArrayList<Float> ergebList = new ArrayList<Float>();
		for (int i = 1; i < array.length; i++) {
			if (Math.abs(array[i] - array[i - 1]) > 0) {
				changePos.add(i);
			}
		}
		// The last index is appended even when it is already a change position; that zero-length
		// final stretch gets zwischenpkte −1, a one-element array whose only entry is skipped
		// below.
		changePos.add(array.length - 1);
		float[] zwWerte = interpoliereLinear(array[0],
				array[changePos.get(1)], changePos.get(1));
		
		// Only the first changePos.get(1) ramp values are kept, from array[0] up to just before
		// the change; the ramp's end value is then taken from the array itself.
		for(float wert:Arrays.copyOf(zwWerte, changePos.get(1))){ 
			ergebList.add(wert);
		}
		ergebList.add(array[changePos.get(1)]);
		if (changePos.size() > 2) {
			for (int i = 2; i < changePos.size(); i++) {
				// The distance between two change positions minus one is the number of points
				// strictly between them.
				zwWerte = interpoliereZumQuadrat(
						array[changePos.get(i-2)], 
						array[changePos.get(i-1)],
						array[changePos.get(i )],
						changePos.get(i) - changePos.get(i-1) -1 );
			
				for (int index = 1; index < zwWerte.length; index++) { // ab 1, weil sonst ein Punkt doppelt wäre
					ergebList.add(zwWerte[index]);
				}
			}
		}
		ergeb = ergebList.toArray(new Float[ergebList.size()]);
		return ergeb;
	}
	
	public static Double[] kickStepsOut(Double[] array){
		ArrayList<Integer> changePos = new ArrayList<Integer>();
		changePos.add(0);
		Double[] ergeb;
		ArrayList<Double> ergebList = new ArrayList<Double>();
		for (int i = 1; i < array.length; i++) {
			if (Math.abs(array[i] - array[i - 1]) > 0) {
				changePos.add(i);
			}
		}
		changePos.add(array.length - 1);
		double[] zwWerteLinear = interpoliereLinear(array[0],
				array[changePos.get(1)], changePos.get(1));
		for(double wert:Arrays.copyOf(zwWerteLinear, changePos.get(1))){ 
			ergebList.add(wert);
		}
		ergebList.add(array[changePos.get(1)]);
		if (changePos.size() > 2) {
			for (int i = 2; i < changePos.size(); i++) {
				Double[] zwWerte = interpoliereZumQuadrat(
						array[changePos.get(i-2)], 
						array[changePos.get(i-1)],
						array[changePos.get(i )],
						changePos.get(i) - changePos.get(i-1) -1 );
			
				for (int index = 1; index < zwWerte.length; index++) {	// ab 1, weil sonst ein Punkt doppelt wäre
					ergebList.add(zwWerte[index]);
				}
			}
		}
		ergeb = ergebList.toArray(new Double[ergebList.size()]);
		return ergeb;
	}
	
	public static double calculateDistance(BtWertepaket tmpPkt,BtWertepaket tmpTmpPkt, double distance) {
		// Stays -1003 and is returned instead of a distance when either timestamp or either speed
		// is not positive.
		double d=-1003;
		if(tmpPkt.getTimestamp()>0 && tmpTmpPkt.getTimestamp()>0){
			if(!(tmpPkt.getKMH()<=0 || tmpTmpPkt.getKMH()<=0)){
				double deltaT = (tmpTmpPkt.getTimestamp() - tmpPkt.getTimestamp()) / 1000d;
				// The later packet's speed, converted from km/h to m/s, times the elapsed seconds
				// is added to the running distance; e.g. 72 km/h between 1000 and 1500 ms adds 20
				// × 0.5 = 10 m.
				d= deltaT * (tmpTmpPkt.getKMH() / 3.6) + distance;
			}
		}
		return d;
	}
	
}
