package com.valdatia.trackdrive.archiv;

import android.graphics.Bitmap;

/**
 * Receives a loaded bitmap on the loader thread. The bitmap is null if decoding failed.
 */
public interface OnLoadedInterface {

	/** zum speichern der geladenen Strecke */
	public abstract void takeBMP(Bitmap bmp);

}
