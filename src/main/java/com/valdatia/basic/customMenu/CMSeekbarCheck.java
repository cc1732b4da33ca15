/*
 * A preference row that pairs a seek bar for an integer setting with a checkbox that switches it
 * on or off. The seek bar counts steps, mapping progress p to minValue + p*step, rounded to an int
 * and stored under the preference key. The checkbox state is kept under a separate key from the
 * checkKey attribute and defaults to true. Dragging updates the shown number at once, but the
 * number is only written when the touch ends; checkbox toggles are written immediately.
 */
package com.valdatia.basic.customMenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import app.ui.AttrIds;
import app.ui.LayoutIds;
import app.ui.Typography;
import app.ui.ViewIds;
import app.ui.UiStrings;

public class CMSeekbarCheck extends Preference implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	SeekBar seekBar;
	TextView valueText;
	private TextView stateLabel;

	/**
	 * minValue, maxValue and step default to 0, 1 and 0.1 when the XML does not set them.
	 */
	final float minValue;
	final float maxValue;
	final float step;
	final String checkKey; // SharedPrefs key of the checkbox state
	final String key;

	/**
	 * Loaded in the constructor and updated while the user drags; the seek bar position is derived
	 * from it on each bind.
	 */
	int value;

	public CMSeekbarCheck(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMSeekbarCheck(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, 0);
		
		setLayoutResource(LayoutIds.seekBarCheckLayout);

		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		minValue = a.getFloat(AttrIds.minAttr, 0f);
		maxValue = a.getFloat(AttrIds.maxAttr, 1f);
		step = a.getFloat(AttrIds.stepAttr, 0.1f);
		checkKey = a.getString(AttrIds.checkKeyAttr);
		key = a.getString(AttrIds.keyAttr);
		float defaultValue = a.getFloat(AttrIds.defaultAttr, minValue);
		a.recycle();
		// The float default is rounded before use, e.g. a default of 2.6 becomes 3.
		value = PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(getKey(),Math.round(defaultValue));
	}

	void updateSeekBar(int value){
		// Inverse of the progress mapping, e.g. minValue 0, step 0.1, value 1 gives round(10) =
		// progress 10.
		int seekValue = Math.round((value-minValue)/step);
		seekBar.setProgress(seekValue);
	}
	
	public void updateStateLabel(boolean checked)
	{
		if (checked)
			stateLabel.setText(UiStrings.stateOn);
		else
			stateLabel.setText(UiStrings.stateOff);
	}

	void updateValueText()
	{
		// Joins the title, the current integer and the key attribute string with spaces.
		String summary = String.format("%s %d %s", getTitle(), value, key);
		valueText.setText(summary);
	}
	@Override
	protected void onBindView(View view){
		super.onBindView(view);

		seekBar=(SeekBar)view.findViewById(ViewIds.seekBarId);
		seekBar.setOnSeekBarChangeListener(this);
		// Number of steps in the range, e.g. the defaults (1 - 0) / 0.1 give a maximum progress of
		// 10.
		seekBar.setMax(Math.round((maxValue-minValue)/step));

		valueText = (TextView)view.findViewById(android.R.id.title);
		Typography.applyTextSize(valueText,0.05f);
		updateSeekBar(value);

		stateLabel=(TextView)view.findViewById(ViewIds.stateLabelId);
		Typography.applyTextSize(stateLabel,0.05f);
		CheckBox checkBox = (CheckBox)view.findViewById(ViewIds.checkBoxId);
		// The listener is attached before setChecked, so if the stored state differs from the box,
		// onCheckedChanged runs and writes that same state back.
		checkBox.setOnCheckedChangeListener(this);

		boolean checked=PreferenceManager.getDefaultSharedPreferences(getContext())
				.getBoolean(checkKey,true);
		updateStateLabel(checked);
		checkBox.setChecked(checked);

		Typography.applyTextSize(view.findViewById(android.R.id.title),0.05f);
		updateValueText();
	}


    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(checkKey, isChecked).commit();
		updateStateLabel(isChecked);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags change the value, so the setProgress call in updateSeekBar leaves it
		// alone.
		if (fromUser) {
			value = Math.round(minValue + progress*step);
			updateValueText();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Same mapping as onProgressChanged, recomputed from the final position, e.g. progress 7
		// with minValue 0 and step 0.1 gives 0.7, stored as 1.
		float value = minValue + (seekBar.getProgress()*step);
		PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt(getKey(), Math.round(value)).commit();
	}

}
