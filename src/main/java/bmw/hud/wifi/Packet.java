/*
 * Builds the fixed 43-byte display frame. PacketBuilder collects time, distance, progress and flag
 * bits, and build() lays them out at fixed offsets behind the 0x7C 0x02 header, then appends a
 * 16-bit little-endian sum over bytes 2 to 40. Packet only wraps the bytes together with the
 * builder's description text.
 */
package bmw.hud.wifi;

import app.application.BaseApplication;

public final class Packet {
	private final byte[] data;
	private final String text;
	
	Packet(byte[] data, String text) {
		if(data == null) throw new IllegalArgumentException();
		
		this.data = data;
		this.text = text;
	}
	
	public byte[] getData() {
		return data;
	}
	
	public String toString() {
		return text;
	}
	
	public static final class PacketBuilder {
		boolean wifiSym;
		int seconds;
		int milliseconds;
		boolean targetReached;
		int distance;

		float progress;

		/**
		 * The -1 stays when a setter is never called, so build writes 0xFF for unset time bytes
		 * and 0xFF 0xFF for an unset distance.
		 */
		private byte clampedSeconds = -1;
		private byte clampedMilliseconds = -1;
		private byte flags=0;
		short distanceMeters = -1;
		private int progressLow = 0;
		private int progressHigh = 0;
		private byte modeFlags = 0;
		
		/**
		 * wifiSym sets bit 6 (0x40) of the mode byte.
		 */
		public PacketBuilder(boolean wifiSym) {
			if(wifiSym) {
				modeFlags |= (1 << 6);
			} 
			
			this.wifiSym = wifiSym;
		}
		
		/**
		 * Maps progress to one of a set of fixed 32-bit patterns, using the highest threshold it
		 * passes; 0 and anything up to 0.08 give 0. Example: 0.3 passes 0.25 and gives 0x04099000.
		 */
		private int encodeProgressLow(float progress) {
			if (progress == 0f)
				return 0;	
			
			double value = progress;
			if (value > 0.45) {
				return 0x04099428;
			} else if (value > 0.37) {
				return 0x04099420;
			} else if (value > 0.33) {
				return 0x04099400;
			} else if (value > 0.25) {
				return 0x04099000;
			} else if (value > 0.20) {
				return 0x04098000;
			} else if (value > 0.12) {
				return 0x04080000;
			} else if (value > 0.08) {
				return 0x04000000;
			}
			
			return 0x00000000;
		}
		
		/**
		 * Uses the same scheme for the upper range: any nonzero value up to 0.50 gives 0x00000002,
		 * and exactly 1 has a pattern of its own.
		 */
		private int encodeProgressHigh(float progress) {
			if (progress == 0f)
				return 0x0;
			
			double value = progress;
			if (progress == 1f) {
				return 0x1A14C813;
			} else if (value > 0.95) {
				return 0x1A14C812;
			} else if (value > 0.87) {
				return 0x1A14C802;
			} else if (value > 0.83) {
				return 0x1A14C002;
			} else if (value > 0.75) {
				return 0x1A140002;
			} else if (value > 0.70) {
				return 0x1A100002;
			} else if (value > 0.62) {
				return 0x1A000002;
			} else if (value > 0.58) {
				return 0x18000002;
			} else if (value > 0.50) {
				return 0x10000002;
			} 
			
			return 0x00000002;
		}


		/**
		 * Bounds x to the range a to b; for example, setTime(125, 350) stores 99 and 99.
		 */
		private int clamp(int x, int a, int b) {
			return Math.max(Math.min(x, b), a);
		}
		
		public Packet build() {
			byte buffer[] = new byte[43];
			buffer[0] = 0x7c;
			buffer[1] = 0x02; //MSG
			for(int i=2; i<22; ++i) {
				buffer[i] = 0;
			}
			buffer[15] = (byte) 0xFF;
			buffer[16] = (byte) 0xFF;
			buffer[17] = (byte) 0xFF;

			// Each progress word is stored low byte first.
			buffer[22] = (byte)( progressLow & 0xff );
			buffer[23] = (byte)( (progressLow >>> 8) & 0xff);
			buffer[24] = (byte)( (progressLow >>> 16) & 0xff);
			buffer[25] = (byte)( (progressLow >>> 24) & 0xff );
			
			buffer[26] = (byte)( progressHigh & 0xff );
			buffer[27] = (byte)( (progressHigh >>> 8) & 0xff);
			buffer[28] = (byte)( (progressHigh >>> 16) & 0xff);
			buffer[29] = (byte)( (progressHigh >>> 24) & 0xff );
			
			buffer[30] = 0x7f;
			buffer[31] = 0x00;
			
			buffer[32] = flags;
			buffer[33] = modeFlags;
			
			buffer[34] = clampedSeconds;
			buffer[35] = clampedMilliseconds;

			buffer[36] = (byte)(distanceMeters & 0xFF);
			buffer[37] = (byte)(distanceMeters>>>8 & 0xFF); //Distanz

			buffer[38] = (byte) 0xFF;
			buffer[39] = 0x01;
			
			//checksumme
			buffer[40] = 0x00;
			// Example for new PacketBuilder(true).setProgress(0.01f): bytes 2 to 40 sum to 2234
			// (0x08BA), so byte 41 is 0xBA and byte 42 is 0x08.
			int chksum=0;
			for(int i=2; i<41; ++i) {
				chksum+=buffer[i]&0xFF;
			}
			buffer[41] = (byte) (chksum & 0xFF);
			buffer[42] = (byte) ((chksum >>> 8) & 0xFF);		
			
			return new Packet(buffer, toString());
		}
		
		/**
		 * A metric profile sets bit 1 of the mode byte; otherwise the converted value is used and
		 * bit 5 of flags is set. In both cases the value is capped at 9999 before the short cast,
		 * and negative values are not raised.
		 */
		public PacketBuilder setDistance(int meters) {
			this.distance = meters;

			if(BaseApplication.getVehicleProfile().unitSettings.isMetric()) { //Metrisch
				this.distanceMeters = (short) Math.min(meters, 9999);
				modeFlags |= 2;
			} else {
				double distanzMiles = BaseApplication.getVehicleProfile().unitSettings.convertDistance(meters);
				this.distanceMeters = (short) Math.min(distanzMiles, 9999);
				flags |= (1 << 5);
			}
			return this;
		}
		
		public PacketBuilder setProgress(float progress) {
			this.progress = progress;
			this.progressLow = encodeProgressLow(progress);
			this.progressHigh = encodeProgressHigh(progress);
			return this;
		}

		/**
		 * Also sets bit 1 of flags to mark that a time is present.
		 */
		public PacketBuilder setTime(int seconds, int milliseconds) {
			this.clampedSeconds = (byte) clamp(seconds, 0, 99);
			this.clampedMilliseconds = (byte) clamp(milliseconds, 0, 99);
			
			flags |= (1 << 1);
			
			this.seconds = seconds;
			this.milliseconds = milliseconds;
			return this;
		}
		
		/**
		 * Sets bit 0 of flags.
		 */
		public PacketBuilder setTargetReached() {
			flags |= (1 << 0);
			this.targetReached = true;
			return this;
		}
		
		@Override
		public String toString() {
			return "Paket: "+
			 	   "wifisym=" + wifiSym + ", " + 
			 	   "sek=" + seconds + ", " +
			 	   "msek=" + milliseconds + ", " +
			 	   "zielfl=" + targetReached + ", " +
			 	   "distanz=" + distance + 
			 	   ", progress=" + progress + "]";			
		}
	}
}
