/*
 * Same thresholds as MessungsVerhaltenBE. Step one holds below borderFirst + 2 and step two while
 * speed rises. Step three holds within [borderFirst, borderLast) and step four at or past
 * borderLast. For example, borders 0 and 100 accept 1.9 for step one.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

public class MessungsVerhaltenCH implements MessungsVerhalten
{

	// RANGE diverse
	private final int captureRange;

	public MessungsVerhaltenCH()
	{
		captureRange = 2;
	}

	@Override
	public boolean checkStepOne(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return (Container.getInstance().getBorderFirst() + captureRange) > pkt.getKMH();
	}

	// true wenn pkt.kmh steigt
	@Override
	public boolean checkStepTwo(BtWertepaket pkt, BtWertepaket tmpPkt)
	{

		return pkt.getKMH() - (tmpPkt.getKMH()) > 0;
	}

	@Override
	public boolean checkStepThree(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		return pkt.getKMH() < Container.getInstance().getBorderLast()
				&& pkt.getKMH() >= Container.getInstance().getBorderFirst();
	}

	@Override
	public boolean checkStepFour(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		return pkt.getKMH() >= Container.getInstance().getBorderLast();
	}

}
