/*
 * Decodes single messages from the dongle, handed over as char arrays, and dispatches on the first
 * one to three characters. Status messages drive the DongleMessages_IFC callbacks (init, engine
 * state, disconnect, error escalation), while vehicle values are scaled into physical units and
 * passed to the WerteVerarbeiter with an absolute timestamp. The connect message ('C') starts a
 * fresh Schmierzettel that later FIN, PID and gearbox messages fill, and the gearbox message hands
 * it to onConnectedWith, so those messages must arrive in that order. Timestamps are the dongle's
 * offset added to refTime, which the cycle start message ('B17') sets; calcTime can optionally
 * smooth that offset against the phone clock.
 */
package com.valdatia.cardataservice.donglecom;

import com.valdatia.basic.debug.Logs;
import com.valdatia.basic.ringspeicher.RingSpeicherFloat;
import com.valdatia.cardataservice.WerteVerarbeiter;
import com.valdatia.commons.CarObject.Protokoll;
import com.valdatia.commons.main.CDS_IFC;
import com.valdatia.commons.prefs.Prefs;

import java.util.Arrays;

public class Auswerter {

    /**
     * Shared by every instance and reused for logging whole messages; each user clears it with
     * setLength(0) first.
     */
    public static final StringBuilder sb = new StringBuilder();
    private DongleMessages_IFC btManager;
    private CDS_IFC.ConTestMsgReceiver mConTestMsgReceiver;
    /**
     * Phone time in ms at the last 'cycle started' message; stays 0 until one arrives, so earlier
     * value timestamps are only the dongle's offsets.
     */
    private long refTime = 0;
    /**
     * Last version written to prefs; it starts empty, so the first ready message always stores its
     * version.
     */
    private String last_dongle_version = "";
    /**
     * Collects FIN, protocol, PID masks and gearbox for the current connection; replaced on each
     * connect message.
     */
    private Schmierzettel schmierzettel = new Schmierzettel();


    private WerteVerarbeiter mWerteVerarbeiter;

    /**
     * Counts consecutive 'E' error messages; any 'B', 'z', 'C' or 'L' message resets it.
     */
    private int errorcount = 0;

    public Auswerter(DongleMessages_IFC _mDongleManager, WerteVerarbeiter werteVerarbeiter) {
        btManager = _mDongleManager;
        mWerteVerarbeiter = werteVerarbeiter;
    }


    /**
     * Holds the recent clock differences used by calcTime while correction is on; built with
     * capacity 10.
     */
    RingSpeicherFloat korr = new RingSpeicherFloat(10);
    int[] abweichung = new int[10];
    int abweichung_idx = 0;

    private boolean correction = false;

