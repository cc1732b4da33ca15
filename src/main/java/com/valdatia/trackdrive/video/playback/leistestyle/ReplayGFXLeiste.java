/*
 * Builds the bar-style replay overlay from separate bar elements. For each replay position,
 * newValues interpolates the track's data arrays and feeds every element, and drawself then paints
 * them in a fixed order. Two pieces of shared state control what is shown: showGang picks gear or
 * longitudinal G, and vario_selection with its matching vario instance picks which data feeds the
 * vario bar. Touches run through onDown, onMove and onUp: a press is armed, cancelled if the
 * finger leaves its area, and acted on at release.
 */
package com.valdatia.trackdrive.video.playback.leistestyle;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.Maxima;
import com.valdatia.trackdrive.video.playback.ReplayStyle;

/*
 * ReplayGFXLeiste
 * 
 * stellt die Replay-Werte als Leistengrafik dar (G-Kräfte, Gas/Bremse, Gang bzw. Längs-G,
 * Maxima, Zeit/Strecke und einen umschaltbaren Vario-Bereich).
 */
public final class ReplayGFXLeiste extends ReplayStyle {

	private final Gquer mGquer;
	private final Throttle mThrottle;
	private final GangLeiste mGangLeiste;
	private final GlangsLeiste mGlangsLeiste;
	private final MaxDisplay mMaxDisplay;
	private final ZeitStreckeLeiste mZeitStrecke;
	
	/*
	 * Vario - für jede Messgröße (Drehzahl, Drehmoment, Leistung, Geschwindigkeit)
	 * eine Vario-Instanz
	 */
	private final VarioLeiste.VarioRPM vario_rpm;
	private final VarioLeiste.VarioDrehMo vario_drehmoment;
	private final VarioLeiste.VarioPS vario_leistung;
	private final VarioLeiste.VarioSpeed vario_speed;
	/**
	 * Currently shown vario instance; it is always one of the four fields above and must name the
	 * same quantity as vario_selection.
	 */
	private VarioLeiste vario;
	
	/**
	 * Cumulative distance per sample, so distanzArray[i] is the distance driven up to sample i.
	 */
	private float[] distanzArray;
	
	/**
	 * Konstruktor der Leistendarstellung
	 */
	public ReplayGFXLeiste(Context ctx, int x, int y, Track mTrack) {

		mGquer = new  Gquer(x,y,ctx);
		mThrottle = new Throttle(x,y,mTrack.car.getType()!=CarObject.CO_TYPE.GPS);
		mGangLeiste = new GangLeiste(x, y);
		mGlangsLeiste = new GlangsLeiste(x, y);
		mMaxDisplay = new MaxDisplay(x,y);
		mZeitStrecke = new ZeitStreckeLeiste(x,y, mTrack.car.getFahrzeugName());

		// Drehzahl ist per default anfangs das erste Element
		vario_rpm = new VarioLeiste.VarioRPM(x,y,8000);
		// Power and torque are scaled against the car's maxima and speed against the track's top
		// speed, while RPM above uses a fixed 8000.
		vario_leistung = new VarioLeiste.VarioPS(x,y, mTrack.car.getMaxLeistung());
		vario_drehmoment = new VarioLeiste.VarioDrehMo(x,y, mTrack.car.getMaxDrehmo());
		vario_speed = new VarioLeiste.VarioSpeed(x, y, (int)mTrack.maxMan.oa_speed_max);
		
		vario = vario_rpm;		
		
		// Distanzarray anlegen
		distanzArray = new float[mTrack.getDrawSize()];
		// Index 0 stays 0 and data_distances[0] is not used; e.g. data_distances {x, 5, 3} gives
		// {0, 5, 8}.
		for (int i = 1; i < distanzArray.length; i++){
			distanzArray[i] = distanzArray[i-1] + mTrack.data_distances[i];
		}
		
		// GPS -> anderes Setup
		if (mTrack.car.getType() == CarObject.CO_TYPE.GPS){
			
			// Field initializers run before this body, so these assignments override the RPM and
			// showGang defaults; vario and vario_selection change together.
			vario_selection = SELECTION_SPEED;
			vario = vario_speed;
			showGang = false;
		}
		
	}
	
	@Override
	public void drawself(Canvas canvas) {
		
		mGquer.drawSelf(canvas);
		mThrottle.drawSelf(canvas);
		
		// Gang oder Längs-G anzeigen
		if (showGang) {
			mGangLeiste.drawSelf(canvas);
		}else {
			mGlangsLeiste.drawSelf(canvas);
		}
		mMaxDisplay.drawSelf(canvas);
		mZeitStrecke.drawSelf(canvas);
		vario.drawSelf(canvas);
	}
		
