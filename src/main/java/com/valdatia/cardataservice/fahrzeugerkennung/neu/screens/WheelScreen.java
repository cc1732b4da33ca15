/*
 * Runs a sequence of five selection stages (Hersteller, Kraftstoff, Modell, Motor, Getriebe) on
 * one shared wheel and one info text. pos is the index of the current stage. Forward asks that
 * stage whether it may continue, stores its choice in the container and moves to the next active
 * stage. Going past the last stage opens screen4. Going back skips inactive stages, and going back
 * before the first stage either closes the activity or returns to screen1, depending on a
 * preference.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.screens;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.Typo;
import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.FinDekStage;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.Getriebe;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.Hersteller;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.Kraftstoff;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.Modell;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.states.Motor;
import com.valdatia.commons.prefs.Prefs;

public class WheelScreen extends FinDekScreen {

	WheelView wheel;
	FinDekStage[] stages;
	/**
	 * The index into stages. Navigation keeps it between 0 and stages.length-1.
	 */
	int pos = 0;
	
	public WheelScreen(Activity parent,Erkennung.FzInfoContainer container, LinearLayout center) {
		
		super(parent, R.layout.findek_two,center);
	
		wheel = (WheelView)myView.findViewById (R.id.wheel);
	

		TextView tv = (TextView) myView.findViewById(R.id.text);
		Typo.setTV(tv, 0.05f, false);
			
		// The order matters: each stage reads container fields written by the stages before it
		// when it builds its wheel.
		stages = new FinDekStage[5];
		stages[0] = new Hersteller(parent,wheel,tv,container);
		stages[1] = new Kraftstoff(parent,wheel,tv,container);
		stages[2] = new Modell(parent,wheel,tv,container);
		stages[3] = new Motor(parent,wheel,tv,container);
		stages[4] = new Getriebe(parent,wheel,tv,container);
		
		stages[0].enable_fwd();

	}


	
	@Override
	public void close(){
		// will nix
	}
	
	// vorwaerts
	@Override
	public void fwdAction(){
		// A stage that refuses leaves pos, the wheel and the container unchanged. Kraftstoff
		// refuses, for example, when no models exist for the chosen fuel.
		if(stages[pos].allowForward()){
			stages[pos].disable();
			stages[pos].insertYourValue();
			// vorwaerts in array bis einer to ist oder erreich ist
			do {
				pos ++;
				if(pos >= stages.length){
					// Past the end, pos goes back to the last index even if that stage is
					// inactive. enabled handles that case when the screen comes back.
					pos--;
					((Erkennung)parent).screen4();
					return;
				} 
			} while (!stages[pos].isActive());
			stages[pos].enable_fwd();
		} 
	}
	
	@Override
	public void backAction(){
		stages[pos].disable();
		// goto zurueck bis is_active
		do {
			// For example, from pos 3 with an inactive stage 2, the loop lands on stage 1, which
			// shows its kept list and selection through enable_back.
			pos --;
			if(pos < 0){
				pos = 0;
				// Before the first stage, the BMWVersion preference decides: when set, the
				// activity finishes; otherwise control goes to screen1.
				boolean bmw = Prefs.Globals.BMWVersion.get();
				if(bmw){
					parent.finish();
				} else {
					((Erkennung)parent).screen1();
				}
				return;
			} 
		} while (!stages[pos].isActive());
		stages[pos].enable_back();
	}

	@Override
	public String getFwdButtonString() {
		return parent.getString(R.string.weiter);
	}


	@Override
	public void enabled() {

		// wird immer vorne rufen
		if(pos == 0){
			stages[0].enable_fwd();
		} else if(pos == stages.length-1) {
			if(stages[pos].isActive()){
				stages[pos].enable_back();
			} else {
				backAction();
			}
		}
	}


	@Override
	public void disabled() {
		// nix
	}
	
}
