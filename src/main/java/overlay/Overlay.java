/*
 * Abstract base that, when constructed, takes the display's long side as screenWidth and its short
 * side as screenHeight.
 */
package overlay;

import android.graphics.Canvas;

import app.ui.DisplayInfo;

/**
 * Base class of all Overlays
 */
public abstract class Overlay {
	protected final int screenWidth;
	protected final int screenHeight;

	public Overlay() {
		screenWidth = DisplayInfo.getLongSide();
		screenHeight = DisplayInfo.getShortSide();
	}

	abstract public void draw(Canvas canvas);


}
