package com.valdatia.testdrive;

import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class MessungsInterpolationRegression implements MessungsInterpolation
{
	@Override
	public long calc(Messung messung, int v)
	{
		// rechnet die Interpolation mit Hilfe einer linearen Regression.
		double a, b, m, t_quer, v_quer, t1, t2, t3;
		// paket 1 bis paket3 wobei paket1 start und 3 aktuelles paket
		t1 = 0;
		// Times are taken relative to tmpTmpPkt, so t1 is 0 and the other two are offsets from it.
		t2 = messung.tmpPkt.getTimestamp() - messung.tmpTmpPkt.getTimestamp();
		t3 = messung.currentPkt.getTimestamp() - messung.tmpTmpPkt.getTimestamp();
		t_quer = (t1 + t2 + t3) / 3;

		v_quer = (messung.tmpTmpPkt.getKMH() + messung.tmpPkt.getKMH() + messung.currentPkt.getKMH()) / 3.0;

		// a is the least-squares slope of speed over time through the three packets.
		a = ((messung.tmpTmpPkt.getKMH() * t1) + (messung.tmpPkt.getKMH() * t2) + (messung.currentPkt.getKMH() * t3)
				- (v_quer * t1) - (v_quer * t2) - (v_quer * t3))
				/ (Math.pow(t1, 2) + Math.pow(t2, 2) + Math.pow(t3, 2) - (t_quer * t1) - (t_quer * t2) - (t_quer * t3));

		if (a != 0)
		{
			m= a;
			b = -((m * t_quer) - v_quer);
			// (v-b)/m is where the fitted speed reaches v, shifted back to absolute time.
			return (long) (messung.tmpTmpPkt.getTimestamp() + (((double) v - b) / ((double) m)));
		}
		else return messung.tmpTmpPkt.getTimestamp();
	}

}
