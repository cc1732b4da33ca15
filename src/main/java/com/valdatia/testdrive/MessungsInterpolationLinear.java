/*
 * Returns the time at which speed v is reached, on the straight line through tmpTmpPkt and tmpPkt.
 * When both speeds are equal the slope would be zero, so tmpPkt's timestamp is returned.
 */
package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class MessungsInterpolationLinear implements MessungsInterpolation
{
	@Override
	public long calc(Messung messung, int v)
	{
		// Extra Linear Mode, benutzt tmpTmpPkt und tmpPkt, nicht das aktuelle Paket
		double m, t;
		long newTimestamp = messung.tmpPkt.getTimestamp();
		if (messung.tmpTmpPkt.getKMH() != messung.tmpPkt.getKMH())
		{
			// For (1000, 50) and (1010, 60): m = 1, t = 60 - 1010 = -950, and v = 55 gives 1005.
			m = (messung.tmpPkt.getKMH() - (messung.tmpTmpPkt.getKMH()))
					/ (messung.tmpPkt.getTimestamp() - (messung.tmpTmpPkt.getTimestamp()));
			t = messung.tmpPkt.getKMH() - (messung.tmpPkt.getTimestamp() * m);
			newTimestamp = (long) ((((double) v) - t) / m);
		}
		return newTimestamp;
	}

}
