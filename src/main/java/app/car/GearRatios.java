/*
 * Estimates the engaged gear from engine speed and road speed, using per-gear ratio values
 * supplied at construction. The constructor counts the leading non-negative ratios as the gear
 * count and stores a boundary between each pair of neighbouring ratios. gearFor picks a bucket
 * helper by gear count, and that helper compares rpm*1000/speed against the boundaries in order.
 * The no-argument form has gear count 0 and all limits at -1, so gearFor always answers 0 for it.
 */
package app.car;

public class GearRatios {
	final boolean manual;
	final boolean complete;

	public final float[] thresholds;
	final int gearCount;

	final float limit1, limit2, limit3, limit4, limit5, limit6, limit7, limit8,
			limit9;

	public GearRatios() {
		manual = true;
		complete = false;
		thresholds = null;
		gearCount = 0;
		limit1 = -1;
		limit2 = -1;
		limit3 = -1;
		limit4 = -1;
		limit5 = -1;
		limit6 = -1;
		limit7 = -1;
		limit8 = -1;
		limit9 = -1;
	}

	/**
	 * ratios needs at least 8 entries for a manual gearbox and 9 for an automatic one, because
	 * both branches read up to ratios[7] and automatic also reads ratios[8]. A negative entry ends
	 * the gear list, and the array is kept by reference as thresholds.
	 */
	public GearRatios(float[] ratios, boolean isManual, boolean complete) {
		manual = isManual;
		this.complete = complete;
		thresholds = ratios;
		int count;
		if (manual) {
			int i;
			// Counting stops at the first negative value, e.g. {3.5, 2.1, 1.5, 1.2, 1.0, 0.8, -1,
			// -1} gives 6; manual scans at most 8 entries, so a manual gearbox never counts 9.
			for (i = 0; i < 8; i++)
				if (ratios[i] < 0)
					break;
			count = i;
		} else {
			int i;
			for (i = 0; i < 9; i++)
				if (ratios[i] < 0)
					break;
			count = i;
		}
		gearCount = count;
		// limit1 is half the first ratio and each later limit averages two neighbours, e.g. 3.5
		// and 2.1 give limit1 1.75 and limit2 2.8; limits past the last real gear include the
		// negative end marker.
		limit1 = ratios[0] * 0.5f;
		limit2 = (ratios[0] + ratios[1]) / 2.0f;
		limit3 = (ratios[1] + ratios[2]) / 2.0f;
		limit4 = (ratios[2] + ratios[3]) / 2.0f;
		limit5 = (ratios[3] + ratios[4]) / 2.0f;
		limit6 = (ratios[4] + ratios[5]) / 2.0f;
		limit7 = (ratios[5] + ratios[6]) / 2.0f;
		if (manual) {
			limit8 = (ratios[6] + ratios[7]) / 2.0f;
			limit9 = -1;
		} else {
			limit8 = (ratios[6] + ratios[7]) / 2.0f;
			limit9 = (ratios[7] + ratios[8]) / 2.0f;
		}
	}

	/**
	 * Buckets run from 0 (below limit1) up to the gear count. Speed 0 makes the quotient infinite,
	 * or NaN when rpm is also 0, so every comparison fails and the top bucket is returned.
	 */
	private int bucket5(float rpm, float speed) {
		float coarse = rpm * 1000.0f;
		coarse = coarse / speed;
		if (coarse < limit1)
			return 0;
		if (coarse < limit2)
			return 1;
		if (coarse < limit3)
			return 2;
		if (coarse < limit4)
			return 3;
		if (coarse < limit5)
			return 4;
		return 5;
	}

	private int bucket6(float rpm, float speed) {
		float coarse = rpm * 1000.0f;
		coarse = coarse / speed;
		if (coarse < limit1)
			return 0;
		if (coarse < limit2)
			return 1;
		if (coarse < limit3)
			return 2;
		if (coarse < limit4)
			return 3;
		if (coarse < limit5)
			return 4;
		if (coarse < limit6)
			return 5;
		return 6;
	}

	private int bucket7(float rpm, float speed) {
		float coarse = rpm * 1000.0f;
		coarse = coarse / speed;
		if (coarse < limit1)
			return 0;
		if (coarse < limit2)
			return 1;
		if (coarse < limit3)
			return 2;
		if (coarse < limit4)
			return 3;
		if (coarse < limit5)
			return 4;
		if (coarse < limit6)
			return 5;
		if (coarse < limit7)
			return 6;
		return 7;
	}

	private int bucket8(float rpm, float speed) {
		float coarse = rpm * 1000.0f;
		coarse = coarse / speed;
		if (coarse < limit1)
			return 0;
		if (coarse < limit2)
			return 1;
		if (coarse < limit3)
			return 2;
		if (coarse < limit4)
			return 3;
		if (coarse < limit5)
			return 4;
		if (coarse < limit6)
			return 5;
		if (coarse < limit7)
			return 6;
		if (coarse < limit8)
			return 7;
		return 8;
	}

	private int bucket9(float rpm, float speed) {
		float coarse = rpm * 1000.0f;
		coarse = coarse / speed;
		if (coarse < limit1)
			return 0;
		if (coarse < limit2)
			return 1;
		if (coarse < limit3)
			return 2;
		if (coarse < limit4)
			return 3;
		if (coarse < limit5)
			return 4;
		if (coarse < limit6)
			return 5;
		if (coarse < limit7)
			return 6;
		if (coarse < limit8)
			return 7;
		if (coarse < limit9)
			return 8;
		return 9;
	}

	/**
	 * Gear counts other than 5 to 9, including 0, return 0. Example: a quotient of 2.5 is not
	 * below limit1 = 1.75 but is below limit2 = 2.8, so the result is 1.
	 */
	public int gearFor(float rpm, float speed) {
		switch (gearCount) {
		case 5:
			return bucket5(rpm, speed);
		case 6:
			return bucket6(rpm, speed);
		case 7:
			return bucket7(rpm, speed);
		case 8:
			return bucket8(rpm, speed);
		case 9:
			return bucket9(rpm, speed);
		default:
			break;
		}
		return 0;
	}

	public int getGearCount() {
		return gearCount;
	}

	public boolean isComplete() {
		return complete;
	}

	public boolean isManual() {
		return manual;
	}
}
