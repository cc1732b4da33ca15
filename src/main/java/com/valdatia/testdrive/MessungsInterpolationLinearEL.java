/*
 * Computes the same line as MessungsInterpolationLinearBR, through tmpTmpTmpPkt and tmpTmpPkt, and
 * solves it for the time of speed v. Equal speeds return tmpTmpPkt's timestamp.
 */
package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class MessungsInterpolationLinearEL implements MessungsInterpolation
{

	//-------------------------------------------------------
	//   Extra Linear Mode
	//-------------------------------------------------------
	@Override
	public long calc(Messung messung, int v)
	{
		double m, t;
		long newTimestamp = messung.tmpTmpPkt.getTimestamp();
		if (messung.tmpTmpTmpPkt.getKMH() != messung.tmpTmpPkt.getKMH())
		{
			// For (1000, 40) and (1010, 50): m = 1, t = -960, and v = 45 gives 1005.
			m = (messung.tmpTmpPkt.getKMH() - (messung.tmpTmpTmpPkt.getKMH()))
					/ (messung.tmpTmpPkt.getTimestamp() - (messung.tmpTmpTmpPkt.getTimestamp()));
			t = messung.tmpTmpPkt.getKMH() - (messung.tmpTmpPkt.getTimestamp() * m);
			newTimestamp = (long) ((((double) v) - t) / m);

		}
		return newTimestamp;
	}

}
