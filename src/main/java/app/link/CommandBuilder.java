/*
 * Turns lists of numeric request codes into one dongle frame, plus two bit masks that tell the
 * SensorDataDispatcher which values the reply will contain. buildRequest resets the per-request
 * flags and stores the vehicle. It then encodes the primary and the secondary list into one shared
 * byte list, configures the dispatcher with both masks, and frames the bytes between 'a','1','7'
 * and a closing 13. Each add method looks up an index in the vehicle's PID support, appends index
 * plus 13, and reports whether the value is supported. The flags span both lists, so a value asked
 * for in both is sent once.
 */
package app.link;

import app.car.CarObject;

import java.util.ArrayList;

public class CommandBuilder {
    /**
     * Vehicle of the current request, set by buildRequest before encoding. Every add method reads
     * its PID support, so none may run before it is set.
     */
    private CarObject ecuData;

    /**
     * Once-per-request flags, reset at the start of buildRequest. An add method appends only while
     * its flag is false, so a value requested twice in one frame is sent once.
     */
    boolean kSent = false;
    boolean nSent = false;
    boolean cSpare = false;
    boolean gSent = false;
    boolean jSent = false;
    boolean bSent = false;
    boolean hSent = false;
    boolean sSent = false;
    boolean eSent = false;
    boolean fSent = false;
    boolean iSent = false;
    boolean rSent = false;
    boolean dSent = false;

    boolean hSentAlt = false;

    boolean cSent = false;
    boolean mSent = false;
    boolean oSent = false;
    boolean pSent = false;
    boolean qSent = false;

    /**
     * Appends codes for each entry of opcodes in order and ORs in a bit for each supported value:
     * 1 N, 2 G, 4 J, 8 B, 32 H, 64 M, 128 O or P, 512 E, 1024 K, and 256 only via case 12. Unknown
     * entries are skipped. Cases 5, 7, 8, 9, 10, 15, 16 and 18 append without touching the mask.
     * Example: {1, 3} with both values supported appends two bytes and returns 3.
     */
    private int encodeOpcodes(
            final int[] opcodes,
            final ArrayList<Byte> buffer,
            final TrackData statusTarget,
            final CarObject carData) {
        int resultMask = 0;

        for (int idx = 0; idx < opcodes.length; idx++) {
            switch (opcodes[idx]) {
                // Petrol vehicles ask for H, falling back to M if H is unsupported; other vehicles
                // ask for B. The break after a successful add skips the fallback.
                case 0:
                    if (carData.isPetrol()) {
                        if (addHCode(buffer)) {
                            resultMask |= 32;
                            break;
                        }
                        if (addMCode(buffer)) {
                            resultMask |= 64;
                            break;
                        }
                        break;
                    }
                    if (addBCode(buffer)) {
                        resultMask |= 8;
                    }
                    break;

                case 1:
                    if (addNCode(buffer)) {
                        resultMask |= 1;
                    }
                    break;

                case 2:
                    // Petrol asks for O only. Otherwise P is tried first and B only when P is
                    // unsupported, giving bit 128 for O or P and 8 for B.
                    if (carData.isPetrol()) {
                        if (addOCode(buffer)) {
                            resultMask |= 128;
                        }
                    } else if (addPCode(buffer)) {
                        resultMask |= 128;
                    } else if (addBCode(buffer)) {
                        resultMask |= 8;
                    }
                    break;

                case 3:
                    if (addGCode(buffer)) {
                        resultMask |= 2;
                    }
                    break;

                case 4:
                    if (addJCode(buffer)) {
                        resultMask |= 4;
                    }
                    break;

                case 5:
                    addSCode(buffer);
                    break;

                case 6:
                    if (addECode(buffer)) {
                        resultMask |= 512;
                    }
                    break;

                case 7:
                    addFCode(buffer);
                    break;

                case 8:
                    addICode(buffer);
                    break;

                case 9:
                    addRCode(buffer);
                    break;

                case 10:
                    addDCode(buffer);
                    break;

                // Combines groups: G first, then J or, if J is unsupported, K, E and N together,
                // then the same petrol or other choice as case 0.
                case 11:
                    if (addGCode(buffer)) {
                        resultMask |= 2;
                    }
                    if (addJCode(buffer)) {
                        resultMask |= 4;
                    } else {
                        if (addKCode(buffer)) {
                            resultMask |= 1024;
                        }
                        if (addECode(buffer)) {
                            resultMask |= 512;
                        }
                        if (addNCode(buffer)) {
                            resultMask |= 1;
                        }
                    }
                    if (carData.isPetrol()) {
                        if (addHCode(buffer)) {
                            resultMask |= 32;
                            break;
                        }
                        if (addMCode(buffer)) {
                            resultMask |= 64;
                            break;
                        }
                        break;
                    }
                    if (addBCode(buffer)) {
                        resultMask |= 8;
                    }
                    break;

                // Only for the PRO variant. Petrol needs N, then J or else B; if neither is
                // supported, the case ends after N. O then adds 128, H or M adds 32 or 64, and 256
                // is set. Example: petrol with N, J, O and H supported gives 1|4|128|32|256 = 421.
                // Non-petrol with N and B gives 265.
                case 12:
                    if (carData.getVariant() == CarObject.Variant.PRO) {
                        if (carData.isPetrol()) {
                            if (addNCode(buffer)) {
                                resultMask |= 1;
                                if (addJCode(buffer)) {
                                    resultMask |= 5;
                                } else if (addBCode(buffer)) {
                                    resultMask |= 9;
                                } else {
                                    break;
                                }
                                if (addOCode(buffer)) {
                                    resultMask |= 128;
                                    if (addHCode(buffer)) {
                                        resultMask |= 160;
                                    } else if (addMCode(buffer)) {
                                        resultMask |= 192;
                                    }
                                    resultMask |= 256;
                                    break;
                                }
                            }
                        } else if (addNCode(buffer)) {
                            resultMask |= 1;
                            if (addBCode(buffer)) {
                                resultMask |= 9;
                                resultMask |= 256;
                            }
                        }
                    }
                    break;

                case 13:
                    if (addHCode(buffer)) {
                        resultMask |= 32;
                    }
                    break;

                case 14:
                    if (addBCode(buffer)) {
                        resultMask |= 8;
                    }
                    break;

                case 15:
                    addCCode(buffer);
                    break;

                case 16:
                    addLCode(buffer);
                    break;

                case 17:
                    if (addKCode(buffer)) {
                        resultMask |= 1024;
                    }
                    break;

                case 18:
                    addQCode(buffer);
                    break;
            }
        }

        // A non-null status target is cancelled and the call reports -1 after the bytes are
        // already appended; buildRequest then returns null.
        if (statusTarget != null) {
            statusTarget.cancel();
            return -1;
        }
        return resultMask;
    }

