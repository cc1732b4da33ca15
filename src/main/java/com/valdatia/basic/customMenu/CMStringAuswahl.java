/*
 * One entry of a single-choice list. Each row carries a string value from its XML attribute, and
 * rows that share a preference key make up the list. The row whose value equals the stored string
 * shows its title in the selected color. A click stores the row's value under the key and closes
 * the menu at once.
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

public class CMStringAuswahl extends Preference {

	private final CustomMenuActivity activity;

	final String value;

    /**
     * defStyle is ignored; this hands off to the two-argument constructor.
     */
    public CMStringAuswahl(Context context, AttributeSet attrs, int defStyle) {
    	this(context,attrs);
    }
    
	public CMStringAuswahl(Context context, AttributeSet attrs) {
		super(context,attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		value = a.getString(AttrIds.keyAttr);
		a.recycle();
		activity = (CustomMenuActivity) context;
	}



	@Override
	public void onBindView(View view) {
		super.onBindView(view);

		//Layout_Höhe festlegen
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// Row height is 18% of the screen's short side, e.g. 720 px gives (int) 129.6 = 129 px.
		lp.height = (int)(0.18f * DisplayInfo.getShortSide());
		view.setLayoutParams(lp);

		TextView titleTV = (TextView)view.findViewById(android.R.id.title);
		Typography.applyTextSize(titleTV,0.05f);
		// A row with no value attribute never matches, because equals(null) is false.
		if (PreferenceManager.getDefaultSharedPreferences(getContext())
				.getString(this.getKey(), "").equals(value)) 
				titleTV.setTextColor(getContext().getResources().getColor(ColorIds.selectedColor));
	}


	@Override
	protected void onClick() {

		// commit() writes synchronously, so the value is saved before finish() returns control to
		// the caller.
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putString(this.getKey(), value).commit();
		//wird direkt gespeichert! Keine Bestätigung etc.
		activity.finish();

	}

}
