/*
 * Builds a configuration packet for the car's engine from database data and sends it through the
 * connection callback. Each record is an ASCII tag, value bytes with the high bit set, and a
 * carriage return. The records are written in a fixed order: current values, pending values, then
 * a correction matrix for non-petrol cars, ending with a PLS record that marks the fuel and MAF
 * case.
 */
package app.dongle;

import android.content.Context;

import app.car.CarObject;
import app.car.PidBuffer;
import connection.ConnectionCallbacks;
import app.vehicle.db.EngineDatabase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Builds the whole packet in the constructor and hands it to callback.write exactly once,
 * unless no engine is set.
 */
public final class PacketEncoder {

	private static final byte[] TERMINATOR = {(byte) 0x0d};
	private static final byte[] TAG_PPK = {'P', 'P', 'K'};
	private static final byte[] TAG_PPR = {'P', 'P', 'R'};
	private static final byte[] TAG_PCL = {'P', 'C', 'L'};
	private static final byte[] TAG_PLS1 = {'P', 'L', 'S', 0x01};
	private static final byte[] TAG_PLS2 = {'P', 'L', 'S', 0x02};
	private static final byte[] TAG_PLS4 = {'P', 'L', 'S', 0x04};
	/**
	 * Collects all records; 150 bytes is only the starting capacity.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream(150);

	public PacketEncoder(final Context context, final ConnectionCallbacks callback, final CarObject car) {

		// Without an engine id nothing is sent at all, not even an empty packet.
		if (car.getMotorId() <= 0) {
			return; // kein Motor hinterlegt
		}
		// lade Datensätze für Motor aus DB in PidBuffer
		final PidBuffer pidBuffer = EngineDatabase.loadEngine(car.getMotorId());

		// The block writers return false and skip their record when an array is too short; those
		// return values are ignored, so the packet can lack that record.
		try {
			// Current-Pids für Kodierung
			writeUnsignedBlock(pidBuffer.getCurrent());
			// Pending-Pids für Kodierung
			writeSignedBlock(pidBuffer.getPending());

			if (!car.isPetrol()) {
				// Korrekturmatrix mitsenden
				writeRows(EngineDatabase.loadCorrectionMatrix(pidBuffer.getMode()));
				out.write(TAG_PLS4);
				out.write(TERMINATOR);
			} else if (car.getPidSupport().findMaf() > 0) {
				// Benzinfahrzeuge mit MAF
				out.write(TAG_PLS1);
				out.write(TERMINATOR);
			} else {
				// Benzinfahrzeuge ohne MAF
				out.write(TAG_PLS2);
				out.write(TERMINATOR);
			}

		} catch (IOException ex) {
		}

		callback.write(out.toByteArray());
	}

	/**
	 * Writes 11 PCL rows only if the matrix has at least 11; a row shorter than 8 is skipped
	 * alone.
	 */
	private boolean writeRows(final int[][] matrix) {
		if (matrix.length < 11) return false;
		try {
			for (int idx = 0; idx < 11; idx++) {
				writeRow(idx, matrix[idx]);
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Offsets a value by 0x80 so that 0..127 become 0x80..0xFF; values above 127 are clamped to
	 * 0xFF, and only the low 8 bits are written. Example: 5 gives 0x85; -100 gives 0x1C.
	 */
	private void writeByte(final int val) {
		if (val > 0x7f) {
			out.write(0xff);
		} else {
			out.write(val + 0x80);
		}
	}

	/**
	 * Record layout: "PCL", the row index byte, 8 value bytes and a terminator.
	 */
	private boolean writeRow(final int rowidx, final int[] row) throws IOException {
		if (row.length < 8) return false;
		out.write(TAG_PCL);
		writeByte(rowidx);
		for (int idx = 0; idx < 8; idx++) {
			writeByte(row[idx]);
		}
		out.write(TERMINATOR);
		return true;
	}

	private boolean writeSignedBlock(final int[] block) throws IOException {
		if (block.length < 15) {
			return false;
		}
		out.write(TAG_PPK);

		for (int idx = 0; idx < 15; idx++) {
			writeSigned(block[idx]);
		}
		out.write(TERMINATOR);
		return true;
	}

	private boolean writeUnsignedBlock(final int[] block) throws IOException {

		if (block.length < 15) {
			return false;
		}
		out.write(TAG_PPR);
		for (int idx = 0; idx < 15; idx++) {
			writeByte(block[idx]);
		}
		out.write(TERMINATOR);
		return true;
	}

	/**
	 * Each value uses two bytes. Small values become a halved value and a remainder byte; beyond
	 * ±200 the bytes are ±100 and the excess. Example: 7 gives 0x83, 0x81; -7 gives -3 (0x7D) and
	 * 1 (0x81); 250 gives 0xE4, 0xB2.
	 */
	private void writeSigned(final int val) {
		if (val == 0) {
			writeByte(0);
			writeByte(0);
		} else if (val == -1) {
			writeByte(0);
			writeByte(1);
		} else if (val == 1) {
			writeByte(0);
			writeByte(2);
		} else if (val < 0) {
			if (val < -200) {
				writeByte(-100);
				writeByte(Math.abs(val + 200));
			} else {
				writeByte(val / 2);
				writeByte(-val % 2);
			}

		} else {
			if (val > 200) {
				writeByte(100);
				writeByte(val - 200);
			} else {
				writeByte(val / 2);
				writeByte(val % 2);
			}
		}
	}
}
