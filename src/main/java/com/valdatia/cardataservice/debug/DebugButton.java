package com.valdatia.cardataservice.debug;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import app.link.ResourceIds;

/**
 * A text button that flips its checked flag on every click and shows it by text colour, green when
 * checked and light gray otherwise.
 */
public class DebugButton extends TextView {

	boolean checked = false;

	public DebugButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setBackground(context.getResources().getDrawable(ResourceIds.resIdOne));
		setPadding(10, 10, 10, 10);
		setGravity(Gravity.CENTER);
		setChecked(checked);
	}

	void updateColor() {
		if (checked)
			setTextColor(Color.argb(255, 20, 150, 20));
		else
			setTextColor(Color.LTGRAY);
	}

	@Override
	public boolean performClick() {
		// Toggles before calling super, so click listeners already see the new state.
		setChecked(!checked);
		return super.performClick();
	}

	void setChecked(boolean checked) {
		this.checked = checked;
		updateColor();
	}

}
