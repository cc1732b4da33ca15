/*
 * Immutable 43-byte display frame plus the Builder's description, captured at build time. Builder
 * setters accumulate time, distance, icon bits and progress circle masks. build writes them to
 * fixed offsets and appends a 16-bit sum checksum.
 */
package com.valdatia.commons.hud;

import com.valdatia.commons.main.system.DDApp;

public final class HUDPaket {

	private final byte[]	paket;
	private final String	toString;

	HUDPaket(byte[] paket, String toString) {
        if (paket == null) throw new IllegalArgumentException();

        this.paket = paket;
        this.toString = toString;
    }

	/**
	 * Returns the internal array itself.
	 */
	public byte[] getSendPaket() {
		return paket;
	}

	public static final class Builder {

		static final int		boffset			= 28;
		/**
		 * 0xFF time bytes and 0xFFFF distance stay in the frame unless setTime or setDistanz is
		 * called.
		 */
		private byte timeSeconds 		= (byte) 0xFF;
		private byte timeMillis 		= (byte) 0xFF;
		private byte icon_c				= 0x00;
		short distanceValue				= (short) 0xFFFF;
		private int circle_a			= 0;
		private int circle_b			= 0;
		private byte icon_d				= 0x00;

		/**
		 * Raw setter inputs, kept only for toString.
		 */
		int									sek, msek, distanz;

		float								progress;
		boolean								wifisym, zielfl;

		public Builder(boolean wifisymbol) {
			if (wifisymbol) icon_d |= 0x40;
			this.wifisym = wifisymbol;
		}

		public HUDPaket build() {
			// Bytes 2-21 are zero except 15-17 (0xFF). Circle masks go little-endian at 22-29,
			// byte 31 stays 0 by array default, then come icons at 32-33, time at 34-35, distance
			// at 36-37 and a fixed 0x01FF at 38-39.
			byte[] paket = new byte[43];
			// Start
			paket[0] = 0x7C;
			paket[1] = 0x02;

			// Inhalt
			for (int i = 2; i < 22; i++)
				paket[i] = 0;

			paket[15] = (byte) 0xFF;
			paket[16] = (byte) 0xFF;
			paket[17] = (byte) 0xFF;

			paket[22] = (byte) ((circle_a >> (0)) & 0xFF); // A
			paket[23] = (byte) ((circle_a >> (8)) & 0xFF); // A
			paket[24] = (byte) ((circle_a >> (16)) & 0xFF); // A
			paket[25] = (byte) ((circle_a >> (24)) & 0xFF); // A

			paket[26] = (byte) ((circle_b >> (0)) & 0xFF); // B
			paket[27] = (byte) ((circle_b >> (8)) & 0xFF); // B
			paket[28] = (byte) ((circle_b >> (16)) & 0xFF); // B
			paket[29] = (byte) ((circle_b >> (24)) & 0xFF); // B

			paket[30] = 0x7F;

			paket[32] = icon_c;			// icon/uhr

			paket[33] = icon_d;

			paket[34] = timeSeconds; 		// Sekunden
			paket[35] = timeMillis; 		// 1/100 Sekunden

			paket[36] = (byte) (distanceValue & 0xFF);
			paket[37] = (byte) ((distanceValue >> (8)) & 0xFF);

			paket[38] = (byte) 0xFF; 		//LSB
			paket[39] = (byte) 0x01; 		//MSB

			paket[40] = (byte) 0x00;
			// Unsigned sum of bytes 2 to 40, stored low byte then high byte; a sum of 0x0A3C gives
			// 41 = 0x3C and 42 = 0x0A.
			int cs = 0;
			for (int i = 2; i < 41; i++)
				cs += paket[i] & 0xFF;

			paket[41] = (byte) (cs & 0xFF); // crc 1
			paket[42] = (byte) ((cs >> (8)) & 0xFF); // crc 2

			return new HUDPaket(paket, toString());
		}

