/*
 * Base class for the screens of the vehicle identification flow. Each subclass inflates its own
 * layout and implements forward, back, the forward button label and the hooks for being shown or
 * hidden.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.screens;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

abstract public class FinDekScreen {

	final View myView;
	Activity parent;
			
	public FinDekScreen(Activity parent, int rID, LinearLayout center){		
		this.parent = parent;
				
		// neuen View erzeugen
		LayoutInflater inflater = (LayoutInflater)parent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot false, center only supplies layout parameters and the view is not
		// added to it. getView hands the view to whoever places it.
		myView = inflater.inflate(rID,center,false);
	}
	
	public void close(){
		// Drops the activity reference. WheelScreen overrides this to keep it.
		parent = null;
	}
	
	abstract public void fwdAction();
	abstract public void backAction();
	
	abstract public String getFwdButtonString();
	
	abstract public void enabled();
	abstract public void disabled();
	
	public final View getView(){
		return myView;
	}
}
