/*
 * Speed phases for an upward run started from a rolling speed. Step one needs a rising speed
 * within (borderFirst - 7, borderFirst]. Step two needs speed rising above borderFirst. Step three
 * holds within [borderFirst - 7, borderLast), and step four at or past borderLast. With
 * borderFirst 60, a rising 54 passes step one, while 53 does not.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

public class MessungsVerhaltenEL implements MessungsVerhalten
{

	// RANGE diverse
	private final int captureRange;

	public MessungsVerhaltenEL()
	{
		captureRange = 7;
	}

	//Enthaelt den captureRange zugewieseb...
	@Override
	public boolean checkStepOne(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		// All three conditions must hold. Equal consecutive speeds fail the rising test.
		return (Container.getInstance().getBorderFirst() - captureRange) < pkt.getKMH()
				&& Container.getInstance().getBorderFirst() >= pkt.getKMH()
				&& (pkt.getKMH() - (tmpPkt.getKMH())) > 0;

	}

	@Override
	public boolean checkStepTwo(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return (pkt.getKMH() - (tmpPkt.getKMH())) > 0
				&& pkt.getKMH() > Container.getInstance().getBorderFirst();
	}

	//Enthaelt den captureRange zugewiesen etc pp...

	@Override
	public boolean checkStepThree(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{

		return pkt.getKMH() >= Container.getInstance().getBorderFirst() - captureRange
				&& pkt.getKMH() < Container.getInstance().getBorderLast();
	}

	@Override
	public boolean checkStepFour(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		return pkt.getKMH() >= Container.getInstance().getBorderLast();
	}
}
