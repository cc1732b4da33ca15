/*
 * Vertical picker that keeps the views of the items near the current one in a LinearLayout and
 * draws it shifted so the current item sits under a translucent centre band. Touches go to a
 * WheelScroller, whose listener passes pixel moves to doScroll. doScroll turns whole item heights
 * into a new current item and keeps the rest in scrollingOffset. rebuildItems recycles views that
 * leave the needed range and adds the missing ones, and an adapter change drops all views.
 */
package com.valdatia.basic.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.wheel.adapter.ItemFilter;
import app.wheel.adapter.ViewRecycler;
import app.wheel.adapter.WheelAdapter;
import app.wheel.adapter.WheelChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items of a WheelAdapter, the current one in the middle. Dragging or
 * flinging turns it; when it comes to rest the nearest item snaps to the middle.
 */
public class WheelView extends View {

	/**
	 * Rows the height is split into before any item is measured, and rows asked for when the
	 * height is not fixed.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private int currentItem = 0;
	private int itemHeight = 0;
	private boolean cyclic = false;

	private WheelAdapter viewAdapter;
	private final ViewRecycler recycler = new ViewRecycler(this);
	private LinearLayout itemsLayout;
	/**
	 * Adapter index of the first child of itemsLayout; it can be negative or past the last item,
	 * where empty views fill the slot.
	 */
	private int firstItem;

	private WheelScroller scroller;
	private boolean scrolling;
	/**
	 * Pixels the strip is shifted from the centred position; a positive value shows earlier items,
	 * and setCurrentItem resets it to 0.
	 */
	private int scrollingOffset;

