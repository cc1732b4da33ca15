package app.wheel.adapter;

import android.content.Context;

/**
 * The simple Array wheel adapter
 *
 */
public abstract class ArrayWheelAdapter extends TextWheelAdapter {

    private Object[] items;
    
    /**
     * Uses layout id -1, so items are plain TextViews styled by the subclass's configureTextView.
     */
    public ArrayWheelAdapter(Context context, Object[] items) {
    	super(context);
        this.items = items;
    }
    
	@Override
	public int getItemsCount() {
		return items.length;
	}
	
    /**
     * Gets text item from the items
     * @param index the item index
     * @return the text item
     */
	@Override
	public CharSequence getItemText(int index) {
        // Indexes outside the array yield null, which getItem shows as empty. Non-text items are
        // shown through toString.
        if (index >= 0 && index < items.length) {
            Object item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }
}
