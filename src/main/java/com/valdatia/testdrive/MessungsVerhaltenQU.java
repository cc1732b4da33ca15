/*
 * Steps one and two test speed as in MessungsVerhaltenBE. Steps three and four instead compare the
 * value of Calculations.calculateDistance against borderLast. That value is computed from the two
 * packets and btPakete.getAbsStrecke(), so borderLast acts as a distance here.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

public class MessungsVerhaltenQU implements MessungsVerhalten
{

	// RANGE diverse
	private final int captureRange;

	public MessungsVerhaltenQU()
	{
		captureRange = 2;
	}

	// captureRange zugewiesen
	@Override
	public boolean checkStepOne(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return (Container.getInstance().getBorderFirst() + captureRange) > pkt.getKMH();
	}

	@Override
	public boolean checkStepTwo(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return pkt.getKMH() - (tmpPkt.getKMH()) > 0.0f;
	}

	@Override
	public boolean checkStepThree(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		double absStrecke = Calculations.calculateDistance(tmpPkt, pkt, btPakete.getAbsStrecke());
		return absStrecke < Container.getInstance().getBorderLast();
	}

	@Override
	public boolean checkStepFour(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		double absStrecke = Calculations.calculateDistance(tmpPkt, pkt, btPakete.getAbsStrecke());
		// This is the exact complement of step three for the same inputs, so one of the two always
		// holds.
		return absStrecke >= Container.getInstance().getBorderLast();
	}

}
