/*
 * Variant of Messung that tracks progress by distance, btPakete.getAbsStrecke(), between
 * borderFirst and borderLast instead of by speed alone. countSegments turns that progress into a
 * renderer segment and a HUD progress fraction, and setLiveText shows the distance. checkStepFour
 * records the distance for the end interpolation before the base check runs. The end packet falls
 * back to tmpPkt's timestamp when the interpolated time is out of window.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.hud.HUDManager;
import com.valdatia.commons.hud.HUDPaket;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.interfaces.MessungsInterpolation;

public class Messung_QU extends Messung
{

	public Messung_QU(MessungsInterpolation startInterpolation, MessungsInterpolation endInterpolation,
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete)
	{
		super(startInterpolation, endInterpolation, messungsverhalten, btPakete);
		ResID_1 = R.string.tx_messung_popup4;
		ResID_2 = R.string.tx_messung_popup;

	}

	/** nur bei 1/4 Meile */
	@Override
	public void countSegments()
	{
		// The span is cut into 7 parts, the floor of the parts covered is taken, and that is
		// doubled. With borders 0 and 700 and 250 travelled: 250/100 = 2.5, truncated to 2, giving
		// segment 4.
		this.status
				.getGlRenderer()
				.setSegment(
						(int) (Math.abs(btPakete.getAbsStrecke() - status.getBorderFirst())
								/ (Math.abs(status.getBorderFirst() - status.getBorderLast()) / 7.0f)) * 2);

		// HUD Ausgabe
		float pc = (float) (Math.abs(btPakete.getAbsStrecke() - status.getBorderFirst()) / Math.abs(status
				.getBorderFirst()
				- status.getBorderLast()));

		HUDPaket.Builder b = new HUDPaket.Builder(true);
		b.setProgress(pc);
		HUDManager.getInstance().sendIfCon(b.build());
	}

	/* DIE STEPS --------------------------------------------------------------------------- */
	/** nur bei 1/4 Meile */
	@Override
	public void setLiveText()
	{
		status.getUI().setText(DDApp.units().strecke.getWertImmerKlein((float) btPakete.getAbsStrecke()));
	}

	/** nur bei 1/4 Meile */
	@Override
	public boolean checkStepFour()
	{
		// tmpStrecke must be set before super.checkStepFour, because MessungsInterpolationLinearQU
		// reads messung.tmpStrecke when the end time is computed.
		tmpStrecke = btPakete.getAbsStrecke();
		return super.checkStepFour();
	}

	/** nur bei 1/4 Meile */
	@Override
	public void saveEndBtPaket()
	{
		DDPaketZentrum.leeresPaketErstellen(9);
		long t_null = endInterpolation.calc(this, status.getBorderLast());
		// Unlike the midpoint fallback in Messung_EL, an out-of-window time here simply becomes
		// tmpPkt's timestamp.
		if (t_null <= tmpTmpPkt.getTimestamp() || t_null > tmpPkt.getTimestamp()) t_null = tmpPkt.getTimestamp();
		// The speed stored is tmpPkt's measured speed, not borderLast, and the packet code is 10.
		BtWertepaket stopPkt = DDPaketZentrum.paketErstellen(t_null, tmpPkt.getRPM(), tmpPkt.getKMH(), tmpPkt.getMAF(),
				-1000.0f, tmpPkt.getTHROTTLE(), 10);
		btPakete.addBtWertepaket(stopPkt);
		status.setLiveEndPackage(stopPkt);
	}

}
