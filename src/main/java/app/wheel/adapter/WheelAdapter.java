package app.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {
	/**
	 * Gets items count
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();
	
	/**
	 * Gets a wheel item by index.
	 * 
	 * @param index the item index
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item View
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets a empty item view, or null if there is no empty item.
	 * 
	 * @param cachedView the old view for reusing if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item View, or null
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);

	/**
	 * Register an observer that is called when adapter data change.
	 * @param observer the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
