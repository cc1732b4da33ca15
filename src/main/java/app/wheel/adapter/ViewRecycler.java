package app.wheel.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.valdatia.basic.wheel.WheelView;

import java.util.LinkedList;
import java.util.List;

/**
 * Contains recycled wheel item views
 */
public class ViewRecycler {
    // cached wheel item views
    private List recycledItems;
    // cached views whose index is outside the adapter's item range
    private List outOfRangeItems;
    // associated wheel
    private WheelView wheel;

    /**
     * Constructor
     */
    public ViewRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    /**
     * Adds view to specified cache. Creates a cache list if it is null
     * @param view the view to be added
     * @param pool the cache list
     * @return the cache list
     */
    private List addToPool(View view, List pool) {
        if (pool == null) {
            pool = new LinkedList();
        }
        pool.add(view);
        return pool;
    }

    /**
     * Adds a wheel item view to cache
     * @param view the view to be cached
     * @param index the index of added wheel item
     */
    private void recycleView(View view, int index) {
        // Out-of-range views get their own pool only on non-cyclic wheels. On a cyclic wheel every
        // index counts as a real item.
        int count = wheel.getViewAdapter().getItemsCount();

        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            // cache views whose index is outside the item range
            outOfRangeItems = addToPool(view, outOfRangeItems);
        } else {
            // normalize wheel item index
            while (index < 0) {
                index = count + index;
            }
            index %= count;

            recycledItems = addToPool(view, recycledItems);
        }
    }
    
    /**
     * Clears all views
     */
    public void clear() {
        if (recycledItems != null)
            recycledItems.clear();
        if (outOfRangeItems != null)
            outOfRangeItems.clear();
    }

    /**
     * Gets out of range view
     * @return the view
     */
    public View getOutOfRangeView() {
        // Returns null when the pool is empty or was never created.
        return pollFromPool(outOfRangeItems);
    }
    
    /**
     * Gets a view from recycled ones
     * @return the view
     */
    public View getRecycledView() {
        return pollFromPool(recycledItems);
    }

    /**
     * Gets a view from pool
     * @param pool the pool
     * @return the view or null
     */
    private View pollFromPool(List pool) {
        // Takes from the head, so views are reused in the order they were cached.
        if (pool != null && pool.size() > 0) {
            View view = (View)pool.get(0);
            pool.remove(0);
            return view;
        }
        return null;
    }
    
    /**
     * Caches views from linear layout and removes them from layout
     * @param items the linear layout
     * @param first the number of first visible item
     * @param range the visible item range
     */
    public int recycleOutOfRange(LinearLayout items, int first, ItemFilter range) {
        // index is the wheel item index of child i. It advances for every child visited, but i
        // advances only for kept children, because removeViewAt shifts later children down. first
        // grows only for removals at position 0, so it ends as the new first child's index. For
        // example, first 10 with children 10, 11, 12 and a range starting at 12 returns 12.
        int index = first;
        for (int i = 0; i < items.getChildCount();) {
            if (!range.accept(index)) {
                recycleView(items.getChildAt(i), index);
                items.removeViewAt(i);
                if (i == 0) { // first item
                    first++;
                }
            } else {
                i++; // go to next item
            }
            index++;
        }
        return first;
    }

}
