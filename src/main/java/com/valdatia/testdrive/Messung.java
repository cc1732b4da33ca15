/*
 * Shared base for the measurement modes. setNewBtPaket keeps a window of the four newest packets,
 * from currentPkt back to tmpTmpTmpPkt. The step checks go to the MessungsVerhalten, and progress
 * and results go to the UI, GL renderer and HUD. saveBtPaket appends each packet to btPakete and,
 * on the third call, inserts an interpolated start packet at index 0; saveEndBtPaket appends an
 * interpolated end packet. The window fields start null, so resetBtPakages must run before the
 * window is read, and after DESTRUCT no method may be called. Subclasses swap the popup ids,
 * segment drawing, result display and start packet.
 */
package com.valdatia.testdrive;

import com.valdatia.basic.Typo;
import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.hud.HUDManager;
import com.valdatia.commons.hud.HUDPaket;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.unitconverter.UnitConverter;
import com.valdatia.testdrive.interfaces.MessungsInterpolation;
import com.valdatia.testdrive.interfaces.StatusContainer;

/**
 * 
 * Stellt die Messungsart beschreibende Methoden bereit, welche von den einzelnen Messmodi geerbt werden.
 * 
 */
public abstract class Messung {

	// Interpolation
	protected MessungsInterpolation startInterpolation;
	protected MessungsInterpolation endInterpolation;

	// Verhalten
	protected MessungsVerhalten messungsverhalten;

	// Container mit allen aktuellen(=Live) Daten.
	protected StatusContainer status;

	// current und tmp Pakete
	protected BtWertepaket currentPkt;
	protected BtWertepaket tmpPkt;
	protected BtWertepaket tmpTmpPkt;
	protected BtWertepaket tmpTmpTmpPkt;
	protected double tmpStrecke;

	// Wartecounter für Interpolation
	protected int waitToInterpolateStart = 3; // Anzahl der zu wartenden Pakete, bis interpoliert wird.
	/**
	 * Compared with == in saveBtPaket and never reset in this class, so the start packet is
	 * inserted at most once per instance.
	 */
	protected int waitedToInterpolateStart = 0; // aktueller Zaehler des Warte-Counters

	// Messungsdaten
	protected BtWertecontainer btPakete;

	protected final boolean LOG = false;

	// R.strings ids
	protected int ResID_1 = R.string.tx_dd_messung_id_error;
	protected int ResID_2 = R.string.tx_dd_messung_id_error;
	protected int ResID_3 = R.string.tx_dd_messung_id_error;

	// Konstruktor
	public Messung(MessungsInterpolation startInterpolation, MessungsInterpolation endInterpolation,
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete) {
		this.startInterpolation = startInterpolation;
		this.endInterpolation = endInterpolation;
		this.messungsverhalten = messungsverhalten;
		// Live state comes from the Container singleton, fixed at construction.
		this.status = Container.getInstance();
		this.btPakete = btPakete;
	}

	/**
	 * Check - wird in jedem Step dupliziert.
	 */
	public boolean checkStepOne() {
		// Passes only the two newest packets, so the behaviour can judge the change between them.
		return messungsverhalten.checkStepOne(currentPkt, tmpPkt);
	}

	public void informUserAboutStepOne() {
		status.getUI().setPopUpText(ResID_1);
	}

	public boolean checkStepTwo() {
		return messungsverhalten.checkStepTwo(currentPkt, tmpPkt);
	}

	public void informUserAboutStepTwo() {
		status.getUI().setPopUpText(ResID_2);
	}

	public boolean checkStepThree() {
		return true;
	}

	public void informUserAboutStepThree() {
	}

	/**
	 * The step numbers are shifted: step three always passes here, so steps four and five map to
	 * the behaviour's checkStepThree and checkStepFour.
	 */
	public boolean checkStepFour() {
		return messungsverhalten.checkStepThree(currentPkt, tmpPkt, btPakete);
	}

	public boolean checkStepFive() {
		return messungsverhalten.checkStepFour(currentPkt, tmpPkt, btPakete);
	}

	/**
	 * SEGMENTE zählen - die Erweiterung der Basisklasse von Beschleunigen
	 */

	public void countSegments() {
		// 14 Segmente Beschleunigung
		status.getGlRenderer()
		.setSegment((int) ((currentPkt.getKMH() - status.getBorderFirst()) / (Math.abs(status.getBorderFirst()
				- status.getBorderLast()) / 7.0f)) * 2);

		// HUDManager Ausgabe
		float pc = Math.abs(currentPkt.getKMH() - status.getBorderFirst())
				/ Math.abs(status.getBorderFirst() - status.getBorderLast());

		// pc is the covered share of the speed range. With borderFirst 0, borderLast 100 and 50
		// km/h, pc is 0.5 and the segment is (int)(50 / 14.29) * 2 = 6, rising to 14 at the upper
		// border.
		HUDPaket.Builder b = new HUDPaket.Builder(true);
		b.setProgress(pc);
		HUDManager.getInstance().sendIfCon(b.build());
	}

	// Bildschirm löschen
	public void startSegments() {
		// -1 clears the bar; finishSegments sets 14, the value countSegments reaches at the end
		// border.
		status.getGlRenderer().setSegment(-1);
	}

	public void finishSegments() {
		status.getGlRenderer().setSegment(14);
	}