	@Override
	public void newValues(Track mTrack, int pos1, float interp) {
		
		// Lateral G is interpolated between samples pos1 and pos1+1, then divided by standard
		// gravity to turn m/s² into g, e.g. 4.9 m/s² gives about 0.5 g; pos1+1 must be a valid
		// index.
		mGquer.newValue(quickInt(interp, mTrack.data_g_quer[pos1], mTrack.data_g_quer[pos1+1])/9.80665f);
		
		float langs = quickInt(interp, mTrack.data_g_langs[pos1], mTrack.data_g_langs[pos1+1]);
		// The longitudinal value lets Throttle choose between throttle and brake display; coasting
		// is always passed as false here.
		mThrottle.newValue(quickInt(interp, mTrack.data_throttle[pos1], mTrack.data_throttle[pos1+1])
				,langs/9.80665f,false);
		
		
		// Gear and speed are taken at pos1 without interpolation, and this element is updated even
		// while hidden.
		mGangLeiste.newValue(mTrack.data_gang[pos1], mTrack.data_speed[pos1]);
		
		// The longitudinal-G bar is fed only while it is visible.
		if (!showGang) mGlangsLeiste.newValue(langs);
		
		mMaxDisplay.newValue(quickInt(interp, mTrack.data_speed[pos1], mTrack.data_speed[pos1+1]));
		
		// Time is measured from the first sample, and distance is read from the cumulative array,
		// truncated to whole units.
		mZeitStrecke.newTimeStrecke(
				mTrack.data_timestamps[pos1] - mTrack.data_timestamps[0],
				(int)distanzArray[pos1]);
		
		// The data array is chosen by vario_selection, so it has to match the instance drawn by
		// drawself.
		switch (vario_selection) {
		case SELECTION_RPM:
			vario.newValue(quickInt(interp, mTrack.data_rpm[pos1],mTrack.data_rpm[pos1+1]));
			break;
		case SELECTION_DREHMO:
			vario.newValue(quickInt(interp, mTrack.data_drehmoment[pos1],mTrack.data_drehmoment[pos1+1]));
			break;
		case SELECTION_LEISTUNG:
			vario.newValue(quickInt(interp, mTrack.data_leistung[pos1],mTrack.data_leistung[pos1+1]));
			break;
		case SELECTION_SPEED:
			vario.newValue(quickInt(interp, mTrack.data_speed[pos1],mTrack.data_speed[pos1+1]));
			break;
		}
	}
	
	/*
	 * Methoden (und Variablen) für Vario-Bereich
	 */
	int vario_selection = 0;
	static final int SELECTION_RPM = 0;
	static final int SELECTION_DREHMO = 1;
	static final int SELECTION_LEISTUNG = 2;
	static final int SELECTION_SPEED = 3;
	
	/**
	 * Cycles RPM, speed, power, torque and back to RPM, updating the instance and the selection
	 * together.
	 */
	private void switch_vario(){
		switch (vario_selection) {
		case SELECTION_RPM:
			vario = vario_speed;
			vario_selection = SELECTION_SPEED;
			break;
		case SELECTION_DREHMO:
			vario = vario_rpm;
			vario_selection = SELECTION_RPM;
			break;
		case SELECTION_LEISTUNG:
			vario = vario_drehmoment;
			vario_selection = SELECTION_DREHMO;
			break;
		case SELECTION_SPEED:
			vario = vario_leistung;
			vario_selection = SELECTION_LEISTUNG;
			break;
		}
	}
	
	@Override
	public void takeMax(Maxima m) {
		mMaxDisplay.newMax(m);
		
	}

	boolean touched = false;
	boolean touched2 = false;
	boolean showGang = true;
	
	@Override
	public boolean onDown(int x, int y) {
		boolean retval = false;
		// GPS cars get no touch areas, so their speed vario and longitudinal-G display cannot be
		// switched.
		if (mTrack.car.getType() != CarObject.CO_TYPE.GPS){
			// The vario area is checked first; touched arms a vario switch, touched2 arms a
			// gear/longitudinal-G toggle, and returning true claims the gesture.
			if (vario.getRect().contains(x, y)) {
				touched = true;
				retval = true;
			} else if (mGlangsLeiste.getRect().contains(x, y)) {
				touched2 = true;
				retval = true;
			} 
		}
		return retval;
	}

	@Override
	public void onMove(int x, int y) {
		if (touched){
			// Leaving the area during the move disarms the tap, so onUp then does nothing.
			if (!vario.getRect().contains(x, y)) touched = false;
		}
		if (touched2){
			if (!mGlangsLeiste.getRect().contains(x, y)) touched2 = false;
		}
	}

	@Override
	public boolean onUp(int x, int y) {
		boolean retval = true;
			// Only an armed area acts on release; both flags are cleared afterwards, and false is
			// returned when nothing was armed.
			if (touched) {
			switch_vario();
			touched = false;
			touched2 = false;
		} else if (touched2) {
			showGang = !showGang;
			touched = false;
			touched2 = false;
		} else retval = false;
		return retval;
	}
	
}
