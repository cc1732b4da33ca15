/*
 * Speed phases for a braking run, where borderFirst is the higher speed. Step one holds within
 * [borderFirst, borderFirst + 30). Step two needs speed falling below borderFirst. Step three
 * holds within (borderLast + 5, borderFirst], and step four at or below borderLast + 5. With
 * borders 100 and 0, step one holds from 100 up to just under 130, and step four from 5 down.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

public class MessungsVerhaltenBR implements MessungsVerhalten
{

	// RANGE diverse
	private final int captureRange3;
	private final int captureRange4;

	public MessungsVerhaltenBR()
	{
		captureRange3 = 30;
		captureRange4 = 5;
	}

	// Enthaelt den captureRange zugewieseb...
	@Override
	public boolean checkStepOne(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return (Container.getInstance().getBorderFirst() + captureRange3) > pkt.getKMH()
				&& Container.getInstance().getBorderFirst() <= pkt.getKMH();

	}

	@Override
	public boolean checkStepTwo(BtWertepaket pkt, BtWertepaket tmpPkt)
	{
		return pkt.getKMH() - (tmpPkt.getKMH()) < 0 && pkt.getKMH() < Container.getInstance().getBorderFirst();
	}

	//Enthaelt den captureRange zugewiesen etc pp...

	@Override
	public boolean checkStepThree(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{

		return pkt.getKMH() > (Container.getInstance().getBorderLast() + captureRange4)
				&& pkt.getKMH() <= Container.getInstance().getBorderFirst();
	}

	@Override
	public boolean checkStepFour(BtWertepaket pkt, BtWertepaket tmpPkt, BtWertecontainer btPakete)
	{
		// The end test fires 5 above borderLast, so with borderLast 0, a speed of 5 already ends
		// the run.
		return pkt.getKMH() <= (Container.getInstance().getBorderLast() + captureRange4);
	}

}
