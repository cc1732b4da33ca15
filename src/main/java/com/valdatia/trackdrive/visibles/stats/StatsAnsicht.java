/*
 * Fills a statistics panel of two columns, each with a heading and five rows of label, unit and
 * value, from either the stat_global_ or the stat_segment_ fields of a track's statistics. The
 * static setReiter_aktiv is the entry point: it binds and scales the views once through getViews
 * on the instance kept in me, stores the chosen tab, and then hides the panel for tab 0 or fills
 * it. Filling goes through setStatTextsGlobal or setStatTextsSegment, picked by the static segment
 * flag. Tab and flag are static, so they apply to whichever instance was constructed last.
 * refreshBenzinPreis rewrites only the fuel cost cell when the price setting changes.
 */
package com.valdatia.trackdrive.visibles.stats;

import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdatia.basic.Typo;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.prefs.Prefs;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.visi_elements.TD_View;

/**
 * Diese Klasse stellt die Anzeige von gemessenen Statistiken dar.
 * 
 * Diese Anzeige hat 4 Reiter (Global, Fahren, Hoehe, Verbrauch)
 */

public class StatsAnsicht extends TD_View {
	// ___________________________ATTRIBUTE___________________________
	private static int reiter_aktiv = 0;
	/**
	 * Chooses between segment and global fields, but only when setReiter_aktiv fills the panel;
	 * setSegmentModeActive only flips it, so the shown numbers change on the next setReiter_aktiv
	 * call.
	 */
	private static boolean segmentMode = false;
	/**
	 * Heading texts for the two modes, loaded in the constructor and loaded again from the
	 * heading's context in getViews.
	 */
	private String globaltext = "";
	private String segmenttext = "";

	// Views
	private TextView uberschrift, uberschrift2;
	/**
	 * The ten cells, five rows per column. They stay null until getViews runs, and links1 doubles
	 * as the "already bound" marker there.
	 */
	private StatsElement links1, rechts1, links2, rechts2, links3, rechts3, links4, rechts4, links5, rechts5;

	/**
	 * Set to the newest instance by the constructor; every static method reaches the views through
	 * it, so it must be set before setReiter_aktiv or refreshBenzinPreis is called.
	 */
	private static StatsAnsicht me;

	/**
	 * mTrackDrive is also used from the static methods, so it is a static member of TD_View and
	 * must already be set when this constructor runs.
	 */
	public StatsAnsicht() {
		super();
		me = this;
		globaltext=mTrackDrive.getString(R.string.stats_gesamtstrecke);
		segmenttext=mTrackDrive.getString(R.string.stats_segment);
	}

	// /////////////////////////////////////////////////////////////////////////
	// SETUP UND UEBERGABEN
	// /////////////////////////////////////////////////////////////////////////

