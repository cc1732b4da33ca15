package app.car;

/**
 * Decides whether the car reports enough PIDs to be used. A find method returns -1 when a PID is
 * unsupported, so "<= 0" means "missing".
 */
public class ValidityChecker {

	CarObject car;

	public ValidityChecker(CarObject car) {
		this.car = car;
	}

	public boolean isReady() {
        // Only the PRO variant can ever be ready.
        if (car.getVariant() != CarObject.Variant.PRO) return false;

		boolean valid = true;
		if (car.isPetrol()) {
			/* Benzin Variante, mindestes Drehzahl, Last und Drosselklappe */
			if (car.getPidSupport().findRpm() <= 0)
				valid = false;
			// Petrol needs RPM, either MAF or calculated load, and a throttle PID.
			if (car.getPidSupport().findMaf() <= 0
					&& car.getPidSupport().findCalcLoad() <= 0)
				valid = false;
			if (car.getPidSupport().findThrottle() <= 0)
				return false;
			return valid;
		} else {
			/* Diesel Variante, mindestes Drehzahl und Last */
			if (car.getPidSupport().findRpm() <= 0)
				valid = false;
			// Diesel needs RPM and calculated load.
			if (car.getPidSupport().findCalcLoad() <= 0)
				return false;
			return valid;
		}
	}

	// Other names callers use for isReady.

	public boolean isSupported() {
		return isReady();
	}

	public boolean isAvailable() {
		return isReady();
	}

	public boolean isValid() {
		return isReady();
	}
}
