/*
 * Turns lists of requested measurement codes into one query command for the dongle, plus a bitmask
 * per list describing which signals will arrive. getDongleCommand clears the per-PID flags and
 * stores the car object, then runs listeChecken on the sync list (with callback) and on the direct
 * list (without); each register_ method looks up the car's PID, queues it once as PID+13 and sets
 * its flag. Both masks go to WerteVerarbeiter.takeLists before the frame of 'a','1','7', the
 * queued bytes and a carriage return is built. The flags are fields shared by both list passes, so
 * one call must finish before the next starts.
 */
package com.valdatia.cardataservice;

import com.valdatia.commons.CarObject.CarObject;

import java.util.ArrayList;

public class AbfragenManager {
	static final boolean D = false;

	private CarObject cob;
	//aktuell abgefragte Werte:
	boolean map = false, rpm = false, kmh_gps = false, kmh = false, maf = false, clv = false, alv = false,
			zwinkel = false, intaketemp = false, kattemp = false, luftdruck = false, spannung = false,
			benzindruck = false, lambda = false, throttle = false, o2sensor = false, cooltemp = false,
			oiltemp = false;

	public AbfragenManager() {
	}

	/**
	 * Returns null, without calling takeLists, when the sync list asks for a value the car lacks;
	 * missing direct values never abort. Example: sync {1} on a car whose rpm PID is 12, with no
	 * direct list, yields mask 1 and the bytes 'a','1','7',25,0x0d.
	 */
	public byte[] getDongleCommand(int[] werte, int[] direktwerte, final WerteVerarbeiter mWerteVerarbeiter,
			final CDSAbfrageCallback callback, final CarObject cob) {
		// Reset so each call starts with nothing queued; a flag left set would make its register_
		// method return true without adding the byte, so the mask bit would appear with no PID in
		// the command.
		map = false;
		rpm = false;
		kmh_gps = false;
		kmh = false;
		maf = false;
		clv = false;
		alv = false;
		zwinkel = false;
		intaketemp = false;
		kattemp = false;
		luftdruck = false;
		spannung = false;
		benzindruck = false;
		lambda = false;
		throttle = false;
		o2sensor = false;
		cooltemp = false;
		oiltemp = false;

		// The register_ methods read the car from this field rather than from a parameter, so it
		// must be assigned before any listeChecken call.
		this.cob = cob;

		// Shared by both list passes, so a PID requested in both the sync and the direct list is
		// queued only once.
		ArrayList<Byte> merkzettel = new ArrayList<Byte>();
		int sync = 0, direkt = 0;

		if (werte != null) {
			sync = listeChecken(werte, merkzettel, callback, cob);
			if (sync == -1) return null;
		}

		if (direktwerte != null) {
			// With a null callback a missing direct value is only left out of the mask and never
			// turns the result into -1.
			direkt = listeChecken(direktwerte, merkzettel, null, cob);
		}

		mWerteVerarbeiter.takeLists(sync, direkt, cob);

		//Eintraege mit dem Wert 12 entfernen:
		for (int i = 0, size = merkzettel.size(); i < size; i++) {
			// Each entry is PID+13, so 12 stands for a PID of -1. After a removal the index and
			// size both step back so the element that slid into slot i is checked too.
			if (merkzettel.get(i) == 12) {
				merkzettel.remove(i);
				i--;
				size--;
			}
		}

		// Three header bytes, one per queued PID and one terminator: two PIDs give a 6-byte frame.
		final byte[] ret = new byte[3 + merkzettel.size() + 1];

		ret[0] = 'a';
		ret[1] = '1';
		ret[2] = '7';

		for (int i = 3; i < ret.length - 1; i++) {
			ret[i] = merkzettel.get(i - 3);
		}

		// 0x0d is a carriage return closing the command.
		ret[ret.length - 1] = 0x0d;

		return ret;
	}

