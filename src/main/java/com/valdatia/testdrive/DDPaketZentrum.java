/*
 * Builds BtWertepaket value packets for the current car object from DDApp.getCDS(). One packet
 * carries a timestamp and engine readings; the other has timestamp 0 and no readings.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.main.system.DDApp;

public class DDPaketZentrum {

	public static BtWertepaket paketErstellen(
			long timestamp,
			float rpm,
			float kmh,
			float maf,
			float lambda,
			float throttle,
			int startstatus) {

		// The lambda reading goes into the packet's o2 field.
		BtWertepaket tempPak = new BtWertepaket.Builder(timestamp, DDApp.getCDS().getCarObj())
										.rpm(rpm)
										.kmh(kmh)
										.maf(maf)
										.o2(lambda)
										.throttle(throttle)
										.build();
		
		return tempPak;
	}

	public static BtWertepaket leeresPaketErstellen(int startstatus) {
		
		BtWertepaket tempPak = new BtWertepaket.Builder(0L, DDApp.getCDS().getCarObj()).build();

		return tempPak;
	}
}