	private void getViews() {
		// Binds and scales the views only on the first call; later calls return at once because
		// links1 is no longer null.
		if (this.links1 == null) {
			//Scaling

			float x = Res.screenMaxX;
			// All margins and paddings below are fractions of the screen size from Res, so the
			// layout scales with the display.
			float y = Res.screenMaxY;

			// The stats container is found inside the main layout, and both columns are then
			// looked up inside it.
			LinearLayout llstats = (LinearLayout) mTrackDrive.findViewById(R.id.td_mainlayout).findViewById(R.id.td_stats);
			RelativeLayout rl_links = (RelativeLayout) llstats.findViewById(R.id.td_stat_links);
			RelativeLayout rl_rechts = (RelativeLayout) llstats.findViewById(R.id.td_stat_rechts);
			// Side padding is 5% of the screen width; for example, with a screenMaxX of 1000 each
			// side gets 50 px.
			llstats.setPadding((int)(x*0.05f), 0, (int)(x*0.05f), 0);

			// Width MATCH_PARENT with weight 1.0. The margins are 4% of the width at the sides and
			// 2.5% of the height at the top and bottom, so with an 800 px screenMaxY the vertical
			// margin is 20 px.
			LinearLayout.LayoutParams llp= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
			llp.setMargins((int)(x*0.04f), (int)(y*0.025f), (int)(x*0.04f),(int)(y*0.025f));
			llp.gravity=Gravity.CENTER_VERTICAL;

			RelativeLayout.LayoutParams rlp= new RelativeLayout.LayoutParams((ViewGroup.LayoutParams)rl_links.findViewById(R.id.trennstrich_1).getLayoutParams());
			rlp.setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			
			// The same llp object is given to both columns, so any change to llp affects both; the
			// inner padding is 2.5% of the width at the sides, 1.5% of the height at the top and
			// 2% at the bottom.
			rl_links.setLayoutParams(llp);
			rl_links.setPadding((int)(x*0.025f), (int)(y*0.015f),(int) (x*0.025f), (int)(y*0.02f));
			
			
			// Both column layouts contain views with the same ids, so every lookup is made on the
			// column's own container to get that column's view.
			this.uberschrift = (TextView) rl_links.findViewById(R.id.stats_ueberschrift);
			RelativeLayout.LayoutParams rlp1= (RelativeLayout.LayoutParams) uberschrift.getLayoutParams();
			// The heading gets a bottom margin of 3% of the screen height; the five separator
			// lines after it get 0.5% above and below.
			rlp1.setMargins(0, 0, 0, (int)(0.03*y));
			((RelativeLayout.LayoutParams) rl_links.findViewById(R.id.trennstrich_1).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_links.findViewById(R.id.trennstrich_2).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_links.findViewById(R.id.trennstrich_3).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_links.findViewById(R.id.trennstrich_4).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_links.findViewById(R.id.trennstrich_5).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));

			// The right column gets the same params object and padding as the left one, so the two
			// columns look the same.
			rl_rechts.setLayoutParams(llp);
			rl_rechts.setPadding((int)(x*0.025f), (int)(y*0.015f),(int) (x*0.025f), (int)(y*0.02f));

			// The right column's heading is cleared further down, so only the left heading shows
			// the global or segment title.
			this.uberschrift2 = (TextView) rl_rechts.findViewById(R.id.stats_ueberschrift);
			((RelativeLayout.LayoutParams) uberschrift2.getLayoutParams()).setMargins(0, 0, 0, (int)(0.03*y));
			((RelativeLayout.LayoutParams) rl_rechts.findViewById(R.id.trennstrich_1).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_rechts.findViewById(R.id.trennstrich_2).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_rechts.findViewById(R.id.trennstrich_3).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_rechts.findViewById(R.id.trennstrich_4).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));
			((RelativeLayout.LayoutParams) rl_rechts.findViewById(R.id.trennstrich_5).getLayoutParams()).setMargins(0, (int)(y*0.005f), 0, (int)(y*0.005f));

			// Overwrites the texts from the constructor with strings taken from the heading's own
			// context.
			globaltext = uberschrift.getContext().getString(R.string.stats_gesamtstrecke);
			segmenttext = uberschrift.getContext().getString(R.string.stats_segment);

			// Value text size is 5% of the screen height, for example 40 for a screenMaxY of 800.
			// It goes to every StatsElement, while both headings are sized through Typo with a
			// factor of 1/16.
			int textsize = (int) (Res.screenMaxY * 0.05);
			Typo.setTextSize(uberschrift, 1.0f/16.0f);
			Typo.setTextSize(uberschrift2, 1.0f/16.0f);
			uberschrift2.setText("");

			// Each StatsElement wraps the label, unit and value TextViews of one row; the ids
			// beschreibung1..5, einheit1..5 and wert1..5 are the same in both columns.
			this.links1 = new StatsElement((TextView) rl_links.findViewById(R.id.beschreibung1), (TextView) rl_links.findViewById(R.id.einheit1), (TextView) rl_links.findViewById(R.id.wert1), textsize);
			this.links2 = new StatsElement((TextView) rl_links.findViewById(R.id.beschreibung2), (TextView) rl_links.findViewById(R.id.einheit2), (TextView) rl_links.findViewById(R.id.wert2), textsize);
			this.links3 = new StatsElement((TextView) rl_links.findViewById(R.id.beschreibung3), (TextView) rl_links.findViewById(R.id.einheit3), (TextView) rl_links.findViewById(R.id.wert3), textsize);
			this.links4 = new StatsElement((TextView) rl_links.findViewById(R.id.beschreibung4), (TextView) rl_links.findViewById(R.id.einheit4), (TextView) rl_links.findViewById(R.id.wert4), textsize);
			this.links5 = new StatsElement((TextView) rl_links.findViewById(R.id.beschreibung5), (TextView) rl_links.findViewById(R.id.einheit5), (TextView) rl_links.findViewById(R.id.wert5), textsize);
			