    /**
     * verarbeitet eine Dongle-Messages
     */
    public void auswerten(char[] ch) {
        // Missing leading characters stay 0, so a message shorter than four chars does not throw
        // here; an empty array falls through to the unknown-message branch.
        int c0 = 0;
        int c1 = 0;
        int c2 = 0;
        int c3 = 0;
        int anz = ch.length;

        try {
            c0 = ch[0];
            c1 = ch[1];
            c2 = ch[2];
            c3 = ch[3];
        } catch (IndexOutOfBoundsException e) {
        }

        double wert = 0;

        //	Fehler "?" erhalten?
        if (c0 == 0x3f) {
            sb.setLength(0);
            for (char cc : ch) {
                sb.append(cc);
            }
            Logs.w("Dongle hat was nicht verstanden -> " + sb.toString());
            return;
        }

        //	Watchdog (6) vom Dongle
        if (c0 == 6) {
            Logs.e("Watchdog des Dongle schlug zu!");
            // Escalates at once, unlike 'E' errors, which need three in a row.
            btManager.highErrorCount();

            //	Meldung 'DR' vom Dongle
        } else if (c0 == 0xa) {
            // Only the 'DR' variant returns early; other 0x0A messages fall through with nothing
            // done.
            if (c1 == 68 && c2 == 82) {
                Logs.i("DriveDeck Dongle Meldung");
                return;
            }


            //	Error Messages vom Dongle
        } else if (c0 == 0x45) {
            Error_analyzer.printError((char) c1, (char) c2, (char) c3);
            errorcount++;
            // Uses == so the callback fires once, on the third consecutive error; a fourth does
            // not fire it again until the count is reset.
            if (errorcount == 3) btManager.highErrorCount();
            //	Test Message vom Dongle?
        } else if (c0 == 0x54) {
            // 'TT' is only logged; any other 'T' message notifies the connection test receiver if
            // one is set.
            if (c1 == 0x54) {
                sb.setLength(0);
                for (char cc : ch) {
                    sb.append(cc);
                }
                Logs.i("Dongle Timings Test -> " + sb.toString());
            } else if (mConTestMsgReceiver != null)
                mConTestMsgReceiver.msgReceived();
            //	Meldungen vom Dongle
        } else if (c0 == 0x42) {
            // Any 'B' message counts as healthy and clears the error streak.
            errorcount = 0;

            //	Ping (11)
            if (c1 == 0x31) {
                if (c2 == 0x31) {
                    Logs.d("Dongle meldet 'Ping'");
                    //	Dongle ist bereit (14)
                } else if (c2 == 0x34) {
                    String temp_dongle_version;
                    // With 6 chars the version is 3 chars at ch[3..5], with 7 or more it is 4
                    // chars at ch[3..6]; shorter messages are treated as version 1.0.
                    if (anz >= 6) {
                        char[] temparray;
                        // Version mit drei oder vier Zeichen
                        if (anz > 6)
                            temparray = new char[]{ch[3], ch[4], ch[5], ch[6]};
                        else
                            temparray = new char[]{ch[3], ch[4], ch[5]};
                        temp_dongle_version = String.copyValueOf(temparray);
                        Logs.i("Dongle meldet 'bereit für Commandos' (Version " + temp_dongle_version + ")");
                    } else {
                        temp_dongle_version = "1.0";
                        Logs.i("Dongle meldet 'bereit für Commandos' (alte Version)");
                    }

//					Version in SharedPreferences eintragen
                    if (!temp_dongle_version.equals(last_dongle_version)) {
                        Logs.d("trage Dongle Version in sharedprefs ein");
                        Prefs.Globals.DongleVersion.set(temp_dongle_version);
                        last_dongle_version = temp_dongle_version;
                    }
                    // Runs on every ready message, after the version has been stored.
                    btManager.dongleInit();

                    //	FIN vom Auto
                } else if (c2 == 0x35) {
                    String fin = finString(ch);
                    Logs.i("Dongle meldet FIN: " + fin);
                    schmierzettel.fin = fin;
                } else if (c2 == 0x36) {
                    // wird ignoriert
                } else if (c2 == 0x37) {
                    Logs.i("Dongle meldet 'Zyklus gestartet'");
                    // Anchors all following value timestamps: each one is refTime plus the
                    // dongle's offset from calcTime.
                    refTime = System.currentTimeMillis();
                } else {

                    Logs.e("_" + c0 + "_" + c1 + "_" + c2 + "_");
                }

                //	ANTWORTEN vom Auto => Dongle
            } else if (c1 == 0x34) {

                // Layout: 3 header chars, 2 data chars at ch[3..4], 4 time chars at ch[5..8];
                // single-byte values leave ch[4] unused.
                if (anz != 9) { //Wert Message IMMER 9 Byte
                    Logs.w("Wert-Message hat nicht 9 Länge sondern " + anz + " : " + c0 + " " + c1 + " " + c2);
                    return;
                }

                //-- Motordaten
                if (c2 == 0x30) { // RPM
                    // Integer division: ch[3]=26, ch[4]=248 gives 6904/4 = 1726.
                    wert = (ch[3] * 256 + ch[4]) / 4;

                    int time = calcTime(ch, 5);
                    Logs.i("RPM: " + (int) wert + " time: " + time);
                    mWerteVerarbeiter.setRawRPM((int) wert, refTime + time);
                } else if (c2 == 0x31) { //KMH
                    int kmh = ch[3];
                    int time = calcTime(ch, 5);
                    Logs.i("Kmh: " + kmh + " time: " + time);
                    mWerteVerarbeiter.setRawKMH(kmh, refTime + time);
                } else if (c2 == 0x32) { //MAF
                    // ch[3]=26, ch[4]=248 gives 6904/100 = 69.04.
                    wert = (ch[3] * 256 + ch[4]) / 100.0;
                    int time = calcTime(ch, 5);
                    Logs.i("MAF: " + wert + " time: " + time);
                    mWerteVerarbeiter.setRawMAF((float) wert, refTime + time);
                } else if (c2 == 0x33) { //O2
                    // ch[3]=160 gives 0.8.
                    wert = ch[3] / 200.0;
                    int time = calcTime(ch, 5);
                    Logs.i("O2: " + wert + " time: " + time);
                    mWerteVerarbeiter.setRawO2((float) wert, refTime + time);
                } else if (c2 == 0x44) { //Lambda 'echt'
                    // Two-byte value over 32768, so 0x80,0x00 gives 1.0.
                    wert = (ch[3] * 256 + ch[4]) / 32768.0;
                    int time = calcTime(ch, 5);
                    Logs.i("Lambda echt: " + wert + " time: " + time);
                    mWerteVerarbeiter.setRawLambda((float) wert, refTime + time);
                } else if (c2 == 0x34) { //Drosselklappe
                    // Scales 0..255 to percent: 255 gives 100.0, 51 gives 20.0.
                    wert = ch[3] * 100.0 / 255.0;
                    int time = calcTime(ch, 5);
                    Logs.i("Throttle: " + wert + " time: " + time);
                    mWerteVerarbeiter.setRawThrottle((float) wert, refTime + time);
                } else if (c2 == 0x35) { //calculatet_load
                    wert = ch[3] * 100.0 / 255.0;
                    int time = calcTime(ch, 5);
                    Logs.i("CLV: " + wert + " time: " + time);
                    mWerteVerarbeiter.setRawCLV((float) wert, refTime + time);
                } else if (c2 == 0x36) { //ALV
                    // Scaled by 100/255 and divided by 100 again before use, so the passed value
                    // is raw/255: 0x01,0xFE (510) gives 2.0.
                    wert = (ch[3] * 256 + ch[4]) * 100.0 / 255.0;
                    int time = calcTime(ch, 5);
                    Logs.i("ALV: " + ((float) wert / 100f) + " time: " + time);
                    mWerteVerarbeiter.setRawALV((float) wert / 100f, refTime + time);
                } else if (c2 == 0x37) { //Kühlmitteltemperatur
                    // Offset of 40: raw 130 gives 90.
                    int rawtemp = ch[3];
                    int time = calcTime(ch, 5);
                    Logs.i("Kühlmittel: " + (rawtemp - 40));
                    mWerteVerarbeiter.setRawCoolTemp(rawtemp - 40, refTime + time);

                } else if (c2 == 0x38) { //Zündwinkel
                    int rawwinkel = ch[3];
                    // Half units with offset 64: raw 140 gives 6.0, raw 0 gives -64.0.
                    wert = rawwinkel / 2f - 64f;
                    int time = calcTime(ch, 5);
                    Logs.i("ZündWinkel: " + wert);
                    mWerteVerarbeiter.setRawZwinkel((float) wert, refTime + time);
                } else if (c2 == 0x39) { //Ansaugluft Temperatur
                    int temp = ch[3];
                    int time = calcTime(ch, 5);
                    Logs.i("EinlassTemp: " + (temp - 40));
                    mWerteVerarbeiter.setRawEinlassTemp(temp - 40, refTime + time);
                } else if (c2 == 0x41) { //Kat Temperatur 1
                    // Integer division before the offset: 0x12,0xC0 (4800) gives 480 - 40 = 440.
                    int temp = (int) ((ch[3] * 256 + ch[4]) / 10) - 40;
                    int time = calcTime(ch, 5);
                    Logs.i("KatTemp: " + (double) temp);
                    mWerteVerarbeiter.setRawKatTemp(temp, refTime + time);

                } else if (c2 == 0x42) { //Umgebungs Luftdruck
                    int druck = ch[3];
                    // raw 101 gives 1010.
                    druck *= 10;
                    int time = calcTime(ch, 5);
                    Logs.i("Luftdruck: " + druck);
                    mWerteVerarbeiter.setRawLuftdruck(druck, refTime + time);

                } else if (c2 == 0x43) { //Spannung
                    // 0x36,0xB0 (14000) gives 14.0.
                    wert = (ch[3] * 256 + ch[4]) / 1000.0;
                    int time = calcTime(ch, 5);
                    Logs.i("Spannung: " + wert);
                    mWerteVerarbeiter.setRawSpannung((float) wert, refTime + time);

                } else if (c2 == 0x45) { //Einspritzdruck TODO pruefen
                    // Equals raw/10, truncated to int when passed on: 1234 gives 123.4, then 123.
                    wert = ((ch[3] * 256 + ch[4]) * 10) / 100.0;
                    int time = calcTime(ch, 5);
                    Logs.i("BenzinDruck: " + wert);
                    mWerteVerarbeiter.setRawBenzDruck((int) wert, refTime + time);

                } else if (c2 == 0x46) { //Kraftstoff Druck
                    // Truncated to int on the call, so raw values below 1266 give 0.
                    wert = (ch[3] * 256 + ch[4]) * 0.079 / 100.0;
                    int time = calcTime(ch, 5);
                    Logs.i("BenzinDruck: " + wert);
                    mWerteVerarbeiter.setRawBenzDruck((int) wert, refTime + time);
                } else {
                    // Logs the raw chars of the unrecognised value ID.
                    Logs.e("_" + ch[0] + "_" + ch[1] + "_" + ch[2] + "_");
                }

                //	Werte von MAP
            } else if (c1 == 0x35) {
                if (c2 == 0x31) { //Leistung und Drehzahl von MAP

                    // Layout: power at ch[3..4], RPM at ch[5..6], time at ch[7..10], which is why
                    // the time offset starts at 7.
                    if (anz != 11) {
                        Logs.e("Leistung von Map falsche Länge");
                        return;
                    }

                    wert = ch[3] * 256 + ch[4];
                    // Same quarter scaling with integer division as the engine RPM message.
                    int rpm = (ch[5] * 256 + ch[6]) / 4;
                    Logs.i("neue Leistung: " + wert + " inkl Drehzahl " + rpm);
                    int time = calcTime(ch, 7);
                    mWerteVerarbeiter.setRawLeistungSpecial((int) wert, rpm, refTime + time);

                } else if (c2 == 0x32) {

                    if (anz != 9) { //Wert Message IMMER 9 Byte
                        Logs.w("(52) Wert-Message hat nicht 9 Länge sondern " + anz + " : " + c0 + " " + c1 + " " + c2);
                        return;
                    }
                    int map = ch[3];
                    int time = calcTime(ch, 5);
                    Logs.i("MAP: " + map + " time " + time);
                    mWerteVerarbeiter.setRawMAP(map, refTime + time);
                }

                // Diesel Drosselklappe und Öltemperatur
            } else if (c1 == 0x36) {
                if (c2 == 0x32) {
                    // Accepts 9 or more chars, unlike the neighbouring checks that demand exactly
                    // 9.
                    if (anz < 9) { //Wert Message IMMER 9 Byte
                        Logs.w("(54) Wert-Message zu kurz: " + anz + " : " + c0 + " " + c1 + " " + c2);
                        return;
                    }
                    double temp = ch[3] * 100.0 / 255.0;
                    // Rescales so 5% reads 0 and 80% reads 100, then clamps to 0..100: raw 51
                    // gives 20%, then (20-5)/0.75 = 20.
                    temp = (temp - 5) / 0.75;
                    temp = Math.max(0, temp);
                    temp = Math.min(temp, 100);
                    int time = calcTime(ch, 5);
                    Logs.i("Throttle(Diesel): " + temp);
                    mWerteVerarbeiter.setRawThrottle((float) temp, refTime + time);
                } else if (c2 == 0x37) {
                    if (anz != 9) { //Wert Message IMMER 9 Byte
                        Logs.e("Oil Temp falsche Länge");
                        return;
                    }
                    int rawoiltemp = ch[3];
                    Logs.i("Öltemp: " + (rawoiltemp - 40));
                    int time = calcTime(ch, 5);
                    mWerteVerarbeiter.setRawOilTemp(rawoiltemp - 40, refTime + time);
                }

                //	MOTOR Status Meldungen
            } else if (c1 == 0x33) {
                // Motor läuft
                if (c2 == 0x31) {
                    Logs.i("Dongle meldet: Motor läuft");
                    btManager.engine(true);
                    // Motor läuft nicht
                } else if (c2 == 0x32) {
                    Logs.i("Dongle meldet: Motor läuft nicht");
                    btManager.engine(false);
                }
                //	unterstützte PIDs und Getriebeart
            } else if (c1 == 0x37) {
                // unterstützte PIDs
                if (c2 == 0x30) {
                    // Needs ch[3..5] as a three-hex-digit ECU ID, ch[6] as the bank selector,
                    // ch[7] equal to '0' and the 32-bit mask in ch[8..11], big-endian.
                    if (anz >= 12 && ch[7] == '0') {
                        int raw = (ch[8] << 24) | (ch[9] << 16) | (ch[10] << 8) | ch[11];

                        // An empty mask returns before touching the Schmierzettel, so an earlier
                        // mask for the same bank stays.
                        if (raw == 0x0) //keine PIDs unterstützt
                            return;

                        // Builds the ID from hex chars with the last char lowest: '1','A','3'
                        // gives 0x1A3.
                        int ecu = 0; //empfangnene ECU ID
                        ecu |= ascii2int(ch[5]);
                        ecu |= ascii2int(ch[4]) << 4;
                        ecu |= ascii2int(ch[3]) << 8;

                        // Formats only while logging is on; the last value pads the binary form of
                        // the mask to 32 digits.
                        if (Logs.isLog)
                            Logs.i(String.format("Dongle meldet PIDs von [%c%c%c] #[%c%c] 0x%08X : %32s",
                                    ch[3], ch[4], ch[5], ch[6], ch[7], raw,
                                    String.format("%32s", Integer.toBinaryString(raw)).replace(" ", "0")
                            ));

                        // Selectors '0', '2' and '4' fill the three PID slots; any other selector
                        // is dropped.
                        switch (ch[6]) {
                            case '0':
                                schmierzettel.pids1 = raw;
                                schmierzettel.pids1_ecu = ecu;
                                break;
                            case '2':
                                schmierzettel.pids2 = raw;
                                schmierzettel.pids2_ecu = ecu;
                                break;
                            case '4':
                                schmierzettel.pids3 = raw;
                                schmierzettel.pids3_ecu = ecu;
                                break;
                        }

                    }
                    // Getriebeart
                } else if (c2 == 0x31) {
                    // Compares with the value 1, not the char '1'; anything else counts as manual.
                    if (ch[3] == 1) {
                        Logs.i("Dongle meldet Automatikgetriebe");
                        schmierzettel.getriebe = 1;
                    } else {
                        Logs.i("Dongle meldet Schaltgetriebe");
                        schmierzettel.getriebe = 0;
                    }
                    // Hands over what was collected since the last connect message, so FIN and
                    // PIDs must arrive before the gearbox message to be included.
                    btManager.onConnectedWith(schmierzettel);
                }

                // Verbindung zum Auto unterbrochen
            } else if (c1 == 0x39 && c2 == 0x39) {
                Logs.w("Dongle brach Verbindung zum Auto ab!");
                btManager.discon99();
            } else if (c1 == 0x4c) {
                // A local builder that shadows the shared sb; the message is logged from its third
                // char on.
                StringBuilder sb = new StringBuilder();
                sb.append("BTLOG:");
                for (int i = 2; i < ch.length; i++) {
                    sb.append(ch[i]);
                }
                Logs.i(sb.toString());
            } else {
                Logs.e("_" + (char) c0 + "_" + (char) c1 + "_" + (char) c2 + "_" + (char) c3 + "_");
            }


            // Bootloader Echo abfangen
        } else if (c0 == 0x7a) {
            errorcount = 0;
            Logs.d("[ Dongle Echo nach Bootloader, ignorieren! ]");


            // CONNECT erfolgreich
        } else if (c0 == 0x43) {
            errorcount = 0;
            // A new Schmierzettel keeps data of a previous connection from carrying over; protocol
            // chars '1'..'8' map to 1..8, any other char leaves the new object's default.
            schmierzettel = new Schmierzettel(); //neuen Schmierzettel anlegen
            switch (c1) {
                case 0x31:
                    schmierzettel.protokol = 1;
                    break;
                case 0x32:
                    schmierzettel.protokol = 2;
                    break;
                case 0x33:
                    schmierzettel.protokol = 3;
                    break;
                case 0x34:
                    schmierzettel.protokol = 4;
                    break;
                case 0x35:
                    schmierzettel.protokol = 5;
                    break;
                case 0x36:
                    schmierzettel.protokol = 6;
                    break;
                case 0x37:
                    schmierzettel.protokol = 7;
                    break;
                case 0x38:
                    schmierzettel.protokol = 8;
                    break;
            }
            Logs.i("Dongle meldet verbunden mit " + Protokoll.toString(schmierzettel.protokol));


            //	Map Daten
        } else if (c0 == 76) {
            // Map messages only log, and only while logging is on; nothing is stored or forwarded.
            errorcount = 0;
            if (c1 == 82) {
                if (Logs.isLog)
                    Logs.i("Map RPM: " + ch[2] + " / " + ch[4] + ch[5] + ch[6] + ch[7]);
            } else if (c1 == 75) {
                if (Logs.isLog)
                    Logs.i("Map  KW: " + ch[3] + " / " + ch[4] + ch[5] + ch[6]);
            } else if (c1 == 67) {
                if (Logs.isLog)
                    Logs.i("Map CLV: " + ch[2] + ch[3] + " / " + ch[4] + " " + ch[5] + " " + ch[6] + " " + ch[7] + " " + ch[8] + " " + ch[9] + " " + ch[10] + " " + ch[11]);
            } else if (c1 == 77) {
                if (Logs.isLog)
                    Logs.i("Max  KW: " + ch[2] + ch[3] + ch[4]);
            }

            //	Unbekannte Messages
        } else {
            // Logs both the char array and its joined text for unknown first chars.
            sb.setLength(0);
            for (char cc : ch) sb.append(cc);
            if (Logs.isLog)
                Logs.e("Error Dongle Message ID -> " + Arrays.toString(ch) + "\n" + sb.toString());
        }
    }

