/*
 * One entry of a single-choice list of integers, the counterpart of CMStringAuswahl. Each row
 * carries an int value from its XML attribute, and rows that share a preference key form the list.
 * The row whose value equals the stored int is drawn in the selected color. A click stores the
 * row's value and closes the menu.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.AttrIds;
import app.ui.ColorIds;
import app.ui.DisplayInfo;
import app.ui.Typography;

public class CMTDAuswahl extends Preference {

	private final CustomMenuActivity activity;

	final int value;

	public CMTDAuswahl(Context context, AttributeSet attrs, int defStyle) {
    	this(context,attrs);
    }
    
	public CMTDAuswahl(Context context, AttributeSet attrs) {
		super(context,attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		// -1 when the attribute is missing.
		value = a.getInteger(AttrIds.intValueAttr, -1);
		a.recycle();
		activity = (CustomMenuActivity) context;
	}


	@Override
	public void onBindView(View view) {

		super.onBindView(view);

		//Layout_Höhe festlegen
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Same sizing as CMStringAuswahl: 18% of the short side, e.g. 1080 px gives 194 px.
		lp.height = (int)(0.18f * DisplayInfo.getShortSide());
		view.setLayoutParams(lp);

		TextView titleTV = (TextView)view.findViewById(android.R.id.title);
		Typography.applyTextSize(titleTV,0.05f);
		// With nothing stored yet, the row whose value is 1 is drawn as selected.
		int storeValue = PreferenceManager.getDefaultSharedPreferences(getContext())
				.getInt(this.getKey(), 1);

		if (storeValue == value) 
				titleTV.setTextColor(getContext().getResources().getColor(ColorIds.selectedColor));
	}


	@Override
	protected void onClick() {

		// Written synchronously before finishing, without any confirmation step.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(this.getKey(), value).commit();
		//wird direkt gespeichert! Keine Bestätigung etc.
		activity.finish();

	}

}
