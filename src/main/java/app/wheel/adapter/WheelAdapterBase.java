package app.wheel.adapter;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter implementation base
 */
public abstract class WheelAdapterBase implements WheelAdapter {

	/**
	 * Created on the first registration, so it stays null until an observer is added.
	 */
	private List observers;
	
    /**
     * Register an observer that is called when adapter data change.
     * @param observer the observer to be registered
     */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Unregistering while the list is still null does nothing.
		if (observers==null) {
			observers = new LinkedList();
		}
		observers.add(observer);
	}

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     * @param observer the object to unregister
     */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observers!=null) {
			observers.remove(observer);
		}
	}

}
