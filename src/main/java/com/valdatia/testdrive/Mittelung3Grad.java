package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;

/** Mittelt QUER ueber 3 Punkte 
 * TODO sollte generischer fuer verschiedene grade sein.
 */
public class Mittelung3Grad
{
	/** Array bereitgestellt damit an x3 ein neues angefuegt werden kann */
	private BtWertepaket[] x = new BtWertepaket[3];

	/** @param packet
	 * @return Gemitteltes BTPacket mit der Zeit des mittleren Ursprungspaketes */
	public BtWertepaket calc3Middle(BtWertepaket packet)
	{
		BtWertepaket resultPacket;

		// This sliding window drops the oldest packet; the result belongs to the middle one, so
		// output lags input by one packet.
		x[0] = x[1];
		x[1] = x[2];
		x[2] = packet;
		// noch keine 3 Pakete vorhanden: Paket ohne Messwerte
		if (x[0] == null)
		{
			// The first two calls give a placeholder with -1000 values and the incoming timestamp.
			resultPacket = DDPaketZentrum.paketErstellen(packet.getTimestamp(), -1000, -1000, -1000, -1000, -1000,
					3);
		}
		else
		{

			// Only speed is averaged; rpm and timestamp are taken from the middle packet.
			float newKmh = (float) ((x[0].getKMH() + x[1].getKMH() + x[2].getKMH()) / (double) 3);
			resultPacket = DDPaketZentrum.paketErstellen(x[1].getTimestamp(), x[1].getRPM(), newKmh, -1000, -1000,
					-1000, 1);
		}
		return resultPacket;
	}

	/**
	 * Afterwards x is null, so any further calc3Middle call throws NullPointerException.
	 */
	public void DESTRUCT()
	{
		x[0] = null;
		x[1] = null;
		x[2] = null;
		x = null;
	}
}
