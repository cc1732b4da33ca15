/*
 * Base class for one selection step on a shared WheelView, with an optional info line per entry. A
 * subclass supplies the entries and infos, says whether its cached list still fits the container
 * (isSetOK), whether it takes part (isActive) and whether forward is allowed, and writes the
 * selected entry into the container. enable_fwd rebuilds the list when needed, enable_back reuses
 * it, and refresh binds this stage's adapter and listener to the wheel.
 */
package com.valdatia.cardataservice.fahrzeugerkennung.neu.states;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.Sound;
import com.valdatia.basic.wheel.MyAdapter;
import com.valdatia.basic.wheel.OnWheelChangedListener;
import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

abstract public class FinDekStage {

	Activity context;
	WheelView wheel;
	TextView info;

	Erkennung.FzInfoContainer container;

	// variablen zum wrappen
	MyAdapter myAdapter;
	String[] infos;
	int myOriginSet = -1;
	int myPos = 0;
	boolean clicksound = true;

	/**
	 * Keeps myPos in step with the wheel and shows the info for the new entry. An entry without
	 * info, or a stage without infos, gets an empty text.
	 */
	OnWheelChangedListener owListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {			
			if (clicksound)
				Sound.click();
			myPos = newValue;
			
			if(infos == null || myPos >= infos.length)
				info.setText("");
			else
				info.setText(infos[myPos]);
		}
	};



	// wrapper enabled
	public final void enable_fwd() {

		// wenn origin set voerschrieben ist
		if(!isSetOK()){
			// A rebuilt list always starts at its first entry. When isSetOK is true, both the old
			// list and the old selection are kept.
			myPos = 0;
			myAdapter = new MyAdapter(context, fillWheelAdapter());
			infos = fillInfos();
			if(infos == null || myPos >= infos.length)
				info.setText("");
			else
				info.setText(infos[myPos]);
		}
		refresh();
	}

	public final void enable_back() {
		refresh();
	}

	public final void disable() {
		wheel.removeChangingListener(owListener);
	}


	void refresh(){
		// clicksound is cleared while the item is set in code, so only user turns click.
		clicksound = false;
		// Removing first means the listener is never registered twice, and it also takes over the
		// wheel from a stage that was not disabled.
		wheel.removeChangingListener(owListener);
		wheel.addChangingListener(owListener);
		wheel.setViewAdapter(myAdapter);
		wheel.setCurrentItem(myPos);
		wheel.requestLayout(); // wieso das?
		clicksound = true;
	}



	public FinDekStage(Activity context, WheelView wv, TextView infotv, Erkennung.FzInfoContainer container){
		super();
		this.context = context;
		this.wheel = wv;
		this.container = container;
		this.info = infotv;
	}



	// zum ueberschreiben!
	public abstract boolean allowForward();
	public abstract boolean isActive();
	abstract boolean isSetOK();
	public abstract void insertYourValue();

	abstract String[] fillWheelAdapter();
	abstract String[] fillInfos();
}