    /**
     * Returns false without appending when the vehicle lacks the value (index -1). True means
     * supported, whether or not this call appended. Example: index 2 appends byte 15. The add
     * methods below follow the same pattern.
     */
    private boolean addDCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findPressure() == -1) {
            return false;
        }
        if (!dSent) {
            s.add((byte) (ecuData.getPidSupport().findPressure() + 13));
            dSent = true;
        }
        return true;
    }

    private boolean addBCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findCalcLoad() == -1) {
            return false;
        }
        if (!bSent) {
            s.add((byte) (ecuData.getPidSupport().findCalcLoad() + 13));
            bSent = true;
        }
        return true;
    }

    private boolean addCCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findCoolant() == -1) {
            return false;
        }
        if (!oSent) {
            s.add((byte) (ecuData.getPidSupport().findCoolant() + 13));
            oSent = true;
        }
        return true;
    }

    private boolean addECode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findIntakeTemp() == -1) {
            return false;
        }
        if (!eSent) {
            s.add((byte) (ecuData.getPidSupport().findIntakeTemp() + 13));
            eSent = true;
        }
        return true;
    }

    private boolean addFCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findCatTemp() == -1) {
            return false;
        }
        if (!fSent) {
            s.add((byte) (ecuData.getPidSupport().findCatTemp() + 13));
            fSent = true;
        }
        return true;
    }

    private boolean addGCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findSpeed() == -1) {
            return false;
        }
        if (!gSent) {
            s.add((byte) (ecuData.getPidSupport().findSpeed() + 13));
            gSent = true;
        }
        return true;
    }

    private boolean addHCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findO2Sensor() == -1) {
            return false;
        }
        if (!hSentAlt) {
            s.add((byte) (ecuData.getPidSupport().findO2Sensor() + 13));
            hSentAlt = true;
        }
        return true;
    }

    private boolean addICode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findBaro() == -1) {
            return false;
        }
        if (!iSent) {
            s.add((byte) (ecuData.getPidSupport().findBaro() + 13));
            iSent = true;
        }
        return true;
    }

    private boolean addJCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findMaf() == -1) {
            return false;
        }
        if (!jSent) {
            s.add((byte) (ecuData.getPidSupport().findMaf() + 13));
            jSent = true;
        }
        return true;
    }

    private boolean addKCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findManifoldPressure() == -1) {
            return false;
        }
        if (!kSent) {
            s.add((byte) (ecuData.getPidSupport().findManifoldPressure() + 13));
            kSent = true;
        }
        return true;
    }

    private boolean addMCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findO2Voltage() == -1) {
            return false;
        }
        if (!mSent) {
            s.add((byte) (ecuData.getPidSupport().findO2Voltage() + 13));
            mSent = true;
        }
        return true;
    }

    private boolean addLCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findOilTemp() == -1) {
            return false;
        }
        if (!pSent) {
            s.add((byte) (ecuData.getPidSupport().findOilTemp() + 13));
            pSent = true;
        }
        return true;
    }

	private boolean addNCode(ArrayList<Byte> s) {
		if (ecuData.getPidSupport().findRpm() == -1)
			return false;
		else if (!nSent) {
			s.add((byte) (ecuData.getPidSupport().findRpm() + 13));
			nSent = true;
		}
		return true;
	}

    private boolean addRCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findModuleVoltage() == -1) {
            return false;
        }
        if (!rSent) {
            s.add((byte) (ecuData.getPidSupport().findModuleVoltage() + 13));
            rSent = true;
        }
        return true;
    }

    private boolean addOCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findThrottle() == -1) {
            return false;
        }
        if (!cSent) {
            s.add((byte) (ecuData.getPidSupport().findThrottle() + 13));
            cSent = true;
        }
        return true;
    }

    /**
     * Shares cSent with addOCode, so in one request only the first of the two appends; both still
     * return true when supported.
     */
    private boolean addPCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findExhaustPressure() == -1) {
            return false;
        }
        if (!cSent) {
            s.add((byte) (ecuData.getPidSupport().findExhaustPressure() + 13));
            cSent = true;
        }
        return true;
    }

    private boolean addQCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findFuelRate() == -1) {
            return false;
        }
        if (!qSent) {
            s.add((byte) (ecuData.getPidSupport().findFuelRate() + 13));
            qSent = true;
        }
        return true;
    }

    private boolean addSCode(ArrayList<Byte> s) {
        if (ecuData.getPidSupport().findO2Voltage2() == -1) {
            return false;
        }
        if (!sSent) {
            s.add((byte) (ecuData.getPidSupport().findO2Voltage2() + 13));
            sSent = true;
        }
        return true;
    }

	/**
	 * Resets every flag and stores data before encoding, because the add methods read both.
	 * Returns null when the primary encoding reports -1, and the dispatcher is then not
	 * configured. Example: primary {1} and secondary {3}, with RPM index 0 and speed index 4, give
	 * masks 1 and 2 and the frame 'a','1','7',13,17,13.
	 */
	public byte[] buildRequest(final int[] mainEcus, final int[] secondaryEcus, final SensorDataDispatcher handler, final TrackData statusTarget, final CarObject data) {

		kSent = false;
		nSent = false;
		cSpare = false;
		gSent = false;
		jSent = false;
		bSent = false;
		hSent = false;
		sSent = false;
		eSent = false;
		fSent = false;
		iSent = false;
		rSent = false;
        dSent = false;

        hSentAlt = false;

        cSent = false;
        mSent = false;
        oSent = false;
        pSent = false;
        qSent = false;

        ecuData = data;

        ArrayList<Byte> codesToSend = new ArrayList<>();

		//Codemaske um zurueckzumelden, welcher Opcode dabei ist
		int codemask = 0;

        if (mainEcus != null) {
            codemask = encodeOpcodes(mainEcus, codesToSend, statusTarget, data);
            if (codemask == -1) {
                return null;
            }
        }

		// secondary noch anhaengen. Statustarget null!
		int codemask2 = 0;
        // Encoded without a status target, so the secondary list cannot abort the request.
        if (secondaryEcus != null) {
            codemask2 = encodeOpcodes(secondaryEcus, codesToSend, null, data);
		}

		// Runs before framing even if nothing was appended; an empty request still yields the
		// 4-byte frame 'a','1','7',13.
		handler.configure(codemask, codemask2, data);

		int codeLaenge = codesToSend.size();
		byte[] out;

		// Code 12 wird nicht mitgesendet
		for (int i = 0; i < codeLaenge; i++) {
            if (codesToSend.get(i) == 12) {
                codesToSend.remove(i);
                codeLaenge--;
                i--;
            }
        }

		codeLaenge = codesToSend.size();

		// Three header bytes plus one closing byte, so n codes give a frame of n + 4 bytes.
		out = new byte[codeLaenge + 4];

		out[0] = 'a'; // fixe Werte
		out[1] = '1';
		out[2] = '7';

		// nun alles, was noch nicht gesendet wurde
		for (int i = 3; i < codeLaenge + 3; i++) {
            out[i] = codesToSend.get(i - 3);
        }

        // 13 is the ASCII carriage return, the same terminator as the fixed frames in
        // BluetoothConnection.
        out[codeLaenge + 3] = (byte) 13; // letztes Byte

        return out;
    }
}
