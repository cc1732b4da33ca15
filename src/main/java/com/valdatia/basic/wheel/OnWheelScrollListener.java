package com.valdatia.basic.wheel;

/** Interface für den Listener für Beginn und Ende des Scrollens des Wheels */
public interface OnWheelScrollListener {

	/** Scroll-Animation startet
	 * @param wheel */
	void onScrollingStarted(WheelView wheel);

	/** Scroll-Animation endet.
	 * @param wheel */
	void onScrollingFinished(WheelView wheel);
}
