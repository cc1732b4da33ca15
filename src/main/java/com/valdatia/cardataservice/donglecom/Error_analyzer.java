/*
 * Turns a three-character error code from the dongle into a German log message. The first
 * character picks the group, the second the category and the third the detail, through nested
 * switches. In groups '1' and '2', an unknown second or third character logs a generic "invalid
 * code" message that shows all three characters. In group '3', only second character '0' is
 * handled. Any other first character, or any other second character under '3', logs nothing. Two
 * messages go out as warnings through logw; all others go out as errors through log.
 */
package com.valdatia.cardataservice.donglecom;

import com.valdatia.basic.debug.Logs;

public class Error_analyzer {

	/**
	 * Worked traces: ('1','6','a') writes the warning "DONGLE (CAN) Ack Error…", and ('1','6','g')
	 * has no matching case, so it writes the error "DONGLE ERROR: kein gültiger Fehlercode (1 6
	 * g)".
	 */
	public static void printError(char b1, char b2, char b3) {
		if (b1 == '1') {
			switch (b2) {
			case '5': // Keep Alive ging nicht
				switch (b3) {
				case 'a':
					log("(KWP) Keep Alive ging nicht");
					break;
				case 'b':
					log("(ISO) Keep Alive ging nicht");
					break;
				case 'c':
					log("(CAN) Keep Alive ging nicht");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
					break;
				}
				break;
			case '6': // CAN Controller hat ein Problem
				switch (b3) {
				case 'a':
					// This is logged at warning level, not error, because the message text itself
					// says the ack error may appear while the CAN protocols are being probed.
					logw("(CAN) Ack Error, evtl probiert er gerade die CAN Protokolle durch");
					break;
				case 'b':
					log("(CAN) Form Error, Abfrage ging nicht raus deswegen");
					break;
				case 'c':
					log("(CAN) CRC Error, Abfrage ging nicht raus deswegen");
					break;
				case 'd':
					log("(CAN) Stuffing Error, Abfrage ging nicht raus deswegen");
					break;
				case 'e':
					log("(CAN) Bit Error, Abfrage ging nicht raus deswegen");
					break;
				case 'f':
					log("(CAN) RX OK, kommt beim Empfang und eigentlich sollte etwas geschickt werden!");
					break;
				case 'h':
					log("(CAN) DLC Warning, Abfrage ging nicht raus deswegen");
					break;
				case 'i':
					log("(CAN) unbekannter Error im Register beim Versand eines MOB");
					break;
				case 'j':
					log("(CAN) NO DATA, Auto antwortete nicht");
					break;
				case 'k':
					log("(CAN) Multi Frame Antwort erhalten aber keine erwartet ");
					break;
				case 'l':
					log("(CAN) FIN Abfrage, Keine FIN erhalten!");
					break;
				case 'm':
					log("(CAN) FIN Abfrage, Auto antwortete mit single line mob !");
					break;
				case 'z':
					log("(CAN) CAN Controller scheint defekt! Status Register wird einfach nicht gesetzt!");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			case '7':
				switch (b3) {
				case 'a':
					log("Engine-Check konnte nicht fehlerfrei durchgeführt werden");
					break;
				case 'b':
					log("Zyklus Abfrage konnte nicht fehlerfrei durchgeführt werden");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			case '8':
				switch (b3) {
				case 'a':
					log("(ISO) ein ECHO Byte kam nicht");
					break;
				case 'b':
					log("(ISO) ein ECHO Byte stimmte nicht überein!");
					break;
				case 'c':
					log("(ISO) NO DATA, Auto schickte keine Antwort");
					break;
				case 'd':
					log("(ISO) CheckSumme stimmt nicht");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			case '9':
				switch (b3) {
				case 'a':
					log("(KWP) NO DATA, Auto schickte keine Antwort (Längenbyte)");
					break;
				case 'b':
					log("(KWP) NO DATA, ein Teil der Antwort kam nicht");
					break;
				case 'c':
					log("(KWP) CheckSumme kam nicht");
					break;
				case 'd':
					log("(KWP) CheckSumme stimmt nicht");
					break;
				case 'e':
					log("(KWP) Echo des Request kam nicht (vollständig)");
					break;
				case 'f':
					log("(KWP) Echo des Request stimmte nicht");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			// A second character not listed for group '1' lands here, whatever the third character
			// is.
			default:
				log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
						+ ")");
			}
		} else if (b1 == '2') {
			// Group '2' covers vehicle-level checks (control-unit count, FIN request, PID query)
			// rather than bus-level faults.
			switch (b2) {
			case '2':
				switch (b3) {
				case 'a':
					log("Dongle hätte mehr wie 2 Steuergeräte gezählt");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			case '3':
				switch (b3) {
				case 'a':
					log("(FIN Request) konnte nicht erfolgreich durchgeführt werden");
					break;
				case 'b':
					log("(FIN Request) FIN hätte 0 Länge");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			case '4':
				switch (b3) {
				case 'a':
					log("(PID Abfrage) Auto antwortete nicht auf die PID Abfrage");
					break;
				default:
					log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
							+ ")");
				}
				break;
			default:
				log("kein gültiger Fehlercode (" + b1 + " " + b2 + " " + b3
						+ ")");
			}
		} else if (b1 == '3') {
			// The third character is ignored here, and the message goes out as a warning.
			if (b2 == '0') { // Connection Error
				logw("es konnte keine Verbindung zum Auto aufgebaut werden");
			}
		}
	}

	/**
	 * Error level, with prefix "DONGLE ERROR: ".
	 */
	private static void log(String e) {
		Logs.e("DONGLE ERROR: " + e);
	}

	/**
	 * Warning level, with the shorter prefix "DONGLE " and no "ERROR:".
	 */
	private static void logw(String e) {
		Logs.w("DONGLE " + e);
	}
}
