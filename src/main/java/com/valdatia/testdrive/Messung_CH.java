/*
 * Traffic-light start mode. Each time step one passes, it clears both light flags and shows the
 * on-your-marks display. When step two sees the car moving, it hides the lights only if the light
 * sequence has stopped; otherwise it shows a popup and a toast, aborts and sets the status to
 * CANCEL.
 */
package com.valdatia.testdrive;

import com.valdatia.basic.DDToast;
import com.valdatia.testdrive.interfaces.MessungsInterpolation;

/**
 * Messung mit Ampelstart; bricht bei zu frühem Start ab.
 * 
 * 
 */
public class Messung_CH extends Messung {

	// Konstruktor
	public Messung_CH(MessungsInterpolation startInterpolation, MessungsInterpolation endInterpolation,
			MessungsVerhalten messungsverhalten, BtWertecontainer btPakete) {
		super(startInterpolation, endInterpolation, messungsverhalten, btPakete);

		ResID_1 = R.string.tx_messung_popup4;
		ResID_2 = R.string.tx_messung_popup;
		ResID_3 = R.string.tx_dd_messung_abort_early;
	}

	/***
	 * Nochmal befuellen, falls der start revidiert wurde
	 */
	@Override
	public boolean checkStepOne() {
		// The flags are reset on each pass, so a withdrawn start gets a fresh light sequence.
		if (messungsverhalten.checkStepOne(currentPkt, tmpPkt)) {
			status.setAmpelStarted(false);
			status.setAmpelStoped(false);
			status.getUI().onYourMarks();
			return true;
		}
		return false;
	}

	// keine Info
	@Override
	public void informUserAboutStepTwo() {
	}

	/***
	 * Start vor Ende der Ampel -> Abbruch
	 * 
	 */
	@Override
	public boolean checkStepTwo() {
		if (messungsverhalten.checkStepTwo(currentPkt, tmpPkt)) {
			// While the light has not stopped, movement counts as a false start and ends the run.
			if (!status.getAmpelStoped()) {
				status.getUI().setPopUpText(ResID_3);
				DDToast.smallT(status.getContext(), status.getContext().getString(ResID_3));
				status.getUI().abortM();
				status.setStati(Container.Stati.CANCEL);
				return false;
			} else {
				status.getUI().hideLeuchten();
				return true;
			}
		}

		return false;
	}
}
