/*
 * Map-mode overlay that briefly replaces the map layers with a large value readout whenever a
 * maximum of a valid type is reported, and can also speak that value. onMaximum stores the values
 * and raises hasFreshData, a handler message clears the flag three seconds later, and onDraw picks
 * either the readout or the layers from that flag. The fourth tab toggles the map, and the menu
 * button toggles the speech preference and its icon.
 */
package ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.application.BaseApplication;
import app.sound.SoundController;
import app.maxima.Maximum;
import app.maxima.MaximaTracker;
import app.overlay.Drawables;
import app.overlay.OverlayStrings;
import app.prefs.PrefRegistry;
import app.util.ValueValidator;
import com.valdatia.trackdrive.TrackDriveV2;
import overlay.LocationMarker;
import overlay.ValueOverlay;

public class DataOverlay extends BaseOverlay implements MaximaTracker.MaximaListener {

	public LocationMarker viewDrawable;
	private ValueOverlay valueDrawable;
    /**
     * Read by onDraw on every frame, set by onMaximum and cleared by resetHandler.
     */
    boolean hasFreshData = false;

    /** empfange Nachricht um Box nur bestimmte Zeit anzuzeigen */
    private Handler resetHandler = new Handler() {

		  public void handleMessage(Message msg){
			  hasFreshData = false;
		  }
	  };

	public DataOverlay(String name, OverlayContext context) {
		super(name, context);
		viewDrawable = new LocationMarker(context.getMapView());
		
		Context appC = BaseApplication.getAppContext();
		valueDrawable = new ValueOverlay(appC.getResources());
		
		// The live route and the position, drawn under the other layers.
		addLayer(viewDrawable);
		addLayer(context.getOverlayManager().getTitleOverlay());
		addLayer(context.getOverlayManager().getSpacerOverlay());

		addTouchLayer(context.getOverlayManager().getZoomOverlay());
	}

	@Override
	public boolean isLocked() {
		return true;
	}

	@Override
	public void onMaximum(Maximum maximum) {
		
		if (ValueValidator.isValidType(maximum.getType())) {
			// Removing the pending reset restarts the three-second window: for maxima at 0 s and 2
			// s, the readout stays up until 5 s.
			resetHandler.removeMessages(0);
			// Decimal commas become dots for display, while the spoken text turns dots into
			// commas.
			valueDrawable.setValues(maximum.getValueString().replace(",","."), maximum.getSubtitle(), maximum.getTitle());
            if (PrefRegistry.GeneralPrefs.speechCheckbox.getValue()){
                SoundController.speak(maximum.getValueText().replace(".",","));
            }
            hasFreshData = true;
			resetHandler.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	public void onEnter() {
	}
	
	@Override
	public void onPrimaryAction() {
		// Any state other than VISIBLE counts as hidden, so a tap then shows the map.
		if (context.getMapView().getVisibility() != View.VISIBLE) {
			context.getMapView().show();
			context.getToolbar().tabFour.setText(OverlayStrings.mapShownLabel);
		} else {
			context.getMapView().hide();
			context.getToolbar().tabFour.setText(OverlayStrings.mapHiddenLabel);
		}
	}

	@Override
	public void onExit() {
		context.getMapView().show();
	}

	@Override
	public void onRefresh() {
		context.onExitRequested();
	}

	@Override
	public void onDraw(Canvas c) {
		if (hasFreshData) {	
			valueDrawable.draw(c);
		}
		else if (context.getMapView().getVisibility() == View.VISIBLE){
			//nur malen, wenn Karte sichtbar ist
			super.onDraw(c);
		}
	}

	@Override
	public void onShow() {
		TrackDriveV2.active = true;
		// With video recorded, the map starts hidden, and showStatusIconAndTab shows tab four only
		// in that case.
		if (context.getRecorder().hasVideo) {
			context.getMapView().hide();
		}
		else {
			context.getMapView().show();
		}
		context.getToolbar().showStatusIconAndTab(context.getRecorder().hasVideo);
	}

	@Override
	public void onMenuPressed() {
        // Flips the stored speech preference and swaps the status icon to match; InfoOverlay does
        // the same.
        if (PrefRegistry.GeneralPrefs.speechCheckbox.getValue()){
            PrefRegistry.GeneralPrefs.speechCheckbox.setValue(false);
            context.getToolbar().statusIcon.setImageResource(Drawables.iconOff);
        }else{
            PrefRegistry.GeneralPrefs.speechCheckbox.setValue(true);
            context.getToolbar().statusIcon.setImageResource(app.overlay.Drawables.iconOn);
        }
	}

	@Override
	public void onCancel() {
	}

}
