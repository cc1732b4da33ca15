/*
 * Parses messages from the dongle, in which the first three chars pick a category, and turns them
 * into logs, listener events and timestamped sensor values. handleMessage is the only entry point;
 * it branches on id1, then id2 and id3. Measurements are scaled and sent to dataSink, each with
 * cycleStartMillis plus the dongle's own timestamp. Status events such as ready, engine on or off,
 * watchdog and idle disconnect go to the listener. State lasts across calls: the error counter,
 * the cycle start time, the dongle version, the current DongleState and the static messageBuffer,
 * which every instance reuses for building log text.
 */
package app.dongle;

import app.car.Protocol;
import app.protocol.CommandDecoder;
import app.link.SensorDataDispatcher;
import app.log.Logger;
import app.prefs.PrefRegistry;
import app.stats.MovingAverage;

import java.util.Arrays;

public class DongleMessageHandler {

	/** Geteilter Buffer für eingehende Nachrichten */
	public static final StringBuilder messageBuffer = new StringBuilder();

	/**
	 * Wall-clock time of the last 'B17' cycle-start message; every data timestamp is added to it,
	 * so until B17 arrives the dongle's relative times are passed on unchanged.
	 */
	private long cycleStartMillis = 0l;

	/** Dongle Informationen */
	private String dongleVersion = "";
	/**
	 * Replaced by a fresh instance on every 'C' protocol message, so a FIN or ECU values stored
	 * before that message are dropped.
	 */
	private DongleState dongleInfo = new DongleState();
	/**
	 * Counts 'E' error messages since the last 'z', 'B', 'C' or 'L' message; reaching 3 triggers a
	 * watchdog reset.
	 */
	private int errorCount = 0;

	/* Gleitender Mittelwert der Zeitabweichungen */
	MovingAverage timeFilter = new MovingAverage(10);

	int[] rawBuffer = new int[10];
	int sampleIndex = 0;

	/**
	 * Fehlerkorrektur bei Zeitstempeln, wenn der Dongle
	 * in der Vergangenheit oder Zukunft springt.
	 *
	 * enable/disable timestamp jump checking */
	private boolean timeCorrection = false;

	/**
	 * Receives ready, watchdog, engine, gearbox and disconnect events; it is set only in the
	 * constructor and called without a null check.
	 */
	private DongleListener listener;

	/**
	 * Optional; when set, it is notified of 'T' messages whose second char is not 'T'.
	 */
	private app.bluetooth.BluetoothManager.ConTestMsgReceiver conTestReceiver;

	public void setConTestReceiver(app.bluetooth.BluetoothManager.ConTestMsgReceiver receiver) {
		conTestReceiver = receiver;
	}

	/**
	 * Receives every decoded measurement together with its absolute time in milliseconds.
	 */
	private SensorDataDispatcher dataSink;

	public DongleMessageHandler(DongleListener listener, SensorDataDispatcher dataSink) {
		this.listener = listener;
		this.dataSink = dataSink;
	}

	/**
	 * Returns the value of a hex digit given as the char codes of '1'..'9' or uppercase 'A'..'F';
	 * any other code, including '0' and lowercase letters, yields 0, which matches '0' anyway.
	 * Example: 'E' (69) gives 14.
	 */
	private static int hexValue(int c) {
		switch (c) {
			case 49:
				return 1;
			case 50:
				return 2;
			case 51:
				return 3;
			case 52:
				return 4;
			case 53:
				return 5;
			case 54:
				return 6;
			case 55:
				return 7;
			case 56:
				return 8;
			case 57:
				return 9;
			default:
				switch (c) {
					case 65:
						return 10;
					case 66:
						return 11;
					case 67:
						return 12;
					case 68:
						return 13;
					case 69:
						return 14;
					case 70:
						return 15;
					default:
						return 0;
				}
		}
	}