	/** 	gibt eine Abfragelisten-Codierung für den Dongle zurück
	 * 
	 * @param wunschliste
	 * @return die Listen-Codierung */
	private int listeChecken(int[] wunschliste, final ArrayList<Byte> merkzettel,
			final CDSAbfrageCallback callback, final CarObject cob) {
		// Turns false as soon as any requested value has no PID on this car; the loop still
		// continues, so every available PID is queued.
		boolean alles_vorhanden = true;

		// Bit meanings as set below: 1 rpm, 2 kmh, 4 MAF, 8 clv, 32 lambda, 64 O2 sensor, 128
		// throttle, 256 case 12, 512 intake temperature, 1024 MAP. Example: {1, 13} on a petrol
		// car with both PIDs gives 1|32 = 33.
		int ret = 0;
		for (int i = 0; i < wunschliste.length; i++) {
			// Codes without a matching case are skipped and affect neither the mask nor the
			// missing flag.
			switch (wunschliste[i]) {
			// Petrol cars prefer the lambda PID and fall back to the O2 sensor; other cars use
			// clv.
			case 0: //Lambda bzw. clv
				if (cob.isBenzin()) {
					//Benziner:
					if (register_lambda(merkzettel)) {
						ret |= 32;
					} else if (register_o2sensor(merkzettel)) {
						ret |= 64;
					} else {
						alles_vorhanden = false;
					}
				} else {
					// clv:
					if (register_clv(merkzettel)) {
						ret |= 8;
					} else {
						alles_vorhanden = false;
					}
				}
				break;
			case 1: //pid_rpm
				if (register_rpm(merkzettel)) {
					ret |= 1;
				} else {
					alles_vorhanden = false;
				}
				break;
			// Both throttle variants share one flag, so at most one throttle PID is queued per
			// command; diesel cars without one fall back to clv with bit 8.
			case 2: //Drosselklappe
				if (cob.isBenzin()) {
					//Benziner:
					// Stellung Drosselklappe
					if (register_throttle_benzin(merkzettel)) {
						ret |= 128;
					} else {
						alles_vorhanden = false;
					}
				} else {
					// Diesel:
					if (register_throttle_diesel(merkzettel)) {
						ret |= 128;
					} else {
						if (register_clv(merkzettel)) {
							ret |= 8;
						} else {
							alles_vorhanden = false;
						}
					}
				}
				break;
			case 3: //pid_kmh
				if (register_kmh(merkzettel)) {
					ret |= 2;
				} else {
					alles_vorhanden = false;
				}
				break;
			case 4: //pid_maf
				if (register_maf(merkzettel)) {
					ret |= 4;
				} else {
					alles_vorhanden = false;
				}
				break;
			// Cases 5, 7, 8, 9, 10, 15 and 16 queue their PID when available but set no bit in the
			// mask.
			case 5: //pid_zyndwinkel
				if (register_zwinkel(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 6: //pid_intemp
				if (register_intemp(merkzettel)) {
					ret |= 512;
				} else {
					alles_vorhanden = false;
				}
				break;
			case 7: //pid_kattemp
				if (register_kattemp(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 8: //pid_luftdruck
				if (register_luftdruck(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 9: //pid_spannung
				if (register_spannung(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 10: //pid_benzindruck
				if (register_benzindruck(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			// Needs kmh, then either MAF or the trio MAP, intake temperature and rpm, then lambda
			// or O2 on petrol cars, or clv on diesel ones.
			case 11: //[Live 1] für Liveanzeige
				if (register_kmh(merkzettel)) {
					ret |= 2;
				} else {
					alles_vorhanden = false;
				}
				if (register_maf(merkzettel)) {
					ret |= 4;
				} else {
					// MAP, RPM, Intemp:
					if (register_map(merkzettel)) {
						ret |= 1024;
					} else {
						alles_vorhanden = false;
					}
					if (register_intemp(merkzettel)) {
						ret |= 512;
					} else {
						alles_vorhanden = false;
					}
					if (register_rpm(merkzettel)) {
						ret |= 1;
					} else {
						alles_vorhanden = false;
					}
				}
				if (cob.isBenzin()) {
					//Benziner:
					if (register_lambda(merkzettel)) {
						ret |= 32;
					} else {
						if (register_o2sensor(merkzettel)) {
							ret |= 64;
						} else {
							alles_vorhanden = false;
						}
					}
				} else {
					// Diesel:
					if (register_clv(merkzettel)) {
						ret |= 8;
					} else {
						alles_vorhanden = false;
					}
				}
				break;
			case 12: // EcoMAP (Pro)
				// Only PRO cars qualify; each inner break ends the case early, keeping bits
				// already set but skipping bit 256.
				if (cob.getType() != CarObject.CO_TYPE.PRO) {
					alles_vorhanden = false;
					break;
				}
				// RPM für Anzeige
				if (cob.isBenzin()) {
					//Benziner:
					if (register_rpm(merkzettel)) {
						ret |= 1;
					} else {
						alles_vorhanden = false;
						break;
					}
					// Luftmasse:
					if (register_maf(merkzettel)) {
						ret |= 4;
					} else {
						//clv zum errechnen der Luftmasse Benziner
						if (register_clv(merkzettel)) {
							ret |= 8;
						} else {
							alles_vorhanden = false;
							break;
						}
					}
					// degr_Drosselklappe für Ecoanzeige:
					if (register_throttle_benzin(merkzettel)) {
						ret |= 128;
					} else {
						alles_vorhanden = false;
						break;
					}
					// Benziner Dataquelle:
					if (register_lambda(merkzettel)) {
						ret |= 32;
					} else if (register_o2sensor(merkzettel)) {
						ret |= 64;
					} else {
						alles_vorhanden = false;
					}
				} else {
					//Diesel: RPM, clv
					if (register_rpm(merkzettel)) {
						ret |= 1;
					} else {
						alles_vorhanden = false;
						break;
					}
					if (register_clv(merkzettel)) {
						ret |= 8;
					} else {
						alles_vorhanden = false;
						break;
					}
				}
				// ECO_MAP nur PRO Dongle: Schaltimpuls-Benachrichtigung:
				ret |= 256;

				break;
			case 13: // Lambda-Sonde
				if (register_lambda(merkzettel)) {
					ret |= 32;
				} else {
					alles_vorhanden = false;
				}
				break;
			case 14: // clv
				if (register_clv(merkzettel)) {
					ret |= 8;
				} else {
					alles_vorhanden = false;
				}
				break;
			case 15: // cooltemp
				if (register_cooltemp(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 16: // oiltemp
				if (register_oiltemp(merkzettel)) {
				} else {
					alles_vorhanden = false;
				}
				break;
			case 17: //pid_map
				if (register_map(merkzettel)) {
					ret |= 1024;
				} else {
					alles_vorhanden = false;
				}
				break;
			}
		}

		// Only the sync pass has a callback; it is told once per list and the whole mask is
		// replaced by -1.
		if (callback != null && !alles_vorhanden) {
			callback.nicht_alle_pids_vorhanden();
			ret = -1;
		}
		return ret;
	}

	/**
	 * Every register_ method follows this pattern: a PID of -1 means unsupported and gives false;
	 * the first success queues PID+13 and sets the flag, later calls just return true. Example: a
	 * MAP PID of 11 queues byte 24.
	 */
	private boolean register_map(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_map() == -1) return false;
		if (!map) {
			zettel.add((byte) (cob.getPIDs().getPid_map() + 13));
			return map = true;
		}
		return true;
	}

	private boolean register_rpm(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_rpm() == -1) return false;
		if (!rpm) {
			zettel.add((byte) (cob.getPIDs().getPid_rpm() + 13));
			return rpm = true;
		}
		return true;
	}

	private boolean register_kmh(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_kmh() == -1) return false;
		if (!kmh) {
			zettel.add((byte) (cob.getPIDs().getPid_kmh() + 13));
			return kmh = true;
		}
		return true;
	}

	private boolean register_maf(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_maf() == -1) return false;
		if (!maf) {
			zettel.add((byte) (cob.getPIDs().getPid_maf() + 13));
			return maf = true;
		}
		return true;
	}

	private boolean register_clv(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_clv() == -1) return false;
		if (!clv) {
			zettel.add((byte) (cob.getPIDs().getPid_clv() + 13));
			return clv = true;
		}
		return true;
	}

	private boolean register_zwinkel(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_zwinkel() == -1) return false;
		if (!zwinkel) {
			zettel.add((byte) (cob.getPIDs().getPid_zwinkel() + 13));
			return zwinkel = true;
		}
		return true;
	}

	private boolean register_intemp(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_intemp() == -1) return false;
		if (!intaketemp) {
			zettel.add((byte) (cob.getPIDs().getPid_intemp() + 13));
			return intaketemp = true;
		}
		return true;
	}

	private boolean register_kattemp(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_kattemp() == -1) return false;
		if (!kattemp) {
			zettel.add((byte) (cob.getPIDs().getPid_kattemp() + 13));
			return kattemp = true;
		}
		return true;
	}

	private boolean register_luftdruck(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_luftdruck() == -1) return false;
		if (!luftdruck) {
			zettel.add((byte) (cob.getPIDs().getPid_luftdruck() + 13));
			return luftdruck = true;
		}
		return true;
	}

	private boolean register_spannung(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_volt() == -1) return false;
		if (!spannung) {
			zettel.add((byte) (cob.getPIDs().getPid_volt() + 13));
			return spannung = true;
		}
		return true;
	}

	private boolean register_benzindruck(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_fuelpres() == -1) return false;
		if (!benzindruck) {
			zettel.add((byte) (cob.getPIDs().getPid_fuelpres() + 13));
			return benzindruck = true;
		}
		return true;
	}

	private boolean register_lambda(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_lambda() == -1) return false;
		if (!lambda) {
			zettel.add((byte) (cob.getPIDs().getPid_lambda() + 13));
			return lambda = true;
		}
		return true;
	}

