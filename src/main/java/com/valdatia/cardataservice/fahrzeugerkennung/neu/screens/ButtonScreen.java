/*
 * Shows the start screen of the vehicle identification flow, with two buttons that hand control
 * back to the Erkennung activity. The first button opens screen2 only in PRO mode, shows a notice
 * in UNI mode and does nothing in any other mode. The second button opens screen3 in every mode.
 * This screen has no forward step, and going back closes the whole activity.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.screens;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.main.system.DDApp;

public class ButtonScreen extends FinDekScreen{

	public ButtonScreen(Activity parent, LinearLayout center) {
		super(parent, R.layout.findek_one, center);
			
		Button b1 = (Button) myView.findViewById(R.id.button1);
		// A unit of 0 is TypedValue.COMPLEX_UNIT_PX, so the size from Typo is taken as raw pixels.
		b1.setTextSize(0, Typo.getTextSizePixel(0.05f));
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// vollversion?
				if (DDApp.getMode() == DDApp.DDMode.UNI){
					DDToast.smallT(parent, R.string.meldung_nur_pro_version);
				} else if (DDApp.getMode() == DDApp.DDMode.PRO){
					Sound.click();
					((Erkennung)ButtonScreen.this.parent).screen2();
				}
			}
		});

		Button b2 = (Button) myView.findViewById(R.id.button2);
		b2.setTextSize(0, Typo.getTextSizePixel(0.05f));
		b2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Sound.click();
				((Erkennung)ButtonScreen.this.parent).screen3();
			}
		});
	}

	@Override
	public void backAction() {
		// This is the first screen, so going back ends the activity instead of moving to another
		// screen.
		parent.finish();
	}

	@Override
	public void fwdAction() {
		// bei dem Screen zeigen wird keinen weiter-button		
	}

	@Override
	public String getFwdButtonString() {
		// An empty label, because fwdAction does nothing on this screen.
		return "";
	}

	@Override
	public void enabled() {
		// open
	}
	@Override
	public void disabled() {
		// close
	}	
}
