/*
 * Builds one command buffer from the engine's power map stored in the database and sends it to the
 * dongle in a single Bluetooth send from the constructor. The order of commands is: PPR with 15
 * rpm values, then PPK with 15 kW values, each split into two bytes. For non-gasoline engines, 11
 * PCL rows from the CLV map follow, then mode PLS 4. For gasoline engines, mode PLS 1 follows if a
 * MAF PID exists, otherwise PLS 2. Each command ends with a carriage return, and values are
 * encoded as single bytes offset by 128. Nothing is sent when the motor ID is not positive.
 */
package com.valdatia.cardataservice.donglecom;

import android.content.Context;

import com.valdatia.bt.BTConnectionManagerBase;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.CarObject.Lmap;
import com.valdatia.commons.database.DBHelp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PowerMap {

	private static final byte[] cr = new byte[] { '\r' };
	private static final byte[] peak_kw = new byte[] { 'P', 'P', 'K' };
	private static final byte[] peak_rpm = new byte[] { 'P', 'P', 'R' };
	private static final byte[] clv_map = new byte[] { 'P', 'C', 'L' };
	private static final byte[] powermap_maf = new byte[] { 'P', 'L', 'S', 1 };
	private static final byte[] powermap_clv = new byte[] { 'P', 'L', 'S', 2 };
	private static final byte[] powermap_diesel = new byte[] { 'P', 'L', 'S', 4 };

	/**
	 * Collects every command before the one send; 150 is only the starting capacity.
	 */
	private final ByteArrayOutputStream baos;

	public PowerMap(Context con, BTConnectionManagerBase btc, CarObject cob) {
		baos = new ByteArrayOutputStream(150);

		if (cob.getMotorID() > 0) {
			Lmap l = DBHelp.getLeistungsMap(cob.getMotorID());
			try {
				send_rpms(l.getdArray());
				send_kws(l.getpArray());
				if (!cob.isBenzin()) {
					program(DBHelp.getCLVMap(l.getCID()));
					baos.write(powermap_diesel);
					baos.write(cr);
				} else {
					if (cob.getPIDs().getPid_maf() > 0) {
						baos.write(powermap_maf);
						baos.write(cr);
					} else {
						baos.write(powermap_clv);
						baos.write(cr);
					}
				}
			} catch (IOException e) {
			}
			// Runs even after an IOException, sending whatever was written up to that point. A
			// table that was too short is simply missing from the buffer.
			btc.send(baos.toByteArray());
		}
	}

	/**
	 * put clv map to dongle
	 */
	private boolean program(int[][] clv) {
		// Needs at least 11 rows; extra rows are ignored. A row with fewer than 8 values is
		// skipped silently, because the result of send_clv is not checked.
		if (clv.length < 11)
			return false;
		try {
			for (int i = 0; i < 11; i++) {
				send_clv(i, clv[i]);
			}
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	private boolean send_clv(int zeile, int[] data) throws IOException {
		if (data.length < 8)
			return false;

		baos.write(clv_map);
		send(zeile);
		for (int i = 0; i < 8; i++) {
			send(data[i]);
		}
		baos.write(cr);
		return true;
	}

	private boolean send_rpms(int[] rpms) throws IOException {
		if (rpms.length < 15)
			return false;
		baos.write(peak_rpm);
		for (int i = 0; i < 15; i++) {
			send(rpms[i]);
		}
		baos.write(cr);
		return true;
	}

	private boolean send_kws(int[] kws) throws IOException {
		if (kws.length < 15)
			return false;
		baos.write(peak_kw);
		for (int i = 0; i < 15; i++) {
			split_wert(kws[i]);
		}
		baos.write(cr);
		return true;
	}

	/**
	 * Encodes a value as the byte 128+i. For example, 0 becomes 0x80, 50 becomes 0xB2 and -100
	 * becomes 0x1C; anything above 127 is clamped to 0xFF.
	 */
	private void send(int i) throws IOException {
		if (i > 127)
			baos.write((byte) 0xFF);
		else
			baos.write((byte) (128 + i));
	}

	/**
	 * Each kW value becomes two encoded bytes, a half or an offset plus a remainder. Traces: 150 →
	 * (75,0), 151 → (75,1), 250 → (100,50), -7 → (-3,1), -250 → (-100,50). By the general rule, 1
	 * and -1 would both give (0,1), so 1 is sent as (0,2). Values above 327 clamp the second byte
	 * to 0xFF.
	 */
	private void split_wert(int wert) throws IOException {
		if (wert == 0) {
			send(0);
			send(0);
		} else if (wert == -1) {
			send(0);
			send(1);
		} else if (wert == 1) {
			send(0);
			send(2);
		} else if (wert < 0) {
			if (wert < -200) {
				send(-100);
				send(Math.abs(wert + 200));
			} else {
				send(wert / 2);
				send(-wert % 2);
			}
		} else {
			if (wert > 200) {
				send(100);
				send(wert - 200);
			} else {
				send(wert / 2);
				send(wert % 2);
			}
		}
	}

}
