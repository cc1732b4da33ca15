/*
 * Adds peak reporting to a dial data type. Each time maxCheck runs, the current value is tested
 * against a symmetric threshold taken from a preference. While the value stays beyond the
 * threshold on one side of the start value, the most extreme value on that side is tracked. When
 * it falls back inside, onMax is posted 200 ms later with that peak, and the peak is then reset.
 */
package com.valdatia.zeiger.gdrive;

import android.os.Handler;
import android.os.Message;

import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.zeiger.zifferblatt.DatenTyp;

/**
 * Datentyp mit Maximalwertanzeige 
 */
public abstract class DatenTypMax extends DatenTyp {


	double schwelle_links=0, schwelle_rechts=0;
	boolean links_scharf = false, rechts_scharf = false;
	double maxLinks = 0, maxRechts = 0;
	
	final PrefKey.IntPref schwelleKey;
	
	private final Handler maxPopup = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The message runs on the handler's thread, so it reports the peak side named by its
			// code and clears it for the next excursion.
			if (message.what==0) {
				onMax(maxLinks);						
				maxLinks=0;
			} else {				
				onMax(maxRechts);						
				maxRechts=0;
			}			
		};
	};
	
	
	public DatenTypMax(PrefKey.IntPref resetkey, PrefKey.IntPref schwellekey) {
		super(resetkey);		
		this.schwelleKey = schwellekey;
		this.schwelleKey.reg(this);
		int schwelle = schwelleKey.get();
		// A preference value of 3 gives -3 on the left and 3 on the right.
		setSchwellen(-schwelle, schwelle);		
	}
	
	@Override
	public void unregPref() {
		super.unregPref();
		schwelleKey.unreg(this);
		// Drops pending peak reports so onMax is not called after unregistering.
		maxPopup.removeCallbacksAndMessages(null);
	}

	@Override
	public void OnPrefChanged(PrefKey pref) {
		super.OnPrefChanged(pref);
		int schwelle = schwelleKey.get();
		setSchwellen(-schwelle, schwelle);
	}
	
	public void setSchwellen(double neu_l, double neu_r){
		schwelle_links = neu_l;
		schwelle_rechts = neu_r;
	}

	@Override
	protected void maxCheck() {
		super.maxCheck();
		if (maxPopup!=null) {
			if (wert<getStart() ) {
				if (wert<=schwelle_links) {
					if (wert < maxLinks){
	            		maxLinks=wert;
						links_scharf = true;
						// Going further beyond the threshold cancels a pending report, so only the
						// final peak is reported once the value has stayed back for 200 ms.
						maxPopup.removeMessages(CODE_MAX_LINKS);
	            	}
				}else{
					if (links_scharf){
						maxPopup.sendEmptyMessageDelayed(CODE_MAX_LINKS, 200);
						links_scharf=false;
					}
				}
			} else {
				if (wert>=schwelle_rechts) {
					if (wert > maxRechts){
	            		maxRechts=wert;
	            		rechts_scharf = true;
	            		maxPopup.removeMessages(CODE_MAX_RECHTS);
	            	}
				}else{
					if (rechts_scharf){
						maxPopup.sendEmptyMessageDelayed(CODE_MAX_RECHTS, 200);
						rechts_scharf = false;
					}
				}				
			}
		}		
	}
	
	private static final int CODE_MAX_LINKS = 0;
	private static final int CODE_MAX_RECHTS = 1;

	public abstract void onMax(double wert);	

}
