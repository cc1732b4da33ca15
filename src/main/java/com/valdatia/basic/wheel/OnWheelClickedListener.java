package com.valdatia.basic.wheel;

/**
 * Interface fuer den Listener fuer einen ItemKlick auf einem Wheel.
 */
public interface OnWheelClickedListener {

	// Callback method to be invoked when current item clicked
	void onItemClicked(WheelView wheel, int itemIndex);

}