    //------------------------------------------------------------------------------------

    private String finString(char[] ch) {

        String fin = "";
        // Needs 3 header chars plus 17 FIN chars; shorter messages return an empty string after a
        // warning.
        if (ch.length >= 20) {
            byte[] companyPrefix = new byte[17];
            for (int i = 0; i < 17; i++) {
                // Keeps the low byte of each char; the String is then built with the platform
                // default charset.
                companyPrefix[i] = (byte) (ch[i + 3] & 0xFF);
            }
            fin = new String(companyPrefix);
        } else Logs.w("vom Auto/Dongle kam nicht die ganze FIN");

        return fin;
    }
    //------------------------------------------------------------------------------------

    //berechnet die Messages Empfangzeit (dongle) in aktuelle Zeit umgerechnet (systemtime)
    private int calcTime(char[] ch, int idx) {
        // Big-endian 32-bit offset in ms from the four chars starting at idx: 0,0,0x03,0xE8 gives
        // 1000.
        int time = 0;
        time |= (ch[idx + 0] << 24);
        time |= (ch[idx + 1] << 16);
        time |= (ch[idx + 2] << 8);
        time |= (ch[idx + 3]);

        //	Korrektur nur ausserhalb der Toleranz von 10 ms
        if (correction) {
            // Compares the phone's elapsed time since the cycle start with the dongle's value and
            // feeds the difference into the ring buffer.
            long real_time = System.currentTimeMillis() - refTime;
            int differenz = (int) (real_time - time);
            int mittel = korrektion(differenz);
            // Only the part beyond ±10 ms is applied: a result of 25 adds 15, -13 adds -3, 7 adds
            // nothing.
            if (mittel > 10) time += (mittel - 10);
            else if (mittel < -10) time += (mittel + 10);
        }

        return time;
    }

