/*
 * Immutable snapshot of one vehicle data sample, with raw readings plus values derived from them.
 * Builder collects readings, using -1 or NaN for "not supplied", and build() hands it to the
 * constructor. The constructor uses the CarObject for fuel type, displacement, consumption
 * calibration and gear calculation. From these it derives engine status, overrun, lambda, fuel
 * consumption, power, torque, throttle and gear. Getters report any missing or invalid value as
 * -1000.
 */
package com.valdatia.commons;

import com.valdatia.commons.CarObject.CarObject;

/**
 * Paket der Berechnungen, die fuer ein WertePaket noetig sind
 * 
 */
public class BtWertepaket {

	/**
	 * Overrun flag; when true, consumption, power and torque are forced to 0.
	 */
	private final boolean schubbetrieb;
	private final float verbrauch_l100km;
	private final float verbrauch_lph;
	private final float leistung_kW;
	private final float drehmoment;
	private final float rpm;
	private final float kmh;
	private final float throttle;
	private final float maf;
	private final float map;
	private final float lambda;
	private final float zwinkel;
	private final float intake_temp;
	private final float kat_temp;
	private final float luftdruck;
	private final float spannung;
	private final float benzindruck;
	/**
	 * 0 when rpm is 0, -1 when rpm was not supplied, 1 otherwise.
	 */
	private final int motor_status;
	private final int gang;
	private final float clv;
	private final float cooltemp;
	private final float oiltemp;
	private final long timestamp;

	private final boolean isBenzin;

