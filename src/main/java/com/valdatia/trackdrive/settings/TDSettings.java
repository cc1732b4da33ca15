/*
 * Holds TrackDrive settings: a mute flag mirrored to the Sprachausgabe preference, autozoom and
 * internet flags kept only in memory, and a fuel price kept in step with the Benzinpreis
 * preference through a change listener. The constructor registers that listener, and unreg()
 * removes it.
 */
package com.valdatia.trackdrive.settings;

import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;

/**
 * Hier sind die Einstellungen für TrackDrive gespeichert.
 * 
 */
public class TDSettings implements PrefKey.PrefChangedListener {

	private boolean stumm = false;
	private boolean autozoom = true;
	private boolean internet = false;

	public float benzinPreis;

	public TDSettings() {
		// Each new instance resets the Pieptoene preference to false.
		Prefs.Globals.Pieptoene.set(false);
		Prefs.Globals.Benzinpreis.reg(this);

		// stumm is the inverse of Sprachausgabe, so speech output on means not muted.
		stumm = !Prefs.Globals.Sprachausgabe.get();
		benzinPreis = Prefs.Globals.Benzinpreis.get();
	}

	public void switchStumm() {
		stumm = !stumm;
		Prefs.Globals.Sprachausgabe.set(!stumm);
	}

	public boolean isStumm() {
		return stumm;
	}

	public boolean isAutoZoom() {
		return autozoom;
	}

	public void autoZoomOn() {
		this.autozoom = true;
	}

	public void autoZoomOff() {
		this.autozoom = false;
	}

	public void setInternet(boolean on) {
		this.internet = on;
	}

	public boolean isInternetOn() {
		return internet;
	}

	public void unreg() {
		Prefs.Globals.Benzinpreis.unreg(this);
	}

	public void init_prefs() {
		benzinPreis = Prefs.Globals.Benzinpreis.get();
	}

	@Override
	public void OnPrefChanged(PrefKey pref) {
		// Re-reads the price on every notification and then asks StatsAnsicht to refresh its fuel
		// price display.
		benzinPreis = Prefs.Globals.Benzinpreis.get();
		StatsAnsicht.refreshBenzinPreis();
	}
}
