/*
 * A launching row like CMClick, but the target activity class comes from an XML attribute and is
 * fixed when the row is built. setIntent only merges the extras of the given intent into that
 * fixed intent. A click starts the intent for a result with code 3 (menu stays open) or 2 (menu
 * closes on return), chosen by reopenFlag.
 */
package com.valdatia.basic.customMenu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.ui.AttrIds;
import app.ui.Typography;

import ui.banner.BannerPreference;

public class CMClickEasy extends BannerPreference {

	private final CustomMenuActivity activity;
	private final Intent intent;
	private final boolean reopenFlag;

	public CMClickEasy(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMClickEasy(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		reopenFlag = a.getBoolean(AttrIds.reopenFlagAttr, false);
		String intentString = a.getString(AttrIds.intentAttr);
		// The intent is always created; when the attribute is missing it has no component set.
		intent = new Intent();
		if (intentString != null)
		    intent.setClassName(context, intentString);
		a.recycle();
		activity = (CustomMenuActivity) context;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		Typography.applyTextSize(view.findViewById(android.R.id.title), 0.05f);
	}

	@Override
	protected void onClick() {
		if (intent != null) {
			try {
				if (reopenFlag == false)
					activity.startActivityForResult(intent, 3);
				else
					activity.startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				Log.e("test", "ClickMenu ", e);
			}
		}
	}

	@Override
	public void setIntent(Intent i2) {
		// Only the extras are taken; the component of i2 is ignored and the class from XML stays.
		intent.putExtras(i2);
		super.setIntent(null);
	}

}