    private int korrektion(int differenz) {
        // Adds the new difference, then casts korr.getMittelwert() to int.
        korr.add(differenz);
        return (int) korr.getMittelwert();
    }

    public void setTimeCorrection(boolean b) {
        // Clears old differences so the new setting starts without stale history.
        korr.reset();
        correction = b;
    }

    public void setConTestReceiver(CDS_IFC.ConTestMsgReceiver r) {
        mConTestMsgReceiver = r;
    }

    //------------------------------------------------------------------------------------

    private static int ascii2int(int zeichen) {
        // Maps '1'..'9' to 1..9 and 'A'..'F' to 10..15; '0', lowercase letters and any other char
        // give 0.
        int wert = 0;
        switch (zeichen) {
            case 0x31:
                wert = 1;
                break;
            case 0x32:
                wert = 2;
                break;
            case 0x33:
                wert = 3;
                break;
            case 0x34:
                wert = 4;
                break;
            case 0x35:
                wert = 5;
                break;
            case 0x36:
                wert = 6;
                break;
            case 0x37:
                wert = 7;
                break;
            case 0x38:
                wert = 8;
                break;
            case 0x39:
                wert = 9;
                break;
            case 0x41:
                wert = 10;
                break;
            case 0x42:
                wert = 11;
                break;
            case 0x43:
                wert = 12;
                break;
            case 0x44:
                wert = 13;
                break;
            case 0x45:
                wert = 14;
                break;
            case 0x46:
                wert = 15;
                break;
        }
        return wert;
    }
}
