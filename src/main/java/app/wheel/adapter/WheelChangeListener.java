package app.wheel.adapter;

import com.valdatia.basic.wheel.WheelView;

/**
 * Wheel changed listener interface.
 */
public interface WheelChangeListener {

    /**
     * Callback method to be invoked when current item changed
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
	public void onChanged(WheelView wheel, int oldValue, int newValue);
}
