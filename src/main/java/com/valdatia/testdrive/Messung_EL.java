/*
 * Specializes Messung with three popup texts and two packets for the start and end of a run. The
 * popup is chosen from the current speed against borderFirst, or against the previous packet's
 * speed. saveStartBtPaket and saveEndBtPaket take their times from the injected start and end
 * interpolations. Each falls back to a time inside the packet window when the interpolated time
 * lands outside it.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class Messung_EL extends Messung
{

	public Messung_EL(MessungsInterpolation startInterpolation, MessungsInterpolation endInterpolation,
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete)
	{
		super(startInterpolation, endInterpolation, messungsverhalten, btPakete);
		ResID_1 = R.string.tx_messung_popup5;
		ResID_2 = R.string.tx_messung_popup2;
		ResID_3 = R.string.tx_messung_popup6;
	}

	@Override
	public void informUserAboutStepOne()
	{
		// Speeds below borderFirst show ResID_1; at or above it, ResID_3.
		if (currentPkt.getKMH() < status.getBorderFirst()) status.getUI().setPopUpText(ResID_1);
		else status.getUI().setPopUpText(ResID_3);
	}

	@Override
	public void informUserAboutStepTwo()
	{
		// ResID_2 appears only when speed fell from tmpPkt to currentPkt; otherwise the popup is
		// left unchanged.
		if (currentPkt.getKMH() < (tmpPkt.getKMH())) status.getUI().setPopUpText(ResID_2);
	}

	@Override
	public void saveStartBtPaket()
	{
		long t_null = startInterpolation.calc(this, status.getBorderFirst());
		// A time outside (tmpTmpTmpPkt, tmpTmpPkt] falls back to tmpTmpTmpPkt's timestamp. For
		// example, with 1000 and 1200, an interpolated 1250 becomes 1000.
		if (t_null <= tmpTmpTmpPkt.getTimestamp() || t_null > tmpTmpPkt.getTimestamp()) t_null = tmpTmpTmpPkt
				.getTimestamp();
		// The speed field is set to exactly borderFirst rather than a measured speed.
		BtWertepaket startPkt = DDPaketZentrum.paketErstellen(t_null, tmpTmpTmpPkt.getRPM(), status.getBorderFirst(),
				tmpTmpTmpPkt.getMAF(), -1000.0f, tmpTmpTmpPkt.getTHROTTLE(), 13);
		Container.getInstance().setLiveStartPackage(startPkt);
		// The start packet is added with index 0, unlike the end packet, which uses the
		// one-argument add.
		btPakete.addBtWertepaket(startPkt, 0);
	}

	@Override
	public void saveEndBtPaket()
	{
		DDPaketZentrum.leeresPaketErstellen(9);
		long t_null = endInterpolation.calc(this, status.getBorderLast());
		// Outside this window the end time becomes the midpoint of the two timestamps, e.g. 1000
		// and 1200 give 1200 - round(100) = 1100.
		if (t_null <= tmpTmpPkt.getTimestamp() || t_null > tmpPkt.getTimestamp())
		{
			long diff = tmpPkt.getTimestamp() - tmpTmpPkt.getTimestamp();
			long diff2 = Math.round(diff * 0.5);
			t_null = tmpPkt.getTimestamp() - diff2;
		}
		// As in the start packet, the speed field is the border value borderLast, not tmpPkt's
		// measured speed.
		BtWertepaket stopPkt = DDPaketZentrum.paketErstellen(t_null, tmpPkt.getRPM(), status.getBorderLast(), tmpPkt
				.getMAF(), -1000.0f, tmpPkt.getTHROTTLE(), 14);
		btPakete.addBtWertepaket(stopPkt);
		status.setLiveEndPackage(stopPkt);
	}

}
