package com.valdatia.trackdrive.archiv;

/**
 * Called from loader threads, so implementations must move view changes to the UI thread.
 */
public interface OnUpdateImagesInterface {

	/** updated die Anzeige */
	public void update();
	
}
