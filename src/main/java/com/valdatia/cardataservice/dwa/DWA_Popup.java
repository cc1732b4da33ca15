/*
 * Shows a dialog that can't be cancelled, with a title, an inflated layout and one abort button,
 * as soon as it is constructed. The caller then changes its text and ends it in one of two ways.
 * fireIntent closes the dialog and starts the stored intent. abort, or the button, runs the abort
 * callback and closes the dialog.
 */
package com.valdatia.cardataservice.dwa;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.valdatia.basic.Typo;
import com.valdatia.basic.dialog.CustomDialog;
import com.valdatia.cardataservice.R;

public class DWA_Popup {
	
	CustomDialog	cd;
	final Intent	positive_action;
	final Runnable	abort;
	Activity		caller;
	TextView		text;

	public DWA_Popup(Intent positive, Runnable abort, Activity ac) {
		this.positive_action = positive;
		this.abort = abort;
		this.caller = ac;
		LayoutInflater inflater = (LayoutInflater) caller.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cd = new CustomDialog.Builder(caller)
				.setTitle(R.string.dwa_checkbox_text)
				.setContentView(inflater.inflate(R.layout.dwa_popup, null))
				.setButtonLeft(R.string.abbrechen, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DWA_Popup.this.abort.run();
						dialog.dismiss();
					}
				}).create();
		// With cancel turned off, the dialog is meant to close only through the button, abort() or
		// fireIntent(), so the abort callback is not bypassed.
		cd.setCancelable(false);
		cd.show();
		// The text view is looked up after show(); both setText overloads depend on this field.
		text = (TextView)cd.findViewById(R.id.popup_text);
		Typo.setTV(text,0.05f,false);
	}
	
	@Deprecated
	public void setText(String txt) {
		text.setText(txt);
		text.invalidate();
	}
	
	public void setText(int res) {
		setText(caller.getString(res));
	}
	
	/**
	 * The dialog is closed before the activity starts, so it does not stay on the caller's screen.
	 */
	public void fireIntent() {
		cd.dismiss();
		caller.startActivity(positive_action);
	}
	
	/**
	 * Same order as the button: the callback runs first, then the dialog closes.
	 */
	public void abort() {
		abort.run();
		cd.dismiss();
	}

}