		/**
		 * Clamps into [least, most]: range(125, 0, 99) is 99 and range(-3, 0, 99) is 0.
		 */
		private int range(int input, int least, int most) {
			return Math.max(Math.min(input, most), least);
		}

		public Builder setTime(int sekunden, int sekundenteile) {

			// The frame gets the clamped values; sek and msek keep the raw inputs.
			timeSeconds = (byte) range(sekunden, 0, 99);
			timeMillis = (byte) range(sekundenteile, 0, 99);

			//Uhr in mitte
			icon_c = (byte) (icon_c | 0x02);

			this.sek = sekunden;
			this.msek = sekundenteile;

			return this;
		}

		public Builder setZielflagge() {
			icon_c = (byte) (icon_c | 0x01);
			zielfl = true;
			return this;
		}

		/**
		 * Only the upper limit 9999 is applied. The DDApp unit setting picks metres with icon_d
		 * bit 0x02, or yards with icon_c bit 0x20.
		 */
		public Builder setDistanz(int wert) {
			distanz = wert;

			if (DDApp.units().strecke.isMeter()) {
				distanceValue = (short) Math.min(wert, 9999);
				//äußere Km symbol
				icon_d = (byte) (icon_d | 0x02);

			} else {
				//innere mi einheit
				distanceValue = (short) Math.min(DDApp.units().strecke.mToYds(wert),9999);
				icon_c = (byte) (icon_c | 0x20);
			}

			return this;
		}

		public Builder setProgress(float pc) {
			progress = pc;

			circle_a = getCircleA(pc);
			circle_b = getCircleB(pc);

			return this;
		}

		/**
		 * Returns void, so it cannot be chained like the other setters.
		 */
		public void setWarndreieck() {
			icon_d = (byte) (icon_d | 0x08);
		}

		/**
		 * Each threshold nests inside the previous one, so a larger pc keeps every bit of a
		 * smaller one. pc 0.3 gives 0x04099000; a nonzero pc up to 0.08 gives 0.
		 */
		private int getCircleA(float pc) {
			int pco = 0;

			if (pc == 0) pco = 0x00000000;
			else {

				pco |= 0x00000000; // weg

				pco |= 0x00000000; // weg

				if (pc > 0.08) {
					pco |= 0x04000000;
					if (pc > 0.12) {
						pco |= 0x00080000;
						if (pc > 0.20) {
							pco |= 0x00008000;
							pco |= 0x00010000;
							if (pc > 0.25) {
								pco |= 0x00001000;
								if (pc > 0.33) {
									pco |= 0x00000400;
									if (pc > 0.37) {
										pco |= 0x00000020;
										if (pc > 0.45) {
											pco |= 0x00000008;
										}
									}
								}
							}
						}
					}

				}
			}

			return pco;
		}

		/**
		 * Any nonzero pc sets 0x02; bit 0x01 needs pc exactly 1. pc 0.6 gives 0x18000002.
		 */
		private int getCircleB(float pc) {
			int pco = 0000000000;

			if (pc == 0) pco = 0x00000000;
			else {
				pco |= 0x00000002;
				if (pc > 0.5) {
					pco |= 0x10000000;
					if (pc > 0.58) {
						pco |= 0x08000000;
						if (pc > 0.62) {
							pco |= 0x02000000;
							if (pc > 0.7) {
								pco |= 0x00100000;
								if (pc > 0.75) {
									pco |= 0x00040000;
									if (pc > 0.83) {
										pco |= 0x00008000;
										pco |= 0x00004000;
										if (pc > 0.87) {
											pco |= 0x00000800;
											if (pc > 0.95) {
												pco |= 0x00000010;
												if (pc == 1) {
													pco |= 0x00000001;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

			return pco;
		}

		@Override
		public String toString() {
			return
			"Paket: "
			+ "wifisym=" + wifisym
			+ ", sek=" + sek
			+ ", msek=" + msek
			+ ", zielfl=" + zielfl
			+ ", distanz=" + distanz
			+ ", progress=" + progress
			+ "]";
		}

	}

	@Override
	public String toString() {
		return toString;
	}

}
