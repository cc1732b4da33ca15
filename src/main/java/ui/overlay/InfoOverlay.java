/*
 * Static info screen that draws a title card built from the info title string and shows only the
 * speech status icon, which flips the speech preference when pressed. Refresh hands control back
 * through context.onPrepared, and the other callbacks do nothing.
 */
package ui.overlay;

import android.app.Activity;
import android.graphics.Canvas;

import app.overlay.Drawables;
import app.overlay.OverlayStrings;
import app.prefs.PrefRegistry;
import overlay.Overlay;
import overlay.TitleOverlay;

public class InfoOverlay extends BaseOverlay {

	Overlay drawable;
	
	public InfoOverlay(String name, OverlayContext context, Activity activity) {
		super(name, context);
		// Built once from the activity's resources and title string, then drawn on every onDraw.
		drawable = new TitleOverlay(activity.getResources(), activity.getString(OverlayStrings.infoTitle));
	}
	
	@Override
	public boolean isLocked() {
		return false;
	}
	
	@Override
	public void onEnter() {
	}
	
	@Override
	public void onPrimaryAction() {
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onRefresh() {
		context.onPrepared();
	}

	@Override
	public void onDraw(Canvas c) {
		drawable.draw(c);
	}
	
	@Override
	public void onShow() {
		context.getToolbar().showStatusIcon();
	}

	@Override
	public void onMenuPressed() {
		if (PrefRegistry.GeneralPrefs.speechCheckbox.getValue()){
			PrefRegistry.GeneralPrefs.speechCheckbox.setValue(false);
			context.getToolbar().statusIcon.setImageResource(Drawables.iconOff);
		}else{
			PrefRegistry.GeneralPrefs.speechCheckbox.setValue(true);
			context.getToolbar().statusIcon.setImageResource(Drawables.iconOn);
		}
	}

	@Override
	public void onCancel() {
	}
}