	private boolean register_throttle_benzin(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_throt_benzin() == -1) return false;
		if (!throttle) {
			zettel.add((byte) (cob.getPIDs().getPid_throt_benzin() + 13));
			return throttle = true;
		}
		return true;
	}

	/**
	 * Shares the throttle flag with register_throttle_benzin, so whichever runs first decides the
	 * queued throttle PID.
	 */
	private boolean register_throttle_diesel(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_throt_diesel() == -1) return false;
		if (!throttle) {
			zettel.add((byte) (cob.getPIDs().getPid_throt_diesel() + 13));
			return throttle = true;
		}
		return true;
	}

	private boolean register_o2sensor(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_oxy() == -1) return false;
		if (!o2sensor) {
			zettel.add((byte) (cob.getPIDs().getPid_oxy() + 13));
			return o2sensor = true;
		}
		return true;
	}

	private boolean register_cooltemp(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_cool() == -1) return false;
		if (!cooltemp) {
			zettel.add((byte) (cob.getPIDs().getPid_cool() + 13));
			return cooltemp = true;
		}
		return true;
	}

	private boolean register_oiltemp(final ArrayList<Byte> zettel) {
		if (cob.getPIDs().getPid_oiltemp() == -1) return false;
		if (!oiltemp) {
			zettel.add((byte) (cob.getPIDs().getPid_oiltemp() + 13));
			return oiltemp = true;
		}
		return true;
	}
}