	/* Lese Zeitstempel aus Nachricht */
	private int readTimestamp(char[] message, int offset) {
		// Joins four chars big-endian into one int of milliseconds since the cycle start, assuming
		// each char holds one byte.
		int timeStamp = ((message[offset] << 24) | (message[offset + 1] << 16) | (message[offset + 2] << 8) | message[offset + 3]);

		// Only with correction on: the skew between the local elapsed time and the dongle time is
		// averaged, and only the part beyond a ±10 ms dead band is added. Example: an average skew
		// of 25 shifts the time by +15; an average of -18 shifts it by -8; an average of 7 leaves
		// it unchanged.
		if (timeCorrection) {
			int skew = (int) (System.currentTimeMillis() - cycleStartMillis - timeStamp);
			int correctedSkew = filterTime(skew);

			int threshold = 10;

			if (correctedSkew > threshold) {
				timeStamp += correctedSkew - threshold;
			} else if (correctedSkew < -threshold) {
				timeStamp += correctedSkew + threshold;
			}
		}

		return timeStamp;
	}

	/**
	 * Liest die FIN (17 Zeichen, ASCII kodiert) ab dem vierten Zeichen der Nachricht.
	 */
	private String readFin(char[] msg) {
		// The FIN starts after the three id chars, so a full message needs at least 3 + 17 = 20
		// chars; shorter ones yield an empty string rather than null.
		String fin = null;

		if (msg.length < 20) {
			Logger.warn("vom Auto/Dongle kam nicht die ganze FIN");
			return "";
		}

		// Größe des Byte-Arrays für die FIN
		int FINLENGTH = 17;

		// Each char is cut to its low byte, and the bytes are turned into a String with the
		// platform default charset.
		byte[] fin_bytes = new byte[FINLENGTH];

		// die 3 ID-Zeichen überspringen und dann 17 Zeichen in das Array lesen
		for (int idx = 0; idx < FINLENGTH; idx++) {
			// Zeichen per &0xff auf ein Byte reduzieren
			fin_bytes[idx] = (byte) (msg[idx + 3] & 0xff);
		}
		// das Array auf ein String übertragen
		fin = new String(fin_bytes);
		return fin;
	}

	/* Wrapper Methode für gleitenden Mittelwert */
	private int filterTime(int raw) {
		// Each call adds one sample to the 10-entry moving average, so the correction reacts
		// smoothly to single outliers.
		timeFilter.add(raw);
		// gibt den Mittelwert der Zeit zurück
		return (int) timeFilter.average();
	}

