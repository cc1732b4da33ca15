/*
 * Screen where the user names the vehicle before it is saved. It works on the FzInfoContainer it
 * shares with the other screens: enabled copies cont.name into the text field, and fwdAction
 * writes the edited text back before Erkennung saves and finishes. Back returns to screen2.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.screens;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valdatia.basic.Typo;
import com.valdatia.cardataservice.R;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

public class NameScreen extends FinDekScreen {

	Erkennung.FzInfoContainer cont;
	
	public NameScreen(Activity parent, LinearLayout center, Erkennung.FzInfoContainer cont) {
		
		super(parent, R.layout.findek_name, center);
		
		this.cont = cont;
		
		Typo.setTextSize(myView.findViewById(R.id.textname), 0.05f);
		Typo.setTextSize(myView.findViewById(R.id.editname), 0.05f);
		Typo.setTextSize(myView.findViewById(R.id.untentext), 0.04f);
		

	}

	@Override
	public void fwdAction() {
		// The name is stored exactly as typed, including an empty string, and no check is made.
		cont.name = ((EditText) myView.findViewById(R.id.editname)).getText().toString();
		((Erkennung)parent).speichernUndBeenden();
	}

	@Override
	public String getFwdButtonString() {
		return parent.getString(R.string.speichern);
	}

	@Override
	public void backAction() {
		((Erkennung)parent).screen2();	
	}
	
	@Override
	public void enabled() {
		// open
		EditText editname= (EditText) myView.findViewById(R.id.editname);
		// Refills the field every time the screen is shown. A name written into cont by an earlier
		// step therefore replaces any text left over from a previous visit.
		editname.setText(cont.name);		
	}


	@Override
	public void disabled() {
		// closed
	}

}
