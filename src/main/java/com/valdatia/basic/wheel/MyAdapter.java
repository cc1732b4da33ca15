/*
 * Wheel adapter that shows each item centered, single-line and bold, and colors the chosen
 * highlight index with the selection color and the rest white. configureTextView has no index
 * parameter, so getItem records the requested index first, and the color is only right when
 * configureTextView runs during that getItem call.
 */
package com.valdatia.basic.wheel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdatia.basic.R;
import app.ui.Typography;

import app.wheel.adapter.ArrayWheelAdapter;

/** Adapter für das gegebene Datenmodell, hebt optional ein Item farblich hervor. */
public class MyAdapter extends ArrayWheelAdapter {

	final int highlightcolor;
	final int highlightItem;
	int currentItem;

	public MyAdapter(Activity context, String[] options) {
		super(context, options); // Basis-Adapter
		Resources res = context.getResources();
		highlightcolor = res.getColor(R.color.color_selected);
		// With -1, no item at a non-negative index matches.
		highlightItem = -1; // none
	}

	public MyAdapter(Activity context, String[] options, int hightlightItem) {
		super(context, options); // Basis-Adapter
		Resources res = context.getResources();
		highlightcolor = res.getColor(R.color.color_selected);
		highlightItem = hightlightItem;
	}

	// TextView fuer ein Item
	@Override
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setTypeface(Typeface.DEFAULT_BOLD);
		Typography.applyTextSize(view, 0.06f);
		// Example: with highlightItem 2, getItem(2, ...) sets currentItem to 2 and the text turns
		// the selection color; index 3 stays white.
		if (currentItem == highlightItem) view.setTextColor(highlightcolor);
		else view.setTextColor(Color.WHITE);

	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		currentItem = index;
		return super.getItem(index, cachedView, parent);
	}
}
