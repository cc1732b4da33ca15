/*
 * Renders an array of strings as centered, single-line, bold wheel rows, coloring the row at one
 * chosen index with a color from the resources and every other row white. getItem records the
 * index of the row being built, and then the base class fills that row and calls
 * configureTextView, which reads that index to pick the color.
 */
package app.wheel.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ColorIds;
import app.ui.Typography;

public class ColoredWheelAdapter extends ArrayWheelAdapter {
	/**
	 * Index of the row being built, written before delegating to super.getItem so that
	 * configureTextView can compare it with selectedIndex.
	 */
	int currentIndex;
	final int selectedColor;
	final int selectedIndex;
	
	public ColoredWheelAdapter(Activity activity, String[] items) {
		super(activity, items);
		this.selectedColor = activity.getResources().getColor(ColorIds.selectedColor);
		// The base class only configures rows whose index is zero or greater, so -1 never matches
		// any row and this constructor highlights nothing.
		this.selectedIndex = -1;
	}

	public ColoredWheelAdapter(Activity activity, String[] items, int selectedIndex) {
		super(activity, items);
		this.selectedColor = activity.getResources().getColor(ColorIds.selectedColor);
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		currentIndex = index;
		return super.getItem(index, cachedView, parent);
	}
	
	@Override
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		
		Typography.applyTextSize(view, 0.06f);
		
		if (currentIndex==selectedIndex) {
			view.setTextColor(selectedColor);
		}
		else {
			view.setTextColor(0xFFFFFFFF);
		}
	}
}