			this.rechts1 = new StatsElement((TextView) rl_rechts.findViewById(R.id.beschreibung1), (TextView) rl_rechts.findViewById(R.id.einheit1), (TextView) rl_rechts.findViewById(R.id.wert1), textsize);
			this.rechts2 = new StatsElement((TextView) rl_rechts.findViewById(R.id.beschreibung2), (TextView) rl_rechts.findViewById(R.id.einheit2), (TextView) rl_rechts.findViewById(R.id.wert2), textsize);
			this.rechts3 = new StatsElement((TextView) rl_rechts.findViewById(R.id.beschreibung3), (TextView) rl_rechts.findViewById(R.id.einheit3), (TextView) rl_rechts.findViewById(R.id.wert3), textsize);
			this.rechts4 = new StatsElement((TextView) rl_rechts.findViewById(R.id.beschreibung4), (TextView) rl_rechts.findViewById(R.id.einheit4), (TextView) rl_rechts.findViewById(R.id.wert4), textsize);
			this.rechts5 = new StatsElement((TextView) rl_rechts.findViewById(R.id.beschreibung5), (TextView) rl_rechts.findViewById(R.id.einheit5), (TextView) rl_rechts.findViewById(R.id.wert5), textsize);			
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ANZEIGE GLOBAL
	// /////////////////////////////////////////////////////////////////////////
	private void setStatTextsGlobal(Track mTrack) {
		// reiter_aktiv picks the tab: 1 overview, 2 driving, 3 height, and any other value gets
		// the fuel branch. Tab 0 never gets here, because setReiter_aktiv hides the panel instead.
		if (reiter_aktiv == 1) {
			// --- GLOBAL---
			uberschrift.setText(globaltext);
			// Labels come from the application context of the heading view; each row sets label,
			// then unit, then value.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.unit_Strecke_Bezeichnung));
			// The distance and time unit calls receive the same value as the number, so the unit
			// label can depend on the amount. Speed, by contrast, asks for its unit without an
			// argument.
			links1.setEinheit(DDApp.units().strecke.getEinheit(mTrack.mStats.stat_global_strecke));
			links1.setWert(               DDApp.units().strecke.getWert( mTrack.mStats.stat_global_strecke )        );
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.zeit));
			rechts1.setEinheit(DDApp.units().zeit.getEinheit(mTrack.mStats.stat_global_zeit));
			rechts1.setWert(			   DDApp.units().zeit.getWert( mTrack.mStats.stat_global_zeit )			       );

			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_vMax));
			links2.setEinheit(DDApp.units().speed.getEinheit());
			links2.setWert(                DDApp.units().speed.getWert( mTrack.mStats.stat_global_speed_max)            );
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_vAvg));
			rechts2.setEinheit(DDApp.units().speed.getEinheit());
			rechts2.setWert(                DDApp.units().speed.getWert(mTrack.mStats.stat_global_speed_avg)           );

			// Rows 3 to 5 depend on the car type. A GPS car shows lateral, acceleration and
			// braking g values, and any other type shows rpm, power and torque maximum and
			// average.
			if (mTrack.car.getType() == CarObject.CO_TYPE.GPS) {
				links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_1));
				links3.setEinheit(DDApp.units().g_quer.getEinheit());
				links3.setWert(                DDApp.units().g_quer.getWert(mTrack.mStats.stat_global_gQuer_max)          );
				rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_2));
				rechts3.setEinheit(DDApp.units().g_quer.getEinheit());
				rechts3.setWert(               DDApp.units().g_quer.getWert(mTrack.mStats.stat_global_gQuer_avg)           );
				links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_3));
				links4.setEinheit(DDApp.units().g_langs.getEinheit());
				links4.setWert(                DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gAcc_max)          );
				rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_4));
				rechts4.setEinheit(DDApp.units().g_langs.getEinheit());
				rechts4.setWert(               DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gAcc_avg)           );
				links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_5));
				links5.setEinheit(DDApp.units().g_langs.getEinheit());
				links5.setWert(                DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gBrems_max)        );
				rechts5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_6));
				rechts5.setEinheit(DDApp.units().g_langs.getEinheit());
				rechts5.setWert(               DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gBrems_avg)         );
			} else {
				links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehzahlMax));
				links3.setEinheit(DDApp.units().drehzahl.getEinheit());
				links3.setWert(                DDApp.units().drehzahl.getWert(mTrack.mStats.stat_global_rpm_max)          );
				rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehzahlAvg));
				rechts3.setEinheit(DDApp.units().drehzahl.getEinheit());
				rechts3.setWert(               DDApp.units().drehzahl.getWert(mTrack.mStats.stat_global_rpm_avg)           );
				links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_LeistungMax));
				links4.setEinheit(DDApp.units().leistung.getEinheit());
				links4.setWert(                DDApp.units().leistung.getWert(mTrack.mStats.stat_global_leistung_max)     );
				rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_LeistungAvg));
				rechts4.setEinheit(DDApp.units().leistung.getEinheit());
				rechts4.setWert(               DDApp.units().leistung.getWert(mTrack.mStats.stat_global_leistung_avg)      );
				links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehmomentMax));
				links5.setEinheit(DDApp.units().drehmo.getEinheit());
				links5.setWert(                DDApp.units().drehmo.getWert(mTrack.mStats.stat_global_drehmo_max)        	 );
				rechts5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehmomentAvg));
				rechts5.setEinheit(DDApp.units().drehmo.getEinheit());
				rechts5.setWert(               DDApp.units().drehmo.getWert(mTrack.mStats.stat_global_drehmo_avg)          );
			}
		} else if (reiter_aktiv == 2) {
			// --- FAHREN---
			uberschrift.setText(globaltext);
			// The driving tab repeats the g rows of the GPS overview in rows 1 to 3, whatever the
			// car type.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_1));
			links1.setEinheit(DDApp.units().g_quer.getEinheit());
			links1.setWert(        DDApp.units().g_quer.getWert(mTrack.mStats.stat_global_gQuer_max)		);
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_2));
			rechts1.setEinheit(DDApp.units().g_quer.getEinheit());
			rechts1.setWert(       DDApp.units().g_quer.getWert(mTrack.mStats.stat_global_gQuer_avg)			);
			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_3));
			links2.setEinheit(DDApp.units().g_langs.getEinheit());
			links2.setWert(        DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gAcc_max)		  );
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_4));
			rechts2.setEinheit(DDApp.units().g_langs.getEinheit());
			rechts2.setWert(DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gAcc_avg)           			      );
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_5));
			links3.setEinheit(DDApp.units().g_langs.getEinheit());
			links3.setWert(        DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gBrems_max)        );
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_6));
			rechts3.setEinheit(DDApp.units().g_langs.getEinheit());
			rechts3.setWert(       DDApp.units().g_langs.getWert(mTrack.mStats.stat_global_gBrems_avg)         );
			links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_7));
			// Full-throttle share and gear changes are formatted here with fixed unit strings
			// rather than through the unit objects.
			links4.setEinheit("%");
			// The cast cuts off the fraction, so a share of 37.9 shows as "37".
			links4.setWert(String.valueOf((int) mTrack.mStats.stat_global_vollgasTeil));
			rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_8));
			rechts4.setEinheit("#");
			rechts4.setWert(Integer.toString(mTrack.mStats.stat_global_gangWechsel));
			// Row 5 is unused on this tab and is blanked, because otherwise the cells would keep
			// the text of the tab shown before.
			links5.setBeschreibung("");
			links5.setEinheit("");
			links5.setWert("");
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		} else if (reiter_aktiv == 3) {
			// --- HÖHE---
			uberschrift.setText(globaltext);
			// The height tab repeats the overview's distance row and then shows the summed height,
			// minimum and maximum height through the same height unit object.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.unit_Strecke_Bezeichnung));
			links1.setEinheit(DDApp.units().strecke.getEinheit(mTrack.mStats.stat_global_strecke));
			links1.setWert(DDApp.units().strecke.getWert(mTrack.mStats.stat_global_strecke)	);
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_7));
			rechts1.setEinheit(DDApp.units().hoehe.getEinheit());
			// The unit label and the number for the summed height are taken from the same unit
			// object. Keep them paired as they are when editing this row, and in the segment
			// version too.
			rechts1.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_global_hSumme_Max)						);
			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_5));
			links2.setEinheit(DDApp.units().hoehe.getEinheit());
			links2.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_global_hMin)							);
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_6));
			rechts2.setEinheit(DDApp.units().hoehe.getEinheit());
			rechts2.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_global_hMax)						);
			// Left and right curve counts are shown as plain numbers with "#" as the unit.
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_2));
			links3.setEinheit("#");
			links3.setWert(String.valueOf(mTrack.mStats.stat_global_kurvenL));
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_3));
			rechts3.setEinheit("#");
			rechts3.setWert(String.valueOf(mTrack.mStats.stat_global_kurvenR));

			// Rows 4 and 5 are blanked so the text of an earlier tab doesn't stay on screen.
			links4.setBeschreibung("");
			links4.setEinheit("");
			links4.setWert("");
			rechts4.setBeschreibung("");
			rechts4.setEinheit("");
			rechts4.setWert("");
			links5.setBeschreibung("");
			links5.setEinheit("");
			links5.setWert("");
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		} else {
			// ___________________________REITER4:
			// FUEL___________________________
			uberschrift.setText(globaltext);
			// Fuel tab. It is reached for 4 and for any value outside 1 to 3.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_1));
			links1.setEinheit(DDApp.units().verbrauch.getEinheit());			
			// getWertTD gets both the per-100-km and the per-hour figure, cast to float, and
			// returns the value string; the unit label comes separately from getEinheit.
			String s = DDApp.units().verbrauch.getWertTD((float)mTrack.mStats.stat_global_BENZIN_max_p_100km, (float)mTrack.mStats.stat_global_BENZIN_max_p_h);
			links1.setWert(s);		
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_3));
			rechts1.setEinheit(DDApp.units().verbrauch.getEinheit());
			
			s =	DDApp.units().verbrauch.getWertTD((float)mTrack.mStats.stat_global_BENZIN_avg_p_100km, (float)mTrack.mStats.stat_global_BENZIN_avg_p_h);
			rechts1.setWert(s);

			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_2));
			// The CO2 rows use fixed units. The maximum and average values are cast to int, which
			// cuts off the fraction, so 3.9 shows as "3".
			links2.setEinheit("kg/h");
			links2.setWert(Integer.toString((int) mTrack.mStats.stat_global_CO2_max));
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_4));
			rechts2.setEinheit("g/km");
			rechts2.setWert(Integer.toString((int) mTrack.mStats.stat_global_CO2_avg));
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_5));
			links3.setEinheit(DDApp.units().verbrauch.getVolumenEinheit());
			// The absolute amount is kept in litres and converted for display by the volume unit
			// methods of the same unit object.
			links3.setWert(DDApp.units().verbrauch.getVolumenWert((float) mTrack.mStats.stat_global_BENZIN_abs_in_liter));
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_6));
			rechts3.setEinheit("kg");
			// Absolute CO2 uses the Res.df format, while the cost below uses Res.df2.
			rechts3.setWert(Res.df.format(mTrack.mStats.stat_global_CO2_abs));

			// The stored currency id is used as an index into the waehrungen_name array, so an id
			// outside the array throws ArrayIndexOutOfBoundsException.
			int waehrung = Prefs.Globals.WaehrungsID.get();
			String w = (uberschrift.getContext().getResources().getStringArray(R.array.waehrungen_name))[waehrung];

			links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_7));
			links4.setEinheit(w);
			// Cost is litres times the configured price; for example, 12.5 litres at 1.80 gives
			// 22.5, formatted with Res.df2. refreshBenzinPreis rewrites this cell with the same
			// formula.
			links4.setWert(Res.df2.format(mTrack.mStats.stat_global_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis));
			rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_8));
			rechts4.setEinheit("kWh");
			// Energy and efficiency are rounded with Math.round, so 2.5 shows as 3 and 2.4 as 2.
			rechts4.setWert(Integer.toString(Math.round(mTrack.mStats.stat_global_energieVerbrauch)));
			links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_9));
			links5.setEinheit("%");
			links5.setWert(Integer.toString(Math.round(mTrack.mStats.stat_global_motorWirkGrad)));
			// Only the right cell of row 5 is blank on this tab, because the left one holds the
			// efficiency.
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		}
	}

	/**
	 * Returns the stored tab, where 0 means the panel is hidden.
	 */
	public static int getReiter_aktiv() { return reiter_aktiv; }

	/**
	 * Stores the mode flag only and updates no view; call setReiter_aktiv afterwards to show the
	 * other set of numbers.
	 */
	public static void setSegmentModeActive(boolean segment){segmentMode=segment;}
	public static boolean isSegmentMode(){ return segmentMode;}
	
	/**
	 * Switches tabs and redraws. Because it goes through me, an instance must have been
	 * constructed first, or the call fails with a NullPointerException.
	 */
	public static void setReiter_aktiv(int reiter_aktiv) {
		// Views are bound before anything else, so the fill methods below never see null cells; on
		// later calls this returns at once.
		me.getViews();
		// The tab is stored before filling, because the fill methods read the static field rather
		// than a parameter.
		StatsAnsicht.reiter_aktiv = reiter_aktiv;
		if(reiter_aktiv==0){
			// INVISIBLE hides the panel but keeps its space in the layout, and the cells keep
			// their old texts until the next fill.
			mTrackDrive.findViewById(R.id.td_stats).setVisibility(View.INVISIBLE);
		}else{
			mTrackDrive.findViewById(R.id.td_stats).setVisibility(View.VISIBLE);
			// Passes the static mTrack, which must be non-null here, since the fill methods read
			// its statistics at once.
			if (isSegmentMode()) me.setStatTextsSegment(mTrack); else me.setStatTextsGlobal(mTrack);
		}
	}

	/**refresht den Benzinpreis-Wert, wenn dieser veraendert wurde und auf der aktuellen Seite sichtbar ist.*/
	public static void refreshBenzinPreis(){
		// The cost cell is rewritten only while the fuel tab is shown and a track exists. The tab
		// can only be 4 after setReiter_aktiv has run getViews, so links4 is bound by then.
		if (mTrack!=null && reiter_aktiv==4){
			// Uses the same fields and formula as row 4 of the fuel tab, so the cell matches a
			// full redraw in the active mode.
			if (isSegmentMode()) me.links4.setWert(Res.df2.format(mTrack.mStats.stat_segment_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis));
			else me.links4.setWert(Res.df2.format(mTrack.mStats.stat_global_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis));
		}
	}	
	// ///////////////////////////////////////////////////
	// draw und Berechnungen
	// ///////////////////////////////////////////////////

	@Override
	public void drawself(Canvas canvas) {
		// WIRD HIER NICHT BENOETIGT
	}

	// /////////////////////////////////////////////////////////////////////////
	// ANZEIGE SEGMENT
	// /////////////////////////////////////////////////////////////////////////
	private void setStatTextsSegment(Track mTrack) {
		// Mirrors setStatTextsGlobal row by row, with the same tab numbers, labels and units, but
		// reads the stat_segment_ fields and shows segmenttext as the heading. Edit the two
		// methods together to keep the views the same.
		if (reiter_aktiv == 1) {
			// --- GLOBAL---
			uberschrift.setText(segmenttext);
			// Distance and time again pass the value to the unit call as well as to the value
			// call.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.unit_Strecke_Bezeichnung));
			links1.setEinheit(DDApp.units().strecke.getEinheit(mTrack.mStats.stat_segment_strecke));
			links1.setWert(               DDApp.units().strecke.getWert( mTrack.mStats.stat_segment_strecke )			  );
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.zeit));
			rechts1.setEinheit(DDApp.units().zeit.getEinheit(mTrack.mStats.stat_segment_zeit));
			rechts1.setWert(			   DDApp.units().zeit.getWert( mTrack.mStats.stat_segment_zeit )				  );

			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_vMax));
			links2.setEinheit(DDApp.units().speed.getEinheit());
			links2.setWert(                DDApp.units().speed.getWert( mTrack.mStats.stat_segment_speed_max)			   );
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_vAvg));
			rechts2.setEinheit(DDApp.units().speed.getEinheit());
			rechts2.setWert(                DDApp.units().speed.getWert(mTrack.mStats.stat_segment_speed_avg)			  );


			// Same car-type split as the global overview: g values for GPS cars, otherwise rpm,
			// power and torque.
			if (mTrack.car.getType() == CarObject.CO_TYPE.GPS) {
				links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_1));
				links3.setEinheit(DDApp.units().g_quer.getEinheit());
				links3.setWert(                DDApp.units().g_quer.getWert(mTrack.mStats.stat_segment_gQuer_max)			  );
				rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_2));
				rechts3.setEinheit(DDApp.units().g_quer.getEinheit());
				rechts3.setWert(               DDApp.units().g_quer.getWert(mTrack.mStats.stat_segment_gQuer_avg)			  );
				links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_3));
				links4.setEinheit(DDApp.units().g_langs.getEinheit());
				links4.setWert(                DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gAcc_max)			  );
				rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_4));
				rechts4.setEinheit(DDApp.units().g_langs.getEinheit());
				rechts4.setWert(               DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gAcc_avg)			  );
				links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_5));
				links5.setEinheit(DDApp.units().g_langs.getEinheit());
				links5.setWert(                DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gBrems_max)			  );
				rechts5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_6));
				rechts5.setEinheit(DDApp.units().g_langs.getEinheit());
				rechts5.setWert(               DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gBrems_avg)			  );
			} else {
				links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehzahlMax));
				links3.setEinheit(DDApp.units().drehzahl.getEinheit());
				links3.setWert(                DDApp.units().drehzahl.getWert(mTrack.mStats.stat_segment_rpm_max)			  );
				rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehzahlAvg));
				rechts3.setEinheit(DDApp.units().drehzahl.getEinheit());
				rechts3.setWert(               DDApp.units().drehzahl.getWert(mTrack.mStats.stat_segment_rpm_avg)			  );
				links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_LeistungMax));
				links4.setEinheit(DDApp.units().leistung.getEinheit());
				links4.setWert(                DDApp.units().leistung.getWert(mTrack.mStats.stat_segment_leistung_max)		  );
				rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_LeistungAvg));
				rechts4.setEinheit(DDApp.units().leistung.getEinheit());
				rechts4.setWert(               DDApp.units().leistung.getWert(mTrack.mStats.stat_segment_leistung_avg)		  );
				links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehmomentMax));
				links5.setEinheit(DDApp.units().drehmo.getEinheit());
				links5.setWert(                DDApp.units().drehmo.getWert(mTrack.mStats.stat_segment_drehmo_max)			  );
				rechts5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_DrehmomentAvg));
				rechts5.setEinheit(DDApp.units().drehmo.getEinheit());
				rechts5.setWert(               DDApp.units().drehmo.getWert(mTrack.mStats.stat_segment_drehmo_avg)			  );
			}
		} else if (reiter_aktiv == 2) {
			// --- FAHREN---
			uberschrift.setText(segmenttext);		
			// Driving tab for the segment: g rows 1 to 3, then full-throttle share and gear
			// changes.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_1));
			links1.setEinheit(DDApp.units().g_quer.getEinheit());
			links1.setWert(        DDApp.units().g_quer.getWert(mTrack.mStats.stat_segment_gQuer_max)				   		);
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_2));
			rechts1.setEinheit(DDApp.units().g_quer.getEinheit());
			rechts1.setWert(       DDApp.units().g_quer.getWert(mTrack.mStats.stat_segment_gQuer_avg)			        	  );
			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_3));
			links2.setEinheit(DDApp.units().g_langs.getEinheit());
			links2.setWert(        DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gAcc_max)			        	  );
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_4));
			rechts2.setEinheit(DDApp.units().g_langs.getEinheit());
			rechts2.setWert(       DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gAcc_avg)			        	  );
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_5));
			links3.setEinheit(DDApp.units().g_langs.getEinheit());
			links3.setWert(        DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gBrems_max)			       		  );
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_6));
			rechts3.setEinheit(DDApp.units().g_langs.getEinheit());
			rechts3.setWert(       DDApp.units().g_langs.getWert(mTrack.mStats.stat_segment_gBrems_avg)			       		  );
			links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_7));
			links4.setEinheit("%");
			// Truncated by the int cast, as in the global version.
			links4.setWert(String.valueOf((int) mTrack.mStats.stat_segment_vollgasTeil));
			rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R2_8));
			rechts4.setEinheit("#");
			rechts4.setWert(Integer.toString(mTrack.mStats.stat_segment_gangWechsel));
			// Row 5 is blanked so earlier text does not stay on screen.
			links5.setBeschreibung("");
			links5.setEinheit("");
			links5.setWert("");
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		} else if (reiter_aktiv == 3) {
			// --- HÖHE---
			uberschrift.setText(segmenttext);
			// Height tab for the segment. Rows 1 to 3 are filled and rows 4 and 5 are blanked
			// below.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.unit_Strecke_Bezeichnung));
			links1.setEinheit(DDApp.units().strecke.getEinheit(mTrack.mStats.stat_segment_strecke));
			links1.setWert(DDApp.units().strecke.getWert(mTrack.mStats.stat_segment_strecke)		   					     );
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_7));
			rechts1.setEinheit(DDApp.units().hoehe.getEinheit());
			// The segment version of the summed-height row; keep its unit and value paired with
			// the global row.
			rechts1.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_segment_hSumme_Max)						 		 );
			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_5));
			links2.setEinheit(DDApp.units().hoehe.getEinheit());
			links2.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_segment_hMin)							     );
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_6));
			rechts2.setEinheit(DDApp.units().hoehe.getEinheit());
			rechts2.setWert(DDApp.units().hoehe.getWert(mTrack.mStats.stat_segment_hMax)						    	 );
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_2));
			links3.setEinheit("#");
			links3.setWert(String.valueOf(mTrack.mStats.stat_segment_kurvenL));
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R3_3));
			rechts3.setEinheit("#");
			rechts3.setWert(String.valueOf(mTrack.mStats.stat_segment_kurvenR));

			// Rows 4 and 5 are cleared for the same reason as on the global height tab.
			links4.setBeschreibung("");
			links4.setEinheit("");
			links4.setWert("");
			rechts4.setBeschreibung("");
			rechts4.setEinheit("");
			rechts4.setWert("");
			links5.setBeschreibung("");
			links5.setEinheit("");
			links5.setWert("");
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		} else {
			// ___________________________REITER4:
			// FUEL___________________________
			uberschrift.setText(segmenttext);
			// Segment fuel tab, also reached for any tab value outside 1 to 3.
			links1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_1));
			links1.setEinheit(DDApp.units().verbrauch.getEinheit());
			// Maximum and average consumption each pass both the per-100-km and the per-hour
			// figure to getWertTD.
			String s = DDApp.units().verbrauch.getWertTD((float)mTrack.mStats.stat_segment_BENZIN_max_p_100km, (float)mTrack.mStats.stat_segment_BENZIN_max_p_h);
			links1.setWert(s);
			rechts1.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_3));
			rechts1.setEinheit(DDApp.units().verbrauch.getEinheit());
			s =DDApp.units().verbrauch.getWertTD((float)mTrack.mStats.stat_segment_BENZIN_avg_p_100km, (float)mTrack.mStats.stat_segment_BENZIN_avg_p_h);
			rechts1.setWert(s);

			links2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_2));
			links2.setEinheit("kg/h");
			links2.setWert(Integer.toString((int) mTrack.mStats.stat_segment_CO2_max));
			rechts2.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_4));
			rechts2.setEinheit("g/km");
			rechts2.setWert(Integer.toString((int) mTrack.mStats.stat_segment_CO2_avg));
			links3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_5));
			links3.setEinheit(DDApp.units().verbrauch.getVolumenEinheit());
			links3.setWert(DDApp.units().verbrauch.getVolumenWert((float)mTrack.mStats.stat_segment_BENZIN_abs_in_liter));
			rechts3.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_6));
			rechts3.setEinheit("kg");
			rechts3.setWert(Res.df.format(mTrack.mStats.stat_segment_CO2_abs));

			// The currency name is looked up again on every fill, so a changed currency setting
			// shows up on the next redraw.
			int waehrung = Prefs.Globals.WaehrungsID.get();
			String w = (uberschrift.getContext().getResources().getStringArray(R.array.waehrungen_name))[waehrung];

			links4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_7));
			links4.setEinheit(w);
			// Segment litres times the configured price, the same value that refreshBenzinPreis
			// writes while segment mode is on.
			links4.setWert(Res.df2.format(mTrack.mStats.stat_segment_BENZIN_abs_in_liter * TrackDrive.settings.benzinPreis));
			rechts4.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_8));
			rechts4.setEinheit("kWh");
			rechts4.setWert(Integer.toString(Math.round(mTrack.mStats.stat_segment_energieVerbrauch)));
			links5.setBeschreibung(uberschrift.getContext().getApplicationContext().getString(R.string.TD_Stats_R4_9));
			links5.setEinheit("%");
			links5.setWert(Integer.toString(Math.round(mTrack.mStats.stat_segment_motorWirkGrad)));
			// The right cell of row 5 stays empty on the fuel tab.
			rechts5.setBeschreibung("");
			rechts5.setEinheit("");
			rechts5.setWert("");
		}
	}	
}
