/*
 * Final step: draws only the black background inherited from the base view, keeps no state, and
 * answers every newValues call with 1.
 */
package com.valdatia.cardataservice.auto_erkenn.states;

import android.content.Context;
import android.graphics.Canvas;

public class Finish extends AbstractState {

	public Finish(Context context, int w, int h) {
		super(context, w, h);
	}

	@Override
	public void enabled() {

	}

	@Override
	public void disabled() {

	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public int newValues(float rpm, float kmh) {
		return 1;
	}
}
