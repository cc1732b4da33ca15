/*
 * Lets the user enter vehicle data by hand: name, Hubraum and either Benzin or Diesel, prefilled
 * from a CarObject. The constructor fills the fields and links the two checkboxes so that exactly
 * one stays checked. fwdAction checks the Hubraum, writes the values into the shared
 * FzInfoContainer and asks Erkennung to save and finish. Back returns to screen1.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.screens;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.Typo;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;
import com.valdatia.commons.CarObject.CarObject;

public class ManScreen extends FinDekScreen{

	Erkennung.FzInfoContainer cont;
	
	public ManScreen(Activity parent, CarObject cob, LinearLayout center, Erkennung.FzInfoContainer cont){
		super(parent,R.layout.findek_man,center);
		
		Typo.setTextSize(myView.findViewById(R.id.nametext), 0.05f);
		Typo.setTextSize(myView.findViewById(R.id.editName), 0.05f);
		
		Typo.setTextSize(myView.findViewById(R.id.hubtext), 0.05f);
		Typo.setTextSize(myView.findViewById(R.id.editHub), 0.05f);
		
		Typo.setTextSize(myView.findViewById(R.id.check_benzin), 0.05f);
		Typo.setTextSize(myView.findViewById(R.id.check_diesel), 0.05f);
				
		Typo.setTextSize(myView.findViewById(R.id.untentext), 0.04f);
		
		
		EditText editname = (EditText) myView.findViewById(R.id.editName);	
		editname.setText(cob.getFahrzeugName());
		EditText edithub = (EditText) myView.findViewById(R.id.editHub);	
		// The Hubraum is shown as a plain decimal integer, which is the same form fwdAction parses
		// back.
		edithub.setText(Integer.toString(cob.getHubraum()));
		
		final CheckBox benzin_box = (CheckBox)myView.findViewById (R.id.check_benzin);	
		final CheckBox diesel_box = (CheckBox)myView.findViewById (R.id.check_diesel);
		
		benzin_box.setClickable(false);
		diesel_box.setClickable(false);
		
		// Exactly one box starts checked. Any CarObject that is not Benzin is shown as Diesel.
		if(cob.isBenzin()){
			benzin_box.setChecked(true);
			diesel_box.setChecked(false);
		} else {
			benzin_box.setChecked(false);
			diesel_box.setChecked(true);
		}
		
		benzin_box.setClickable(true);
		diesel_box.setClickable(true);
		
		
		// The listeners are attached only after the initial state is set, so the prefill does not
		// trigger them.
		benzin_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				diesel_box.setClickable(false);
				// Keeps the other box opposite to this one. For example, unchecking Benzin checks
				// Diesel. Diesel's listener then sets Benzin to the state it already has, and
				// setChecked notifies only on a real change, so the two listeners do not loop.
				diesel_box.setChecked(!isChecked);
				diesel_box.setClickable(true);
			}
		});
		
		
		diesel_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				benzin_box.setClickable(false);
				benzin_box.setChecked(!isChecked);
				benzin_box.setClickable(true);
			}
		});
		
		
		this.cont = cont;		
	}
	

	// zurueck
	@Override
	public void backAction(){
		((Erkennung)parent).screen1();
	}
	
	@Override
	public void fwdAction() {
		// hubraum auslesen, parsen, speichnern
		EditText edithub = (EditText) myView.findViewById(R.id.editHub);	
		
		int hubraum;
		try {
			// Empty text, letters or a value beyond int range make parseInt throw, for example ""
			// or "99999999999". Then only the error toast appears, nothing is stored and the
			// screen stays open.
			hubraum = Integer.parseInt(edithub.getText().toString());
		} catch (Exception e) {
			DDToast.smallT(parent, R.string.findek_hubraum_eingabe_error);
			return;
		}
		
		// Values below 500 get the same error and nothing is stored. For example, "450" is
		// rejected and "1998" is accepted.
		if(hubraum <500){
			DDToast.smallT(parent, R.string.findek_hubraum_eingabe_error);
		} else {
			cont.hubraum = hubraum;
			cont.name  = ((EditText) myView.findViewById(R.id.editName)).getText().toString();
			CheckBox benzin_box = (CheckBox)myView.findViewById (R.id.check_benzin);	
			// Uses the same coding as Kraftstoff.insertYourValue: 1 for Benzin and 2 for Diesel.
			cont.kraftstoffart = benzin_box.isChecked()? 1 : 2;

			((Erkennung) parent).speichernUndBeenden();
		}
	}

	@Override
	public String getFwdButtonString() {
		return parent.getString(R.string.speichern);
	}

	@Override
	public void enabled() {	}

	@Override
	public void disabled() { }


	
	
	
}
