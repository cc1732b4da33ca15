package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class MessungsInterpolationLinearQU implements MessungsInterpolation
{
	@Override
	public long calc(Messung messung, int v)
	{
		// Extra Linear Mode, benutzt tmpPkt und tmpTmpPkt
		// wird anhand der Strecke berechnet!
		double m, t;
		messung.tmpTmpPkt.getTimestamp();
		// The slope is distance per millisecond, and its sign depends on tmpTmpPkt being later
		// than tmpPkt.
		m = Calculations.calculateDistance(messung.tmpPkt, messung.tmpTmpPkt, 0.0)
				/ (messung.tmpTmpPkt.getTimestamp() - (messung.tmpPkt.getTimestamp()));
		// The line is anchored at tmpStrecke at tmpTmpPkt's time.
		t = messung.tmpStrecke - (messung.tmpTmpPkt.getTimestamp() * m);
		return (long) ((((double) v) - t) / m);
	}

}
