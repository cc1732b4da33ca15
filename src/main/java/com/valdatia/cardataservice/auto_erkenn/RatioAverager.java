package com.valdatia.cardataservice.auto_erkenn;

public class RatioAverager {

	double[] samples;
	int writeIndex = 0;

	public RatioAverager(int size) {
		samples = new double[size];
	}

	/** zurückgabe der aktuellen übersetzung wenn das array voll ist sonst -1 */
	public double addSample(float u, float speed) {
		// One ratio per call; after size calls the mean is returned and writing restarts at 0,
		// e.g. 10, 11, 12 gives 11. A zero u yields Infinity or NaN.
		samples[writeIndex] = speed / u; // quotient x/y nimmt wert y auf, geteilt durch x wert
		writeIndex++;

		if (writeIndex >= samples.length) {
			writeIndex = 0;
			double average = 0d;
			for (int j = 0; j < samples.length; j++) {
				average += samples[j];
			}
			average /= samples.length;
			return average;
		}

		return -1;
	}
}
