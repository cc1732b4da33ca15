/*
 * A clickable row that launches an activity through the hosting CustomMenuActivity or, when no
 * intent was set, creates an instance of a class named in XML. setIntent keeps only the target
 * class and extras of the given intent and clears the base Preference intent. The request code
 * decides what the menu does once the launched screen returns: 3 keeps it open, 2 makes
 * CustomMenuActivity.onActivityResult finish it.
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

public class CMClick extends BannerPreference {

	/**
	 * The constructor casts the context, so this row only works inside a CustomMenuActivity; any
	 * other context throws ClassCastException.
	 */
	private final CustomMenuActivity activity;
	private final String className;
	private final boolean reopenFlag;
	Intent intent = null;

	public CMClick(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMClick(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		className = a.getString(AttrIds.classNameAttr);
		reopenFlag = a.getBoolean(AttrIds.reopenFlagAttr, false);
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
		try {
			//Intent gesetzt? gibt keine Class-String dann!
			if (intent == null) {
				if (className == null) {
					Log.e("test", "runnable String w\u00e4re null, breche ab");
					// With neither an intent nor a class name, the base Preference click handling
					// runs.
					super.onClick();
				} else {
			        Class<?> clazz = Class.forName(className);
		        	// Only the no-argument constructor runs and the instance is discarded, so any
		        	// effect must come from that constructor.
		        	try { clazz.newInstance();} 
		        	catch (InstantiationException e) {Log.e("test", "ClickMenu ", e);}
					catch (IllegalAccessException e) {Log.e("test", "ClickMenu ", e);}
					catch(ClassCastException e) {Log.e("test", "ClickMenu ", e);}
				}
			} else {
				try{
					// reopenFlag false sends code 3 and the menu stays open; true sends code 2 and
					// the menu closes when the result comes back.
					if (reopenFlag == false)
						activity.startActivityForResult(intent, 3);
					else
						activity.startActivityForResult(intent, 2);
				} catch(ActivityNotFoundException e) {
					Log.e("test", "ClickMenu ", e);
				}
			}
        }
        catch(ClassNotFoundException e)
        {
            Log.e("test", "ClickMenu ", e);
        }
	}

	@Override
	public void setIntent(Intent i2) {
		intent = new Intent();
		// The incoming intent must name a component, or getComponent() returns null and this
		// throws; its action and data are not copied.
		intent.setClassName(getContext(), i2.getComponent().getClassName());
		intent.putExtras(i2);
		super.setIntent(null);
	}

}
