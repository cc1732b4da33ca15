/*
 * Solves for the time at which speed v is reached on the line through tmpTmpTmpPkt and tmpTmpPkt,
 * one packet older than MessungsInterpolationLinear. A falling speed gives a negative slope, and
 * the formula still holds.
 */
package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class MessungsInterpolationLinearBR implements MessungsInterpolation
{
	//-------------------------------------------------------
	//   LINEAR Extra Linear Mode
	//-------------------------------------------------------
	@Override
	public long calc(Messung messung, int v)
	{
		double m, t;
		// Returned unchanged when the two speeds are equal, since the slope would be zero.
		long newTimestamp = messung.tmpTmpPkt.getTimestamp();
		// BREMSbereich
		if (messung.tmpTmpTmpPkt.getKMH() != messung.tmpTmpPkt.getKMH())
		{
			// For (2000, 80) and (2010, 70): m = -1, t = 70 + 2010 = 2080, and v = 75 gives 2005.
			m = (messung.tmpTmpPkt.getKMH() - (messung.tmpTmpTmpPkt.getKMH()))
					/ (messung.tmpTmpPkt.getTimestamp() - (messung.tmpTmpTmpPkt.getTimestamp()));
			t = ((messung.tmpTmpPkt.getKMH()) - (messung.tmpTmpPkt.getTimestamp() * m));
			newTimestamp = (long) ((((double) v) - t) / m);
		}
		return newTimestamp;
	}

}
