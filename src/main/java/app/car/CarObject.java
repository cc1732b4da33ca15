/*
 * Holds the fixed description of one vehicle plus a few values that can change while it is in use.
 * Cars are assembled through the nested Builder, which substitutes defaults for empty or
 * out-of-range input and can create only one object. The constructor copies every builder field,
 * derives kW from the PS value and resolves the display name, then creates a ValidityChecker that
 * keeps a reference back to the finished car. After construction only scale, gear ratios, PID
 * support and the state code can change, and isFuelDataValid tests the state code against the CAN
 * codes in Protocol.
 */
package app.car;

import app.application.BaseApplication;
import app.obd.StringIds;

public class CarObject {

	public enum Variant {
		PRO, UNI, GPS, ELM
	}

	final String vin, name, engineCode, registration, displayName;
	/**
	 * Fuel correction factor; getFuelCorrection and setFuelCorrection read and write this same
	 * field.
	 */
	float scale = 1.0f;
	final int displacement, kw, power, torque, peakRpm, fuelType, motorId, year;
	final Variant variant;
	final boolean emulated;
	/**
	 * Protocol code set through setState, initially 0; getProtocol, getType and getCategory all
	 * return this same value.
	 */
	int state;

	GearRatios gearRatios;
	PidSupport pidSupport;
	final ValidityChecker checker;

	/**
	 * Package-private; Builder.build passes false for emulated and Builder.buildEmulated passes
	 * true.
	 */
	CarObject(Builder builder, boolean emulated) {
		fuelType = builder.fuelType;
		scale = builder.scale;
		displacement = builder.displacement;
		name = builder.name;
		variant = builder.variant;
		peakRpm = builder.peakRpm;
		// power is in PS, and the kW value below is rounded to the nearest integer, e.g. 100 PS /
		// 1.359622 = 73.55, stored as 74.
		power = builder.power;
		// PS to kW
		kw = (int) Math.round((double) power / 1.359622);
		torque = builder.torque;
		engineCode = builder.engineCode;
		registration = builder.registration;
		vin = builder.vin;
		gearRatios = builder.gearRatios;
		pidSupport = builder.pidSupport;
		motorId = builder.motorId;
		year = builder.year;
		// Builder starts displayName as "", so the localized default string is used unless
		// setDisplayName was given a non-empty value.
		if (builder.displayName == null || builder.displayName.equals(""))
			displayName = BaseApplication.getAppContext().getString(StringIds.DEFAULT_DISPLAY_NAME);
		else
			displayName = builder.displayName;
		this.emulated = emulated;
		// Created last so the checker refers to a fully initialised car; it reads variant, fuel
		// type and pidSupport on each call, so a later setPidSupport changes its answer.
		checker = new ValidityChecker(this);
	}
	
	public ValidityChecker getChecker() {
		return checker;
	}
	
	public String getVin() {
		return vin;
	}

