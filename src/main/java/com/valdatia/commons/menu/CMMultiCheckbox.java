/*
 * A settings entry that shows up to four checkboxes acting as one exclusive choice and stores the
 * chosen option's integer value as the preference's persisted int. Option values come from XML
 * attributes in the constructor; onBindView looks up the boxes, shows those with a positive value,
 * makes sure a value is persisted and calls updateSelection. A tap reaches onCheckedChanged, which
 * persists that option and calls updateSelection again, while ignoreChanges keeps the box changes
 * made there from being treated as taps.
 */
package com.valdatia.commons.menu;

import app.obd.Ids;
import app.obd.LayoutIds;
import app.obd.StyleableIds;

import app.settings.SettingsManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ui.SoundPlayer;
import app.ui.Typography;

public class CMMultiCheckbox extends Preference implements CompoundButton.OnCheckedChangeListener {

	/**
	 * -1 marks an option not set in XML; option 1 must be positive for the entry to bind, and
	 * options 2 to 4 are shown only when positive.
	 */
	private int option1Value = -1;
	private int option2Value = -1;
	private int option3Value = -1;
	private int option4Value = -1;

	private CheckBox cb1 = null;
	private CheckBox cb2 = null;
	private CheckBox cb3 = null;
	private CheckBox cb4 = null;

	boolean ignoreChanges = false; // ignoriert die Änderungen der Checkboxen beim Setzen der Checkboxen, damit nur onClick Änderungen gefunden werden.

	public CMMultiCheckbox(Context context, AttributeSet attrs) {

		this(context, attrs, 0);
	}

	public CMMultiCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(LayoutIds.multiCheckbox);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.multiCheckbox);

		option1Value = a.getInt(StyleableIds.multiCheckboxOption1, -1);
		option2Value = a.getInt(StyleableIds.multiCheckboxOption2, -1);
		option3Value = a.getInt(StyleableIds.multiCheckboxOption3, -1);
		option4Value = a.getInt(StyleableIds.multiCheckboxOption4, -1);
		a.recycle();
	}

	/**
	 * Unchecks all four boxes, then checks the first whose option value equals selected and makes
	 * it unclickable, so a choice can only be changed by ticking another box. Options are tested
	 * in order 1 to 4, so with equal values the lower box wins. A value matching none, for example
	 * 30 with options 10 and 20, checks box 1 without changing what is persisted.
	 */
	private void updateSelection(int selected) {
		ignoreChanges = true;
		cb1.setChecked(false);
		cb1.setClickable(true);
		cb2.setChecked(false);
		cb2.setClickable(true);
		cb3.setChecked(false);
		cb3.setClickable(true);
		cb4.setChecked(false);
		cb4.setClickable(true);
		if (selected == option1Value) {
			cb1.setChecked(true);
			cb1.setClickable(false);
		}
		else if (selected == option2Value) {
			cb2.setChecked(true);
			cb2.setClickable(false);
		}
		else if (selected == option3Value) {
			cb3.setChecked(true);
			cb3.setClickable(false);
		}
		else if (selected == option4Value) {
			cb4.setChecked(true);
			cb4.setClickable(false);
		}
		else {
			// falls der persistierte Wert nicht gefunden wird, ist einfach der erste selektiert.
			cb1.setChecked(true);
			cb1.setClickable(false);
		}
		ignoreChanges = false;
	}

	@Override
	protected void onBindView(View view) {
		TextView title = (TextView) view.findViewById(android.R.id.title);
		Typography.applyRegularText(title, 0.050f);
		title.setText((String) getTitle());

		cb1 = (CheckBox) view.findViewById(Ids.checkbox1);
		cb1.setOnCheckedChangeListener(this);
		TextView text = (TextView) view.findViewById(Ids.checkboxText1);
		if (option1Value <= 0) throw (new IllegalStateException("Checkbox 1 muss vorhanden sein"));
		else {
			cb1.setVisibility(View.VISIBLE);
			text.setVisibility(TextView.VISIBLE);
		}
		text.setText(SettingsManager.getLabelForId(option1Value, getContext()));
		Typography.applyRegularText(text, 0.050f);

		cb2 = (CheckBox) view.findViewById(Ids.checkbox2);
		cb2.setOnCheckedChangeListener(this);
		TextView text2 = (TextView) view.findViewById(Ids.checkboxText2);
		if (option2Value > 0) {
			cb2.setVisibility(View.VISIBLE);
			text2.setVisibility(TextView.VISIBLE);
		}
		text2.setText(SettingsManager.getLabelForId(option2Value, getContext()));
		Typography.applyRegularText(text2, 0.050f);

		cb3 = (CheckBox) view.findViewById(Ids.checkbox3);
		cb3.setOnCheckedChangeListener(this);
		TextView text3 = (TextView) view.findViewById(Ids.checkboxText3);
		if (option3Value > 0) {
			cb3.setVisibility(View.VISIBLE);
			text3.setVisibility(TextView.VISIBLE);
		}
		text3.setText(SettingsManager.getLabelForId(option3Value, getContext()));
		Typography.applyRegularText(text3, 0.050f);

		cb4 = (CheckBox) view.findViewById(Ids.checkbox4);
		cb4.setOnCheckedChangeListener(this);
		TextView text4 = (TextView) view.findViewById(Ids.checkboxText4);
		if (option4Value > 0) {
			cb4.setVisibility(View.VISIBLE);
			text4.setVisibility(TextView.VISIBLE);
		}
		text4.setText(SettingsManager.getLabelForId(option4Value, getContext()));
		Typography.applyRegularText(text4, 0.050f);

		// "automagisch" alle bereits gesetzten Checkboxen setzen
		int persistedValue = getPersistedInt(-1);
		// On first bind nothing is stored yet, so option 1's value is persisted as the default
		// before the boxes are set from it.
		if (persistedValue == -1) persistInt(option1Value);
		updateSelection(getPersistedInt(-1));

		super.onBindView(view);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes made inside updateSelection arrive here too and are dropped while the flag is
		// set.
		if (ignoreChanges) return;
		// Because the checked box is not clickable, a tap only ever checks a box; an uncheck
		// reaching this point stops with an IllegalStateException.
		if (!isChecked) throw (new IllegalStateException("DEBUG darf garned gehen"));
		SoundPlayer.playClick();

		// Each branch identifies the tapped box, stores its option value and redraws the group,
		// which silently unchecks the box selected before.
		if (buttonView.getId() == cb1.getId() && isChecked) {
			persistInt(option1Value);
			updateSelection(option1Value);
		}
		else if (buttonView.equals(cb2) && isChecked) {
			persistInt(option2Value);
			updateSelection(option2Value);
		}
		else if (buttonView == cb3 && isChecked) {
			persistInt(option3Value);
			updateSelection(option3Value);
		}
		else if (buttonView == cb4 && isChecked) {
			persistInt(option4Value);
			updateSelection(option4Value);
		}
	}
}
