/*
 * A row whose only state is a flag. A click runs the base click handling, stores true under the
 * row's key and, when the reopen attribute is set, finishes the hosting menu activity.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import app.ui.AttrIds;
import app.ui.Typography;

import ui.banner.BannerPreference;

public class CMPureKey extends BannerPreference {

	private final CustomMenuActivity activity;
	private final boolean reopenMenu;

	public CMPureKey(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMPureKey(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		reopenMenu = a.getBoolean(AttrIds.reopenFlagAttr, false);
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
		super.onClick();
		// persistBoolean writes only when the preference is persistent and has a key.
		this.persistBoolean(true);
		// Finishing returns control to whatever started this menu.
		if (reopenMenu)
			activity.finish();
	}

}
