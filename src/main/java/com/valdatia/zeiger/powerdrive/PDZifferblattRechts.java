/*
 * A right-dial variant that replaces the face with a LeftHalfDial built from the same style,
 * bounds and gauge.
 */
package com.valdatia.zeiger.powerdrive;

import android.content.Context;
import android.util.AttributeSet;

import com.valdatia.zeiger.zifferblatt.ZifferblattRechts;

import dial.LeftHalfDial;

public class PDZifferblattRechts extends ZifferblattRechts {
	public PDZifferblattRechts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void createFace() {
		// The face is left unchanged until both style and bounds are set.
		if (style != null && bounds != null) face = new LeftHalfDial(getContext(), style, bounds, gauge);
	}
}
