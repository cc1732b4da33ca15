/*
 * A row that opens a submenu. A click starts a new CustomMenuActivity for the preference XML
 * resource named in this row's attribute. Request code 3 means that returning from the submenu
 * leaves this menu open.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.ui.AttrIds;
import app.ui.Typography;

import ui.banner.BannerPreference;

public class CMPfeil extends BannerPreference{

	private final CustomMenuActivity activity;
	private final int xmlResId;

	public CMPfeil(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMPfeil(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,0);
		TypedArray a = context.obtainStyledAttributes(attrs,AttrIds.styleable);
		// Falls back to 0 when the attribute is missing, and that id is then passed on unchanged.
		xmlResId = a.getResourceId(AttrIds.xmlResAttr,0);
		a.recycle();
		activity=(CustomMenuActivity)context;
	}	
	
	@Override
	public void onBindView(View view) {
	    	super.onBindView(view);   
        Typography.applyTextSize(view.findViewById(android.R.id.title), 0.05f);
    }

	@Override
	protected void onClick() {
		Intent i = new Intent(activity,CustomMenuActivity.class);
		// The "prefXml" key must match the one CustomMenuActivity.onCreate checks and reads.
		i.putExtra("prefXml", xmlResId);
		activity.startActivityForResult(i,3);
	}
	
}
