/*
 * Braking mode. The start popups tell too slow apart from too fast, and the segment bar runs
 * backwards from full to empty. The result is the braking distance, not a time, and the start
 * packet's fallback time is the older window packet instead of a midpoint.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.hud.HUDManager;
import com.valdatia.commons.hud.HUDPaket;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.interfaces.MessungsInterpolation;

/**
 * Bremsen
 * 
 */
public class Messung_BR extends Messung {

	/**
	 * Tolerance in speed units above borderFirst before the "too fast" popup appears.
	 */
	private final int captureRange3 = 10; // step 3 speedrange

	// Konstruktor
	public Messung_BR(MessungsInterpolation startInterpolation, MessungsInterpolation endInterpolation,
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete) {
		super(startInterpolation, endInterpolation, messungsverhalten, btPakete);
		
		ResID_1 = R.string.tx_messung_popup5;
		ResID_2 = R.string.tx_messung_popup2;
		ResID_3 = R.string.tx_messung_popup6;

	}

	/**
	 * INFO - zu langsam oder zu schnell für den Start
	 */
	@Override
	public void informUserAboutStepOne() {
		// With borderFirst 100: 95 gives ResID_1, 105 gives no popup and 111 gives ResID_3.
		if (currentPkt.getKMH() < status.getBorderFirst()) {
			status.getUI().setPopUpText(ResID_1);
		} else if (currentPkt.getKMH() > status.getBorderFirst() + captureRange3) {
			status.getUI().setPopUpText(ResID_3);
		}
	}

	/**
	 * displayResult den Bremsweg ermitteln!
	 */
	@Override
	public void displayResult(BtWertecontainer btPakete) {
		// Ignores the parameter and uses this instance's container for the distance shown, spoken
		// and sent to the HUD.
		float strecke = (float)this.btPakete.getAbsStrecke();
		String s = DDApp.units().strecke.getWertImmerKlein(strecke); 
		
		HUDPaket.Builder b = new HUDPaket.Builder(true);
		b.setProgress(1);
		b.setZielflagge();
		b.setDistanz(Math.round(strecke));
		HUDManager.getInstance().sendIfCon(b.build());

		status.getUI().setText(s);
		status.getUI().sayText(s + " " + DDApp.units().strecke.getEinheitNormal4speech(strecke));
	}

	@Override
	public void countSegments() {
		// 12 Segmente Bremsen
		status.getGlRenderer().setSegment(
				12 - (int) ((Math.abs(currentPkt.getKMH() - status.getBorderFirst())) / (Math.abs(status.getBorderFirst()
						- status.getBorderLast()) / 7.0f)) * 2);

		// HUDManager Ausgabe
		float pc = 1 - (Math.abs(currentPkt.getKMH() - status.getBorderFirst()) / Math.abs(status.getBorderFirst()
				- status.getBorderLast()));

		// With borderFirst 100, borderLast 0 and 50 km/h: the segment is 12 - (int)(50 / 14.29) *
		// 2 = 6 and pc = 1 - 0.5 = 0.5, so pc falls from 1 at the start speed to 0 at the stop.
		HUDPaket.Builder b = new HUDPaket.Builder(true);
		b.setProgress(pc);
		HUDManager.getInstance().sendIfCon(b.build());
	}

	@Override
	public void startSegments() {
		// Reversed from the base class: 14 at the start and -1 at the end, matching the falling
		// count.
		status.getGlRenderer().setSegment(14);
	}

	@Override
	public void finishSegments() {
		status.getGlRenderer().setSegment(-1);
	}

	/**
	 * Paket ERSTELLEN
	 * 
	 * beim Bremsen sollte das Paket einen Messpunkt nach hinten rücken
	 */
	@Override
	public void saveStartBtPaket() {
		long t_null = startInterpolation.calc(this, status.getBorderFirst());
		// interpolation ging schief:
		if (t_null <= tmpTmpTmpPkt.getTimestamp() || t_null > tmpTmpPkt.getTimestamp()) {
			// The fallback is the older bound, not the midpoint; with timestamps 1000 and 1200 the
			// start time becomes 1000.
			t_null = tmpTmpTmpPkt.getTimestamp();
		}

		BtWertepaket startPkt = DDPaketZentrum.paketErstellen(t_null, tmpTmpPkt.getRPM(), status.getBorderFirst(),
				tmpTmpPkt.getMAF(), -1000, tmpTmpPkt.getTHROTTLE(), 10);

		Container.getInstance().setLiveStartPackage(startPkt);
		btPakete.addBtWertepaket(startPkt, 0);
	}
}
