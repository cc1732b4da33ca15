package ui.overlay;

import android.app.Activity;
import android.graphics.Canvas;

import app.overlay.Drawables;
import app.overlay.OverlayStrings;
import app.prefs.PrefRegistry;
import overlay.Overlay;
import overlay.TitleOverlay;

/**
 * Shown after the first GPS fix until the car moves: a message that the recording starts with
 * the drive.
 */
public class StartOverlay extends BaseOverlay {

	private final Overlay message;

	public StartOverlay(String name, OverlayContext context, Activity activity) {
		super(name, context);
		message = new TitleOverlay(activity.getResources(), activity.getString(OverlayStrings.startTitle));
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onDraw(Canvas c) {
		message.draw(c);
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
		// Back only offers to cancel the recording.
		context.onPrepared();
	}

	@Override
	public void onShow() {
		context.getToolbar().showStatusIcon();
	}

	@Override
	public void onMenuPressed() {
		// Toggles speech and sets the icon from the new state.
		boolean speech = !PrefRegistry.GeneralPrefs.speechCheckbox.getValue();
		PrefRegistry.GeneralPrefs.speechCheckbox.setValue(speech);
		context.getToolbar().statusIcon.setImageResource(speech ? Drawables.iconOn : Drawables.iconOff);
	}

	@Override
	public void onCancel() {
	}
}