	public float getScale() {
		return scale;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public GearRatios getGearRatios() {
		return gearRatios;
	}

	public int getYear() {
		return year;
	}

	public int getDisplacement() {
		return displacement;
	}

	public int getTorque() {
		return torque;
	}

	public int getKw() {
		return kw;
	}

	public int getPower() {
		return power;
	}

	public int getPeakRpm() {
		return peakRpm;
	}

	public int getMotorId() {
		return motorId;
	}

	public String getEngineCode() {
		return engineCode;
	}

	public PidSupport getPidSupport() {
		return pidSupport;
	}

	public int getState() {
		return state;
	}

	public Variant getVariant() {
		return variant;
	}

	public boolean isPetrol() {
		// Builder.setFuelType allows only 1 or 2, so false here means 2, which toString prints as
		// Diesel.
		return fuelType == 1;
	}

	public boolean isEmulated() {
		return emulated;
	}

	public boolean isFuelDataValid() {
		// True only for the CAN codes 1 to 4; K-Line, J1850, the simulator and the initial state 0
		// all give false.
		return Protocol.isCan(state);
	}

	@Override
	public String toString() {
		// Builds a multi-line debug text with German labels; it reads the gearRatios fields
		// directly, so gearRatios must not be null.
		StringBuilder sb = new StringBuilder();
		/*
		 * write car name and is "fz1 'Yamaha MT-01'"
		 */
		sb.append("CarObject: ").append(name).append(" '").append(displayName)
				.append("' ");
		/*
		 * write uni, pro or gps version
		 */
		if (variant == Variant.PRO)
			sb.append("[pro]");
		else if (variant == Variant.UNI)
			sb.append("[uni]");
		else if (variant == Variant.GPS)
			sb.append("[gps]");
		else
			sb.append("[elm]");
		/*
		 * write fuel type
		 */
		if (fuelType == 1) {
			sb.append(" Benzin\n");
		} else if (fuelType == 2) {
			sb.append(" Diesel\n");
		}

		//write car information
		sb.append(displacement).append(" ccm ").append(power).append(" PS @ ")
				.append(peakRpm).append(" - ").append(torque).append(" MotorID ").append(motorId).append("\n");
				
		// A default GearRatios has gearCount 0 and manual true, giving "Gänge 0 Gang manuell".
		sb.append("Gänge ");
		sb.append(gearRatios.gearCount);
		sb.append(" Gang ");
		sb.append(gearRatios.isManual() ? "manuell " : "automatik ");
		sb.append("\n");
		
		// Prints the midpoints between neighbouring ratios; limit1 is not printed, a manual
		// gearbox prints limit9 as -1.0, and a default GearRatios prints -1.0 throughout.
		sb.append("1 zu 2 ").append(gearRatios.limit2).append("\n");
		sb.append("2 zu 3 ").append(gearRatios.limit3).append("\n");
		sb.append("3 zu 4 ").append(gearRatios.limit4).append("\n");
		sb.append("4 zu 5 ").append(gearRatios.limit5).append("\n");
		sb.append("5 zu 6 ").append(gearRatios.limit6).append("\n");
		sb.append("6 zu 7 ").append(gearRatios.limit7).append("\n");
		sb.append("7 zu 8 ").append(gearRatios.limit8).append("\n");
		sb.append("8 zu 9 ").append(gearRatios.limit9).append("\n");
		
		
		return sb.toString();
	}

	/**
	 * Mutable and single-use: the setters normalise input, and after one call to build or
	 * buildEmulated both methods throw IllegalStateException.
	 */
	public static final class Builder {
		private boolean built = false;
		Variant variant = Variant.UNI;
		String name = "fz1", displayName = "";
		int fuelType = 1, displacement, peakRpm, power, torque, motorId, year;
		float scale = 1.0f;

		GearRatios gearRatios;
		String engineCode, registration, vin;
		PidSupport pidSupport;

		/**
		 * These defaults are also the fallbacks the setters use: 1000 ccm, 8000 rpm, 100 PS and
		 * 100 torque, along with fuel type 1, variant UNI, name "fz1" and "-" for the text
		 * identifiers.
		 */
		public Builder() {
			this.displacement = 1000;
			this.peakRpm = 8000;
			this.power = 100;
			this.torque = 100;
			this.motorId = 0;
			this.gearRatios = new GearRatios();
			this.engineCode = registration = vin = "-";
			this.pidSupport = new PidSupport();
		}

		/**
		 * built is set before the car is constructed, so the builder is spent even if the
		 * constructor throws.
		 */
		public CarObject build() {
			if (built)
				throw new IllegalStateException(
						"mit diesem Builder wurde schon ein COB erschaffen");
			built = true;
			return new CarObject(this, false);
		}

		public CarObject buildEmulated() {
			if (built)
				throw new IllegalStateException(
						"mit diesem Builder wurde schon ein COB erschaffen");
			built = true;
			return new CarObject(this, true);
		}

		/**
		 * An empty string becomes "-", the same as the default; null is stored unchanged.
		 */
		public void setVin(String vin) {
			if ("".equals(vin))
				this.vin = "-";
			else
				this.vin = vin;
		}

		/**
		 * An empty string keeps the previous name (default "fz1") instead of blanking it.
		 */
		public void setName(String name) {
			if (!"".equals(name))
				this.name = name;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setGearRatios(GearRatios ratios) {
			this.gearRatios = ratios;
		}

		public void setRegistration(String registration) {
			if ("".equals(registration))
				this.registration = "-";
			else
				this.registration = registration;
		}

		public void setYear(int year) {
			this.year = year;
		}

		public void setDisplacement(int displacement) {
			if (displacement <= 0)
				this.displacement = 1000;
			else
				this.displacement = displacement;
		}

		/**
		 * Only 1 and 2 are kept; any other code, e.g. 0 or 3, becomes 1, which isPetrol reports as
		 * petrol.
		 */
		public void setFuelType(int fuelType) {
			switch (fuelType) {
			case 1:
				this.fuelType = fuelType;
				break;
			case 2:
				this.fuelType = fuelType;
				break;
			default:
				this.fuelType = 1;
			}
		}

		public void setTorque(int torque) {
			if (torque <= 0)
				this.torque = 100;
			else
				this.torque = torque;
		}

		public void setPower(int power) {
			if (power <= 0)
				this.power = 100;
			else
				this.power = power;
		}

		public void setPeakRpm(int peakRpm) {
			// Values up to and including 1000 are replaced, so setPeakRpm(1000) yields 8000.
			if (peakRpm <= 1000)
				this.peakRpm = 8000;
			else
				this.peakRpm = peakRpm;
		}

		public void setMotorId(int motorId) {
			this.motorId = motorId;
		}

		public void setEngineCode(String engineCode) {
			if ("".equals(engineCode))
				this.engineCode = "-";
			else
				this.engineCode = engineCode;
		}

		public void setVariant(Variant variant) {
			this.variant = variant;
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setGearRatios(GearRatios gearRatios) {
		this.gearRatios = gearRatios;
	}

	public void setPidSupport(PidSupport pidSupport) {
		this.pidSupport = pidSupport;
	}

	public void setState(int s) {
		this.state = s;
	}

	// Other names callers use for the getters above.

	public ValidityChecker getStatus() {
		return checker;
	}

	public int getProtocol() {
		return state;
	}

	public int getType() {
		return state;
	}

	public int getCategory() {
		return state;
	}

	public String getFin() {
		// Returns the name field, the same value as getName.
		return name;
	}

	public float getFuelCorrection() {
		return scale;
	}

	public void setFuelCorrection(float scale) {
		this.scale = scale;
	}

	public boolean isPidInfoSuppressed() {
		// Returns the emulated flag, which is true only for cars made by buildEmulated.
		return emulated;
	}
}