	/**
	 * Handles one complete message; the caller has already split the stream into messages. Empty
	 * or very short input does not throw here, because missing ids stay 0 and fall through to the
	 * unknown-id branch.
	 */
	public void handleMessage(char[] message) {
		int len = message.length;

		char id1 = 0;
		char id2 = 0;
		char id3 = 0;

		// Out-of-range reads are caught, so a 1- or 2-char message keeps its missing ids at 0.
		try {
			/* nimm die 3 ersten Bytes als IDs */
			id1 = message[0];
			id2 = message[1];
			id3 = message[2];

		}
		/* die Nachricht ist zu kurz, fehlende IDs bleiben 0 */
		catch (IndexOutOfBoundsException ex) {
		}

		/* 63 = ASCII for "?" */
		if (id1 == 63) {
			//Dongle verstand was nicht richtig
			messageBuffer.setLength(0);
			// Copies the whole message into the shared buffer so it can be logged as readable
			// text.
			for (int idx = 0; idx < message.length; idx++) {
				int val = message[idx];
				messageBuffer.append((char) val);
			}
			Logger.warn("Dongle hat was nicht verstanden -> " + messageBuffer.toString());
			/* 6 = ACK */
		} else if (id1 == 6) {
			// Only logs and notifies; errorCount is not touched here.
			Logger.error("Watchdog des Dongle schlug zu!");
			listener.onWatchdogReset();
			/* 10 = Newline */
		} else if (id1 == 10) {
			/* Prüfen ob dies eine DriveDeck Meldung ist */
			if (id2 == 68 && id3 == 82) {
				Logger.info("DriveDeck Dongle Meldung");
			}
			// Nachricht vom Boot-Loader
			/* 122 = 'z': Echo nach Bootloader */
		} else if (id1 == 122) {
			// A bootloader echo counts as a healthy reply and clears the error counter.
			errorCount = 0;
			Logger.debug("[ Dongle Echo nach Bootloader, ignorieren! ]");
			return;
		} else if (id1 == 69) {
			messageBuffer.setLength(0);
			for (int idx = 0; idx < message.length; idx++) {
				int val = message[idx];
				messageBuffer.append((char) val);
			}
			Logger.error("ERROR -> " + messageBuffer.toString());
			// The reset fires only when the counter reaches exactly 3; later errors do not fire it
			// again until a reset message brings the counter back to 0.
			if (++errorCount == 3) {
				listener.onWatchdogReset(); // Reset nach 3x Fehler
			}
			return;
			/* 84 = 'T' */
		} else if (id1 == 84) {
			/* TT commando */
			if (id2 == 84) {
				// A 'TT' message is only logged; any other 'T' message counts as a connection-test
				// reply.
				messageBuffer.setLength(0);
				for (int idx = 0; idx < message.length; idx++) {
					int val = message[idx];
					messageBuffer.append((char) val);
				}
				Logger.info("Dongle Timings Test -> " + messageBuffer.toString());
			} else if (conTestReceiver != null)
				conTestReceiver.msgReceived();
		} else if (id1 == 66) {
			// Any 'B' message clears the error counter, whatever its sub-type.
			errorCount = 0;

			/* 49 = 1 */
			if (id2 == 49) {
				if (id3 == 49) {
					Logger.debug("Dongle meldet 'Ping'");

				} else
					/* B14: bereit für Commandos */ if (id3 == 52) {
					String ver;
					// Version text comes from chars 3..5, plus char 6 when the message is longer
					// than 6; a message shorter than 6 chars means an old dongle, recorded as
					// "1.0".
					if (len >= 6) {
						if (len > 6) {
							ver = String.copyValueOf(new char[]{message[3], message[4], message[5], message[6]});
						} else {
							ver = String.copyValueOf(new char[]{message[3], message[4], message[5]});
						}
						Logger.info("Dongle meldet 'bereit für Commandos' " + "(Version " + ver + ")");
					} else {
						ver = "1.0";
						Logger.info("Dongle meldet 'bereit für Commandos' " + "(alte Version)");
					}
					// The preference is written only when the version changes; dongleVersion
					// starts as "", so the first ready message always writes it.
					if (!ver.equals(dongleVersion)) {
						Logger.debug("trage Dongle Version in sharedprefs ein");
						PrefRegistry.GeneralPrefs.ddDongleVersion.setValue(ver);
						dongleVersion = ver;
					}
					listener.onReady();

					/* Dongle FIN *///Nachricht B15[17 Zeichen]
					/* 53 = 5 */
				} else if (id3 == 53) {
					// Stored in the current DongleState, so it is lost if a later 'C' message
					// replaces that object.
					String fin = readFin(message);
					Logger.info("Dongle meldet FIN: " + fin);
					dongleInfo.fin = fin;
				} else
					/* 54 = 6: wird ignoriert */
					if (id3 == 54) {
						return;
					}

					/* B17 - Zyklus gestartet */
					else if (id3 == 55) {
						Logger.info("Dongle meldet 'Zyklus gestartet'");
						// Marks the reference time for all later data timestamps.
						cycleStartMillis = System.currentTimeMillis();
					} else {
						Logger.error("_" + (int) id1 + "_" + (int) id2 + "_" + (int) id3 + "_");
					}

			}
			/* 52 B4 Daten */
			else if (id2 == 52) {
				// Layout: 3 id chars, 2 value chars (only the first is used by some ids) and a
				// 4-char timestamp at index 5, which gives 9 chars in total.
				if (len != 9) {
					Logger.warn("Wert-Message hat nicht 9 Länge sondern " + len + " : " + (int) id1 + " " + (int) id2 + " " + (int) id3);
					return;
				}
				// Drehzahl
				if (id3 == '0') {
					// RPM = (A*256+B)/4 in integer arithmetic. Example: 0x0C, 0x80 gives 3200/4 =
					// 800 rpm.
					double value = (((int) message[3]) * 256 + (int) message[4]) / 4;
					int time = readTimestamp(message, 5);
					int rpm = (int) value;
					Logger.info("RPM: " + rpm + " time: " + time);

					dataSink.setRpm(rpm, cycleStartMillis + time);
				} else if (id3 == '1') {
					int value = (int) message[3];
					int time = readTimestamp(message, 5);
					Logger.info("Kmh: " + value + " time: " + time);

					dataSink.setSpeedKmh(value, cycleStartMillis + time);
				} else
				// MAF
				if (id3 == '2') {
					// Example: 0x01, 0xF4 gives 500/100 = 5.0.
					double value = ((((int) message[3]) * 256 + (int) message[4])) / 100d;
					int time = readTimestamp(message, 5);
					Logger.info("MAF: " + value + " time: " + time);

					dataSink.setMaf((float) value, cycleStartMillis + time);

				} else if (id3 == '3') {
					// The single byte A / 200 is passed as the load value; for example, A = 100
					// gives 0.5.
					double value = ((int) message[3]) / 200d;
					int time = readTimestamp(message, 5);
					Logger.info("O2: " + value + " time: " + time);

					dataSink.setLoadPercent((float) value, cycleStartMillis + time);
				} else

					// Lambda berechnen
					if ((id3 == 'D')) {
						// Example: 0x80, 0x00 gives 32768/32768 = 1.0.
						double value = (((int) message[3]) * 256 + (int) message[4]) / 32768d; // (A * 256 + B) / 32768
						int time = readTimestamp(message, 5);
						Logger.info("Lambda echt: " + value + " time: " + time);
						//elmLambda setzen
						dataSink.setLambda((float) value, cycleStartMillis + time);
					} else if (id3 == '4') {
						// Maps A in 0..255 to 0..100 %; for example, 255 gives 100.0 and 51 gives
						// 20.0.
						double value = ((int) message[3]) * 100d / 255d;
						int time = readTimestamp(message, 5);
						Logger.info("Throttle: " + value + " time: " + time);

						dataSink.setThrottle((float) value, cycleStartMillis + time);
					} else if (id3 == '5') {
						double value = ((int) message[3]) * 100d / 255d;
						int time = readTimestamp(message, 5);
						Logger.info("CLV: " + value + " time: " + time);

						dataSink.setClosedLoopValue((float) value, cycleStartMillis + time);
					} else if (id3 == '6') {
						// Multiplying by 100 and then dividing by 100 cancels out, so the result
						// is (A*256+B)/255; for example, 0x00, 0xFF gives 1.0.
						double value = (((int) message[3]) * 256 + (int) message[4]) * 100d / 255d;
						int time = readTimestamp(message, 5);
						float load = (float) value / 100f;
						Logger.info("ALV: " + load + " time: " + time);

						dataSink.setSpareValue(load, cycleStartMillis + time);
					} else if (id3 == '7') {
						// The byte carries a +40 offset; for example, 130 gives 90 degrees.
						int value = (int) message[3];
						int time = readTimestamp(message, 5);
						Logger.info("Kühlmittel: " + (value - 40));

						dataSink.setCoolantTemp(value - 40, cycleStartMillis + time);
					} else
						//Zündwinkel setzen
						if (id3 == '8') {
							// Half-degree steps with a -64 offset; for example, 140 gives 6.0.
							double value = ((float) message[3]) / 2f - 64f;
							int time = readTimestamp(message, 5);
							Logger.info("Zündwinkel: " + value);

							dataSink.setIgnitionAngle((float) value, cycleStartMillis + time);

						} else if (id3 == '9') {
							// Same +40 offset as coolant; for example, 65 gives 25.
							int intakeTemp = ((int) message[3]) - 40;
							int time = readTimestamp(message, 5);
							Logger.info("EinlassTemp: " + intakeTemp);

							dataSink.setIntakeTemp(intakeTemp, cycleStartMillis + time);

							// Katalysatortemperatur
						} else if ((id3 == 'A')) {

							// The division by 10 is an integer division before the -40 offset is
							// applied; for example, 0x10, 0x68 = 4200 gives 420 - 40 = 380.
							double value = (((int) message[3]) * 256 + ((int) message[4])) / 10 - 40;
							int time = readTimestamp(message, 5);
							Logger.info("KatTemp: " + value);

							dataSink.setCatTemp((int) value, cycleStartMillis + time);

						} else if (id3 == 'B') {
							// The byte times 10; for example, 100 gives 1000.
							int value = ((int) message[3]) * 10;
							int time = readTimestamp(message, 5);
							Logger.info("Luftdruck: " + value);

							dataSink.setAmbientPressure(value, cycleStartMillis + time);

						} else if (id3 == 'C') {

							// Millivolts to volts; for example, 0x36, 0xB0 = 14000 gives 14.0.
							final double value = (((int) message[3]) * 256d + (int) message[4]) / 1000d;

							int time = readTimestamp(message, 5);
							Logger.info("Spannung: " + value);
							//elmSpannung setzen
							dataSink.setVoltage((float) value, cycleStartMillis + time);

						} else
							// gebe BenzinDruck aus
							if (id3 == 'E') {
								// The factor 10/100 means the raw value / 10; for example, 3000
								// gives 300, which is truncated to an int when it is sent.
								double value = (message[3] * 256 + message[4]) * 10d / 100d;
								int time = readTimestamp(message, 5);
								Logger.info("BenzinDruck: " + value);

								dataSink.setFuelPressure((int) value, cycleStartMillis + time);

							} else if (id3 == 'F') {

								// Scaled by 0.079/100 and truncated to an int when it is sent; for
								// example, 10000 gives 7.9, which is sent as 7.
								double value = (((int) message[3]) * 256 + (int) message[4]) * 0.079d / 100d;

								int time = readTimestamp(message, 5);
								Logger.info("BenzinDruck: " + value);

								dataSink.setFuelPressure((int) value, cycleStartMillis + time);

								// unbekannter Wert
							} else {
								Logger.error("_" + message[0] + "_" + message[1] + "_" + message[2] + "_");
							}
				// 53  B5 Daten lesen
			} else if (id2 == 53) {
				if (id3 == '1') {
					// This message carries a second value pair before its timestamp, so it needs 3
					// + 2 + 2 + 4 = 11 chars, and its timestamp starts at index 7.
					if (len != 11) {
						Logger.error("Leistung von Map falsche Länge");
						return;
					}
					// The first pair A*256+B is passed as an int together with the rpm from the
					// second pair divided by 4.
					double value = ((int) message[3]) * 256 + (int) message[4];
					int rpm = (((int) message[5]) * 256 + (int) message[6]) / 4;

					Logger.info("neue Leistung: " + value + " inkl Drehzahl " + rpm);
					int time = readTimestamp(message, 7);

					dataSink.setRpm((int) value, rpm, cycleStartMillis + time);
				} else if (id3 == '2') {
					if (len != 9) {
						Logger.warn("(52) Wert-Message hat nicht 9 Länge sondern " + len + " : " + (int) id1 + " " + (int) id2 + " " + (int) id3);
						return;
					}
					// The single byte is passed unscaled.
					int value = (int) message[3];
					int time = readTimestamp(message, 5);
					Logger.info("MAP: " + value + " time " + time);
					//	elmSaugrohrdruck setzen
					dataSink.setMap(value, cycleStartMillis + time);
				}
				// 54
			} else if (id2 == 54) {
				// Branches '2', 'A' and 'B' need at least 9 chars, '7' exactly 9. Every branch reads
				// through char 8.
				if (len < 9 && id3 != '7') {
					Logger.warn("(54) Wert-Message zu kurz: " + len + " : " + (int) id1 + " " + (int) id2 + " " + (int) id3);
					return;
				}
				if (id3 == '2') {

					// Converts A to percent, removes a 5 % offset and stretches the rest by
					// 1/0.75, then clamps to 0..100. Example: A = 51 gives (20-5)/0.75 = 20; A =
					// 255 gives 126.7, clamped to 100; A = 0 gives 0.
					double value = (message[3] * 100d / 255d - 5d) / 0.75d;
					value = Math.max(0d, value);
					value = Math.min(100d, value);

					int time = readTimestamp(message, 5);
					Logger.info("Throttle(Diesel): " + value);
					dataSink.setThrottle((float) value, cycleStartMillis + time);
				} else if (id3 == '7') {
					// Oil temperature needs exactly 9 chars; this is why it is exempt from the
					// minimum-length check above.
					if (len == 9) {
						// gibt die Temperatur des Öls aus
						int temperatur = ((int) message[3] - 40);

						Logger.info("Öltemp: " + temperatur);

						int time = readTimestamp(message, 5);
						dataSink.setOilTemp(temperatur, cycleStartMillis + time);
					} else {
						Logger.error("Oil Temp falsche Länge");
						return;
					}


				} else
					if (id3 == 'A') {
						// The raw value divided by 32; for example, 0x02, 0x00 = 512 gives 16.0.
						double value = ((((int) message[3]) * 256) + ((int) message[4])) / 32d;

						int time = readTimestamp(message, 5);
						Logger.info("MAF66: " + value + " time: " + time);

						dataSink.setMaf((float) value, cycleStartMillis + time);
					}
				// Ladedruck
				else if ((id3 == 'B')) {
					// The same /32 scaling, divided again by 100; for example, 512 gives 0.16.
					double value = (((((int) message[3]) * 256) + ((int) message[4])) / 32d) / 100d;

					int time = readTimestamp(message, 5);
					Logger.info("Turbo Pressure: " + value + " time: " + time);

					dataSink.setAuxValue((float) value, cycleStartMillis + time);
				}
			}
			/* 51 = 3: Motorstatus */
			else if (id2 == 51) {
				// Only '1' (running) and '2' (not running) raise an event; other values are
				// ignored silently.
				if (id3 == 49) {
					Logger.info("Dongle meldet: Motor läuft");
					listener.onEngineState(true);
				} else
					if (id3 == 50) {
						Logger.info("Dongle meldet: Motor läuft nicht");
						listener.onEngineState(false);
					}
				/* 55 = 7 */
			} else if (id2 == 55) {
				if (id3 == 48) {
					// Needs the 4 value chars at 8..11; char 7 must be '0'.
					if (len >= 12 && message[7] == 48) {
						// A 32-bit bitmask joined big-endian; a mask of 0 is not recorded.
						int value = (message[8] << 24) | (message[9] << 16) | (message[10] << 8) | (message[11]);
						if (value != 0) {
							// Three hex chars form a 12-bit ECU id; for example, "7E8" gives
							// 0x7E8.
							int ecuid = (hexValue(message[5]) | (hexValue(message[4]) << 4) | (hexValue(message[3]) << 8));
							int serviceid = (CommandDecoder.nibblesToBytes(message[6], message[7]));

							if (Logger.enabled) {
								Logger.info(String.format("Dongle meldet PIDs von [%c%c%c] #[%c%c] 0x%08X : %32s", message[3],
										message[4],
										message[5],
										message[6],
										message[7],
										value,
										String.format("%32s",
												Integer.toBinaryString(value)
										).replace(" ", "0")));
							}

							// Stored in the current DongleState, keyed by ECU id and then by
							// service id.
							dongleInfo.addEcuValue(ecuid, value, serviceid);
						}
					}
					/* Getriebeart (veraltet) */
				} else if (id3 == 49) {
					// Compares with the byte value 1, not the char '1'; both cases only log, and
					// the listener is called either way.
					if (message[3] == 1) //automatikgetriebe
					{
						Logger.info("Dongle meldet Automatikgetriebe (ignoriert, veraltet)");
					}
					else {
						Logger.info("Dongle meldet Schaltgetriebe (ignoriert, veraltet)");
					}
					listener.onGearbox(dongleInfo);
				}

			} else if (id2 == 57 && id3 == 57) {
				// The dongle ended its link to the car; the listener decides how to react.
				Logger.warn("Dongle brach Verbindung zum Auto ab!");
				listener.onIdleDisconnected();
				/* 76 = L */
			} else if (id2 == 76) {
				// Inhalt wird nicht ausgewertet
				messageBuffer.setLength(0);
				// Starts at index 2, so the third id char is part of the logged text.
				for (int idx = 2; idx < message.length; idx++) {
					int val = message[idx];
					messageBuffer.append((char) val);
				}
				Logger.info("BTLOG:" + messageBuffer.toString());
			} else {
				// An unknown sub-type of 'B' is logged both as char codes and as raw text.
				messageBuffer.setLength(0);
				for (int idx = 0; idx < message.length; idx++) {
					int val = message[idx];
					messageBuffer.append((char) val);
				}
				if (Logger.enabled) {
					Logger.error("Error Dongle Message ID -> " + Arrays.toString(message) + "\n" + messageBuffer.toString());
				}
			}
			/* 67 = C: Dongle meldet Protokoll */
		} else if ((id1 == 67)) {
			// resetError
			errorCount = 0;
			// A new object clears the FIN, the type and the ECU values, so these must be reported
			// after the protocol message to survive.
			dongleInfo = new DongleState();
			// The digits '1'..'9' and 'A' map to types 1..10; any other char leaves type at 0.
			switch (id2) {
				case 49:
					dongleInfo.type = 1;
					break;
				case 50:
					dongleInfo.type = 2;
					break;
				case 51:
					dongleInfo.type = 3;
					break;
				case 52:
					dongleInfo.type = 4;
					break;
				case 53:
					dongleInfo.type = 5;
					break;
				case 54:
					dongleInfo.type = 6;
					break;
				case 55:
					dongleInfo.type = 7;
					break;
				case 56:
					dongleInfo.type = 8;
					break;
				case 57:
					dongleInfo.type = 9;
					break;
				case 65:
					dongleInfo.type = 10;
					break;
			}

			// The type number is turned into a readable protocol name for the log.
			Logger.info("Dongle meldet verbunden mit " + Protocol.protocolName(dongleInfo.type));

			/* 76 = L */
		} else if ((id1 == 76)) {
			// resetError
			errorCount = 0;

			// 'L' messages are logged only when logging is enabled, and only for the sub-ids 'R',
			// 'K', 'C' and 'M'.
			if (id2 == 82) {
				if (Logger.enabled)
					Logger.info("Map RPM: " + message[2] + " / " + message[4] + message[5] + message[6] + message[7]);
			} else if (id2 == 75) {
				if (Logger.enabled)
					Logger.info("Map  KW: " + message[3] + " / " + message[4] + message[5] + message[6]);
			} else if (id2 == 67) {
				if (Logger.enabled)
					Logger.info("Map CLV: " + message[2] + message[3] + " / " + message[4] + " " + message[5] + " " + message[6] + " " + message[7] + " " + message[8] + " " + message[9] + " " + message[10] + " "
							+ message[11]
				);
			} else if (id2 == 77) {
				if (Logger.enabled)
					Logger.info("Max  KW: " + message[2] + message[3] + message[4]);
			}


		} else {
			// Fallback for unknown first ids: the text is built as "[c0, c1, ...]" followed by the
			// raw text.
			messageBuffer.setLength(0);
			int i = 0;
			// A message of 0 or 1 chars is reported as empty.
			if (message.length > 1) {
				messageBuffer.append("[").append(message[i++]);
				for (; i < message.length; i++) {
					char val = message[i];
					messageBuffer.append(", ").append(val);
				}
				messageBuffer.append("] \n");
				for (int idx = 0; idx < message.length; idx++) {
					int val = message[idx];
					messageBuffer.append((char) val);
				}
			} else {
				messageBuffer.append("msg war leer");
			}
			if (Logger.enabled) Logger.warn("Unknown ID -> " + messageBuffer.toString());
		}
	}


	/**
	 * Clears earlier skew samples so that the new mode starts with a fresh average.
	 */
	public void setTimeCorrection(boolean val) {
		timeFilter.reset();
		timeCorrection = val;
	}

}