	/**
	 * Messung, Textanzeige setzt lediglich Livewert (K/M/H). Ausgabe der Messung übernimmt die Erweiterung der Klasse.
	 */
	public void setLiveText() {
		status.getUI().setText(DDApp.units().speed.getWert(currentPkt.getKMH()));
	}

	/**
	 * Messungs-Ergebnis
	 */
	public void displayResult(BtWertecontainer btPakete) {
		float time_in_s = UnitConverter.spezialFormateValue(btPakete.getLastTime() - btPakete.getFirstTime()) / 1000.0f;
		float strecke = (float) this.btPakete.getAbsStrecke();

		HUDPaket.Builder b = new HUDPaket.Builder(true);
		b.setProgress(1);
		b.setZielflagge(); 
		b.setDistanz(Math.round(strecke));
		// Splits seconds into whole seconds and hundredths; 5.437 gives 5 and (int)543.7 % 100 =
		// 43.
		b.setTime((int) time_in_s, (int) (time_in_s * 100) % 100);
		HUDManager.getInstance().sendIfCon(b.build());

		Container.getInstance().getUI().setText(Typo.df2.format(time_in_s));

		Container.getInstance().getUI()
		.sayText(Typo.df2.format(time_in_s) + " " + (DDApp.getContext().getString(R.string.unit_sekunde_speech)));
	}

	/**
	 * Paket BEHANDELN
	 */
	public void setNewBtPaket(BtWertepaket btPaket) {
		// The oldest slot is overwritten first so each packet moves back one slot; the reverse
		// order would copy one packet into every slot.
		tmpTmpTmpPkt = tmpTmpPkt;
		tmpTmpPkt = tmpPkt;
		tmpPkt = currentPkt;
		currentPkt = btPaket;
	}

	public void saveBtPaket(BtWertepaket btPaket) {
		btPakete.addBtWertepaket(btPaket);
		waitedToInterpolateStart++;

		if (waitedToInterpolateStart == waitToInterpolateStart)
			saveStartBtPaket();
	}

	public void saveStartBtPaket() {
		// The interpolated start time is accepted only within (tmpTmpTmpPkt, tmpTmpPkt]. Otherwise
		// the midpoint is used: timestamps 1000 and 1200 give diff 200, diff2 100 and a start time
		// of 1100.
		long t_null = startInterpolation.calc(this, status.getBorderFirst());
		// interpolation ging schief:
		if (t_null <= tmpTmpTmpPkt.getTimestamp() || t_null > tmpTmpPkt.getTimestamp()) {
			// -> DEFAULT: Interpolate um den Mittleren Punkt
			long diff = tmpTmpPkt.getTimestamp() - tmpTmpTmpPkt.getTimestamp();
			long diff2 = Math.round(0.5 * diff);
			t_null = tmpTmpPkt.getTimestamp() - diff2;
		}

		// The start packet gets borderFirst as its exact speed, with RPM, MAF and throttle taken
		// from tmpTmpPkt.
		BtWertepaket startPkt = DDPaketZentrum.paketErstellen(t_null, tmpTmpPkt.getRPM(), status.getBorderFirst(),
				tmpTmpPkt.getMAF(), -1000, tmpTmpPkt.getTHROTTLE(), 10);

		Container.getInstance().setLiveStartPackage(startPkt);
		// Index 0 places it before every packet already stored.
		btPakete.addBtWertepaket(startPkt, 0);
	}

	public void saveEndBtPaket() {
		DDPaketZentrum.leeresPaketErstellen(9);
		// The end time must lie within (tmpTmpPkt, tmpPkt]; unlike the start, the fallback is
		// tmpPkt's own timestamp, not a midpoint.
		long t_null = endInterpolation.calc(this, status.getBorderLast());
		// interpolation ging schief:
		if (t_null <= tmpTmpPkt.getTimestamp() || t_null > tmpPkt.getTimestamp())
			t_null = tmpPkt.getTimestamp();

		BtWertepaket stopPkt = DDPaketZentrum.paketErstellen(t_null, tmpPkt.getRPM(), status.getBorderLast(),
				tmpPkt.getMAF(), -1000, tmpPkt.getTHROTTLE(), 10);

		btPakete.addBtWertepaket(stopPkt);
		status.setLiveEndPackage(stopPkt);
	}

	/**
	 * Setzt alle gepufferten Pakete auf ein leeres Paket zurück.
	 */
	public void resetBtPakages() {
		// All four slots share one placeholder packet with speed 0 and -1000 in the other value
		// fields.
		BtWertepaket empty = DDPaketZentrum.paketErstellen(-1000, -1000, 0, -1000, -1000, -1000, 9);
		currentPkt = empty;
		tmpPkt = empty;
		tmpTmpTmpPkt = empty;
		tmpTmpPkt = empty;
	}

	/**
	 * Gibt alle Referenzen frei.
	 */
	public void DESTRUCT() {
		currentPkt = null;
		tmpPkt = null;
		tmpTmpTmpPkt = null;
		tmpTmpPkt = null;
		startInterpolation = null;
		endInterpolation = null;
		messungsverhalten = null;
		status = null;
		btPakete = null;
	}
	
	/**
	 * Without a subclass override, each id is the error string set above.
	 */
	public int getID1(){
		return ResID_1;
	}
	public int getID2(){
		return ResID_2;
	}
	public int getID3(){
		return ResID_3;
	}
}
