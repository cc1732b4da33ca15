package com.valdatia.basic.wheel;

import app.wheel.adapter.WheelChangeListener;

/**
 * Interface für einen Listener der Änderung des aktuellen Items des Rads
 */
public interface OnWheelChangedListener extends WheelChangeListener {
	/**
	 * Update gefordert.
	 * @param wheel the wheel view whose state has changed
	 * @param oldValue the old value of current item
	 * @param newValue the new value of current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