	/** Konstruktor durch Builder */
	BtWertepaket(Builder builder) {
		if (builder.bd_rpm == 0) {
			motor_status = 0;
		} else if (builder.bd_rpm == -1) {
			motor_status = -1;
		} else {
			motor_status = 1;
		}

		/** Lambda und Schubabschaltung */
		boolean schubPID = false;
		// Petrol: a lambda reading above 1.95 means overrun. Without lambda, an O2 reading of
		// exactly 0 means overrun, and lambda is stored as -1000 either way.
		if (builder.cob.isBenzin()) {
			if (builder.bd_lambda != -1) {
				// mit vorhandenem PID
				lambda = builder.bd_lambda;
				if (builder.bd_lambda > 1.95) { // nur bei Schubabwurf
					schubPID = true;
				}
			} else {
				if (builder.bd_o2 == 0) {
					// mit vorhandenem PID
					lambda = -1000f;
					schubPID = true;
				} else {
					// OBD Objekt ohne PID
					lambda = -1000f;
					schubPID = false;
				}
			}
		} else {
			// Diesel: a CLV or MAF of exactly 0 means overrun; a missing value (-1) does not.
			if (builder.bd_clv == 0 || builder.bd_maf == 0) {
				// CLV 0 oder MAF 0 -> Schubbetrieb
				schubPID = true;
			}
			if (builder.bd_lambda != -1) {
				lambda = builder.bd_lambda;
			} else {
				lambda = -1000f;
			}
		}
		schubbetrieb = schubPID;

		/** Benzin Verbrauch und co2 Emission */

		if (schubbetrieb) {
			verbrauch_l100km = 0f;
			verbrauch_lph = 0f;
		} else {
			// This needs speed, either MAF or MAP with rpm, and CLV for diesel. Otherwise both rates become
			// -1000.
			if (builder.bd_kmh != -1 && (builder.bd_maf != -1 || (builder.bd_map != -1 && builder.bd_rpm != -1)) && (builder.cob.isBenzin() || builder.bd_clv != -1)) {
				double maf = builder.bd_maf;
				double verbr = 0.0d;

				if (maf == -1) {
					// MAF aus RPM, MAP, Ansauglufttemperatur und Hubraum schaetzen
					float iat_k = builder.bd_intake_temp + 273.15f;
					if (Float.isNaN(builder.bd_intake_temp)) {
						iat_k = 293.15f;
					}

					maf = ((double) builder.bd_rpm * (double) builder.bd_map) / (double) iat_k / 120d * 0.8d * (builder.cob.getHubraum() / 1000d) * 3.4845d;
				}

				if (builder.cob.isBenzin()) {
					// Verbrauch = 3600 * MAF / (14.7 * Lambda * 720)
					// schätzt den Verbrauch aus dem Luftmassenstrom
					double lbd = 1;
					// A missing lambda (-1 or -1000) is taken as 1. With MAF 15.85 this gives
					// 3600*15.85/(14.7*720) ≈ 5.39 l/h.
					if (!(builder.bd_lambda == -1 || builder.bd_lambda == -1000)) {
						lbd = builder.bd_lambda;
					}
					verbr = 3600d * maf / (14.7 * lbd * 720); // l/h
				} else {
					// Verbrauch = 0.0026 * CLV * MAF
					builder.cob.getHerstellerID();
					verbr = 0.0026d * builder.bd_clv * maf; // l/h
				}

				// The cap is applied before the calibration factor is multiplied in.
				if (verbr > 999.9) {
					verbr = 999.9d;
				}
				verbrauch_lph = (float) Math.abs(verbr) * builder.cob.getBenzinKalib();

				// Below 7 km/h the per-distance value is reported as infinity. Otherwise, e.g.
				// 5.39 l/h at 50 km/h gives 10.78 l/100 km, capped at 999.9.
				if (builder.bd_kmh < 7f) {
					verbrauch_l100km = Float.POSITIVE_INFINITY;
				} else {
					verbr = (verbrauch_lph / builder.bd_kmh) * 100f;
					if (verbr > 999.9) {
						verbr = 999.9d;
					}
					verbrauch_l100km = (float) Math.abs(verbr);
				}
			} else {
				verbrauch_l100km = -1000;
				verbrauch_lph = -1000;
			}
		}

		/** Leistung Drehmoment */
		if (schubbetrieb) {
			leistung_kW = 0;
			drehmoment = 0;
		} else {
			if (builder.leistung != -1) {
				if (builder.bd_rpm != -1) {
					// Below 1000 rpm power and torque are zeroed. Otherwise, e.g. 100 kW at 3000
					// rpm gives 100*60000/(2π*3000) ≈ 318.3 Nm.
					if (builder.bd_rpm < 1000) {
						drehmoment = 0;
						leistung_kW = 0;
					} else {
						// M = P*60000 / (2 * pi * rpm)
						drehmoment = builder.leistung * 60000f / (2f * builder.bd_rpm * (float) Math.PI);
						leistung_kW = builder.leistung;
					}
				} else {
					drehmoment = -1000;
					leistung_kW = builder.leistung;
				}
			} else {
				leistung_kW = -1000;
				drehmoment = -1000;
			}
		}
		/** THROTTLE CLV */

		if (builder.cob.isBenzin()) {
			throttle = builder.bd_throttle;
		} else {
			// Diesel: when throttle is not positive, CLV stands in for it, and 0 is used when CLV
			// is not positive either.
			if (builder.bd_throttle > 0) {
				throttle = builder.bd_throttle;
			} else {
				if (builder.bd_clv > 0) {
					throttle = builder.bd_clv;
				} else {
					throttle = 0;
				}
			}
		}
		// übernahme anderer werte
		rpm = builder.bd_rpm;
		kmh = builder.bd_kmh;
		this.maf = builder.bd_maf;
		this.map = builder.bd_map;
		zwinkel = builder.bd_zwinkel;
		intake_temp = builder.bd_intake_temp;
		kat_temp = builder.bd_kat_temp;
		luftdruck = builder.bd_luftdruck;
		spannung = builder.bd_spannung;
		benzindruck = builder.bd_benzindruck;
		timestamp = builder.bd_timestamp;

		// Includes missing readings (-1), so gang is 0 unless both rpm and speed are positive.
		if (builder.bd_rpm <= 0 || builder.bd_kmh <= 0) {
			gang = 0;
		} else {
			gang = builder.cob.getGangObj().gangBerechnung(builder.bd_kmh, builder.bd_rpm);
		}
		isBenzin = builder.cob.isBenzin();
		clv = builder.bd_clv;
		cooltemp = builder.bd_cooltemp;
		oiltemp = builder.bd_oiltemp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isSchubbetrieb() {
		return schubbetrieb;
	}

	public float getBenzinVerbrauchL100KM() {
		return verbrauch_l100km;
	}

	public float getBenzinVerbrauchLPH() {
		return verbrauch_lph;
	}

	public double getLeistung() {
		// Any negative value, including the -1000 markers, is reported as -1000.
		return leistung_kW < 0 ? -1000d : leistung_kW;
	}

	public double getDrehmoment() {
		return drehmoment < 0 ? -1000d : drehmoment;
	}

	public double getCO2EmissionKGH() {
		double g_l;
		if (isBenzin) {
			g_l = 2350d;
		} else {
			g_l = 2620d;
		}
		// Uses 2350 g/l for petrol and 2620 g/l for diesel. For example, 5.39 l/h of petrol gives
		// about 12.67 kg/h, and overrun gives 0.
		return verbrauch_lph < 0 ? -1000d : verbrauch_lph * g_l / 1000d;
	}

	public float getRPM() {
		// Only -1 maps to -1000 here; for speed any negative value does. The temperature and
		// pressure getters below map NaN instead.
		return rpm == -1 ? -1000 : rpm;
	}

	public float getKMH() {
		return kmh < 0 ? -1000 : kmh;
	}

	public float getTHROTTLE() {
		return throttle == -1 ? -1000 : throttle;
	}

	public float getMAF() {
		return maf == -1 ? -1000 : maf;
	}

	public float getZwinkel() {
		return Float.isNaN(zwinkel) ? -1000 : zwinkel;
	}

	public float getIntake_temp() {
		return Float.isNaN(intake_temp) ? -1000 : intake_temp;
	}

	public float getKat_temp() {
		return Float.isNaN(kat_temp) ? -1000 : kat_temp;
	}

	public float getLuftdruck() {
		return Float.isNaN(luftdruck) ? -1000 : luftdruck;
	}

	public float getSpannung() {
		return Float.isNaN(spannung) ? -1000 : spannung;
	}

	public float getBenzindruck() {
		return Float.isNaN(benzindruck) ? -1000 : benzindruck;
	}

	public float getLambda() {
		return lambda == -1 ? -1000 : lambda;
	}

	public float getCLV() {
		return clv == -1 ? -1000 : clv;
	}

	public float getKuehltemp() {
		return Float.isNaN(cooltemp) ? -1000 : cooltemp;
	}

	public float getOiltemp() {
		return Float.isNaN(oiltemp) ? -1000 : oiltemp;
	}

	public float getMAP() {
		return map == -1 ? -1000 : map;
	}

	public int getMotorStatus() {
		return motor_status;
	}

	public int getGang() {
		return gang;
	}

	@Override
	public String toString() {
		return "BtWertepaket [schubbetrieb=" + schubbetrieb + ", verbrauch_l100km=" + verbrauch_l100km + ", verbrauch_lph=" + verbrauch_lph + ", leistung_kW=" + leistung_kW
				+ ", drehmoment=" + drehmoment + ", rpm=" + rpm + ", kmh=" + kmh + ", throttle=" + throttle + ", maf=" + maf + ", map=" + map + ", lambda=" + lambda + ", zwinkel="
				+ zwinkel + ", intake_temp=" + intake_temp + ", kat_temp=" + kat_temp + ", luftdruck=" + luftdruck + ", spannung=" + spannung + ", benzindruck=" + benzindruck
				+ ", gang=" + gang + ", clv=" + clv + ", cooltemp=" + cooltemp + ", oiltemp=" + oiltemp + ", timestamp=" + timestamp + ", isBenzin=" + isBenzin + "]";
	}

	/** Builder um ein Wertepaket zusammen zu stellen */
	static public class Builder {

		/**
		 * -1 means not supplied. The rpm through o2 setters ignore NaN and keep -1, while zwinkel,
		 * the temperatures, pressures, spannung and leistung store whatever they are given.
		 */
		float bd_rpm = -1;
		float bd_kmh = -1;
		float bd_throttle = -1;
		float bd_maf = -1;
		float bd_map = -1;
		float bd_lambda = -1;
		float bd_o2 = -1;
		float bd_clv = -1;
		float bd_alv = -1;
		float bd_zwinkel = Float.NaN;
		float bd_intake_temp = Float.NaN;
		float bd_kat_temp = Float.NaN;
		float bd_luftdruck = Float.NaN;
		float bd_spannung = Float.NaN;
		float bd_benzindruck = Float.NaN;
		float bd_cooltemp = Float.NaN;
		float bd_oiltemp = Float.NaN;

		float leistung = -1;

		final long bd_timestamp;
		/**
		 * The constructor calls isBenzin on this, so build() needs a non-null CarObject.
		 */
		CarObject cob;

		public Builder(long timestamp, CarObject co) {
			this.bd_timestamp = timestamp;
			this.cob = co;
		}

		public Builder rpm(float rpm) {
			if (!Float.isNaN(rpm)) {
				bd_rpm = rpm;
			}
			return this;
		}

		public Builder kmh(float kmh) {
			if (!Float.isNaN(kmh)) {
				this.bd_kmh = kmh;
			}
			return this;
		}

		public Builder throttle(float th) {
			if (!Float.isNaN(th)) {
				this.bd_throttle = th;
			}
			return this;
		}

		public Builder maf(float maf) {
			if (!Float.isNaN(maf)) {
				this.bd_maf = maf;
			}
			return this;
		}

		public Builder map(float map) {
			if (!Float.isNaN(map)) {
				this.bd_map = map;
			}
			return this;
		}

		public Builder zwinkel(float zw) {
			bd_zwinkel = zw;
			return this;
		}

		public Builder intaketemp(float itt) {
			bd_intake_temp = itt;
			return this;
		}

		public Builder kattemp(float kt) {
			bd_kat_temp = kt;
			return this;
		}

		public Builder luftdruck(float ld) {
			bd_luftdruck = ld;
			return this;
		}

		public Builder spannung(float s) {
			bd_spannung = s;
			return this;
		}

		public Builder benzindruck(float bd) {
			bd_benzindruck = bd;
			return this;
		}

		public Builder clv(float clv) {
			if (!Float.isNaN(clv)) {
				this.bd_clv = clv;
			}
			return this;
		}

		public Builder alv(float alv) {
			if (!Float.isNaN(alv)) {
				this.bd_alv = alv;
			}
			return this;
		}

		public Builder lambda(float lbd) {
			if (!Float.isNaN(lbd)) {
				this.bd_lambda = lbd;
			}
			return this;
		}

		public Builder o2(float o2) {
			if (!Float.isNaN(o2)) {
				bd_o2 = o2;
			}
			return this;
		}

		public Builder leistung(float leistung_kw) {
			leistung = leistung_kw;
			return this;
		}

		public Builder cooltemp(float temp) {
			bd_cooltemp = temp;
			return this;
		}

		public Builder oiltemp(float temp) {
			bd_oiltemp = temp;
			return this;
		}

		public BtWertepaket build() {
			return new BtWertepaket(this);
		}
	}
}
