package lifecycle;

/**
 * Called from the accelerometer callback once per sample with the averaged values, so
 * implementations should return quickly.
 */
public interface DataListener {

	/**
	 * 
	 * @param glangs
	 *            positiver g Wert: Beschleunigung, negativer Wert: Bremsen
	 * @param gquer
	 *            positiver g-Wert: Linkskurve; negativer Wert: Rechtskurve
	 */
	public void onGValueChanged(double glangs, double gquer);

}