	private final Paint centerPaint = new Paint();
	private final List<WheelChangeListener> changingListeners = new ArrayList<WheelChangeListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	private final WheelScroller.WheelListener scrollingListener = new WheelScroller.WheelListener() {
		public void onStart() {
			scrolling = true;
		}

		public void onScroll2(int distance) {
			doScroll(distance);
			int height = getHeight();
			if (scrollingOffset > height) {
				scrollingOffset = height;
				scroller.stopScroll();
			} else if (scrollingOffset < -height) {
				scrollingOffset = -height;
				scroller.stopScroll();
			}
		}

		// the finger or the fling is done: move the nearest item to the middle
		public void onFinish() {
			if (Math.abs(scrollingOffset) > 1) scroller.startScroll(scrollingOffset, 0);
		}

		public void onStop() {
			scrolling = false;
			scrollingOffset = 0;
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new WheelScroller(context, scrollingListener);
		centerPaint.setColor(0x40FFFFFF);
	}

	public WheelAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelAdapter adapter) {
		if (viewAdapter != null) viewAdapter.unregisterDataSetObserver(dataObserver);
		viewAdapter = adapter;
		if (viewAdapter != null) viewAdapter.registerDataSetObserver(dataObserver);
		invalidateWheel();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index out of range is ignored (wrapped round on a cyclic wheel). A change is reported to
	 * the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) return;
			while (index < 0) index += count;
			index %= count;
		}
		if (index != currentItem) {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			for (WheelChangeListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(WheelChangeListener listener) {
		// There is no duplicate check: a listener added twice is called twice, so WheelStep
		// removes before it adds.
		changingListeners.add(listener);
	}

	public void removeChangingListener(WheelChangeListener listener) {
		changingListeners.remove(listener);
	}

	/**
	 * Drops the recycled and shown views, the offset and the cached item height, then asks for a
	 * new layout and drawing.
	 */
	private void invalidateWheel() {
		recycler.clear();
		if (itemsLayout != null) itemsLayout.removeAllViews();
		scrollingOffset = 0;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Item height is cached from the first child; until a child is measured it is view height / 5,
	 * e.g. 250 px gives 50, recomputed on each call.
	 */
	private int getItemHeight() {
		if (itemHeight != 0) return itemHeight;
		if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
			if (itemHeight != 0) return itemHeight;
		}
		return getHeight() / VISIBLE_ITEMS;
	}

	// the items that cover the wheel's height, plus those the scrolling brings in
	private ItemFilter getItemsRange() {
		int height = getItemHeight();
		int first = currentItem;
		int count = 1;
		// The range grows by one item on each side until it covers the view: with item 50, view
		// 250 and current 10, the count goes 1, 3, 5 and the range is 8 to 12.
		while (count * height < getHeight()) {
			first--;
			count += 2;
		}
		// A scroll needs one extra item on the side it uncovers plus the items it passed: offset
		// 70 moves the start from 8 to 6 and makes the count 6.
		if (scrollingOffset != 0) {
			if (scrollingOffset > 0) first--;
			count++;
			first -= scrollingOffset / height;
		}
		return new ItemFilter(first, count);
	}

	private boolean isValidItemIndex(int index) {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0
				&& (cyclic || (index >= 0 && index < viewAdapter.getItemsCount()));
	}

	private View getItemView(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return null;
		int count = viewAdapter.getItemsCount();
		// On a non-cyclic wheel, slots outside the items get the adapter's empty view, so the
		// strip keeps its spacing at the ends.
		if (!isValidItemIndex(index)) return viewAdapter.getEmptyItem(recycler.getOutOfRangeView(), itemsLayout);
		while (index < 0) index += count;
		index %= count;
		return viewAdapter.getItem(index, recycler.getRecycledView(), itemsLayout);
	}

	private boolean addViewItem(int index, boolean first) {
		View view = getItemView(index);
		if (view == null) return false;
		if (first) itemsLayout.addView(view, 0);
		else itemsLayout.addView(view);
		return true;
	}

	/** Puts the views of the items in range into the items layout; true when they changed. */
	private boolean rebuildItems() {
		boolean updated;
		ItemFilter range = getItemsRange();
		if (itemsLayout != null) {
			int first = recycler.recycleOutOfRange(itemsLayout, firstItem, range);
			updated = firstItem != first;
			firstItem = first;
		} else {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
			updated = true;
		}
		if (!updated) updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();

		// If the kept strip starts inside the range, views are prepended one by one back to the
		// range start; otherwise the start jumps to the range start.
		if (firstItem > range.getFirst() && firstItem < range.getFirst() + range.getCount()) {
			for (int i = firstItem - 1; i >= range.getFirst(); i--) {
				if (!addViewItem(i, true)) break;
				firstItem = i;
			}
		} else {
			firstItem = range.getFirst();
		}
		int first = firstItem;
		for (int i = itemsLayout.getChildCount(); i < range.getCount(); i++) {
			// addViewItem fails only with a missing or empty adapter; while nothing is added, the
			// start index moves on.
			if (!addViewItem(firstItem + i, false) && itemsLayout.getChildCount() == 0) first++;
		}
		firstItem = first;
		return updated;
	}

	private void measureItems(int width) {
		itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		rebuildItems();
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// For a non-exact width, the natural width is used, at least the suggested minimum and at
		// most the offered size; e.g. 120 natural and 300 offered gives 120.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? widthSize
				: Math.min(Math.max(itemsLayout.getMeasuredWidth(), getSuggestedMinimumWidth()), widthSize);
		measureItems(width);

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			View child = itemsLayout.getChildAt(0);
			if (child != null) itemHeight = child.getMeasuredHeight();
			// Five item rows: a 40 px first child gives 200 px, cut to heightSize under AT_MOST.
			height = Math.max(itemHeight * VISIBLE_ITEMS, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		itemsLayout.layout(0, 0, r - l, b - t);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) return;
		// Measure and lay out again only when the strip changed, not on every frame.
		if (rebuildItems()) {
			measureItems(getWidth());
			itemsLayout.layout(0, 0, getWidth(), getHeight());
		}
		int height = getItemHeight();
		canvas.save();
		// Shift that centres the current item: item 50, view 250, current 10 and first 8 give 2*50
		// + (50-250)/2 = 0, which puts item 10 at 100 to 150, the band's bounds.
		int top = (currentItem - firstItem) * height + (height - getHeight()) / 2;
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		canvas.drawRect(0, (getHeight() - height) / 2f, getWidth(), (getHeight() + height) / 2f, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) return true;
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			getParent().requestDisallowInterceptTouchEvent(true);
		return scroller.handleTouch(event);
	}

	// moves the wheel by delta pixels; whole items passed become the new current item
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int height = getItemHeight();
		// Whole items passed by the offset: with item 50, offset 80 gives 1 and a remainder of 30.
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int itemCount = viewAdapter.getItemsCount();
		int fixPos = scrollingOffset % height;
		// A remainder over half an item counts as one more step: 30 > 25 moves one item further,
		// and the offset later becomes 80 - 100 = -20.
		if (Math.abs(fixPos) <= height / 2) fixPos = 0;
		if (cyclic && itemCount > 0) {
			if (fixPos > 0) {
				pos--;
				count++;
			} else if (fixPos < 0) {
				pos++;
				count--;
			}
			while (pos < 0) pos += itemCount;
			pos %= itemCount;
		} else {
			// Non-cyclic: the index is held at the ends and count is set to the items really
			// passed, so the leftover offset keeps the overshoot; current 1 with offset 150 gives
			// index 0, count 1 and offset 100.
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= itemCount) {
				count = currentItem - itemCount + 1;
				pos = itemCount - 1;
			} else if (pos > 0 && fixPos > 0) {
				pos--;
				count++;
			} else if (pos < itemCount - 1 && fixPos < 0) {
				pos++;
				count--;
			}
		}
		// Saved because setCurrentItem sets scrollingOffset to 0.
		int offset = scrollingOffset;
		if (pos != currentItem) setCurrentItem(pos);
		else invalidate();
		scrollingOffset = offset - count * height;
		if (scrollingOffset > getHeight()) scrollingOffset = scrollingOffset % getHeight() + getHeight();
	}
}
