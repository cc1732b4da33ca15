/*
 * A preference row with a checkbox and an on/off label, whose checked state is stored as a boolean
 * preference under the row's key. Binding reads the stored value (missing counts as true) into the
 * label and the box, then attaches this row as the box's listener. After that, each toggle stores
 * the new state and refreshes the label. Turning the box on after binding also opens an info
 * dialog, if the XML gave an info text.
 */
package com.valdatia.basic.customMenu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.ui.AttrIds;
import app.ui.LayoutIds;
import app.ui.DisplayInfo;
import app.ui.Styles;
import app.ui.Typography;
import app.ui.ViewIds;
import app.ui.UiStrings;

@SuppressLint("NewApi")
public class CMCheckbox extends Preference implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Assigned only in onBindView, so updateLabel must not be called before the first bind.
	 */
	private TextView stateLabel;
	CheckBox checkBox;
	/**
	 * Null when the info text attribute is missing, and then no dialog is shown.
	 */
	String infoText;

	/**
	 * False while onBindView runs, so updateLabel can tell a restored state from a user toggle.
	 */
	boolean bound = false;

	public CMCheckbox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CMCheckbox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutResource(LayoutIds.checkboxLayout);

		TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleable);
		infoText = a.getString(AttrIds.infoTextAttr);
		a.recycle();

	}

	public void updateLabel(boolean b) {
		if (b) {
			stateLabel.setText(UiStrings.stateOn);
			// the info dialog is only shown once the view has been bound
			if (bound) {
				if (infoText != null) {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getContext(), Styles.dialogTheme);
					dlgAlert.setTitle(UiStrings.infoDialogTitle);
					dlgAlert.setMessage(infoText);
					dlgAlert.setPositiveButton(UiStrings.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dlgAlert.create().show();
				}

			}
		}
		else
			stateLabel.setText(UiStrings.stateOff);

	}

	@Override
	protected void onBindView(View view) {
		stateLabel = (TextView) view.findViewById(ViewIds.stateLabelId);
		Typography.applyTextSize(stateLabel, 0.05f);
		bound = false;
		// Runs while bound is false on every bind, so restoring a checked state never
		// pops up the dialog. A missing stored value counts as checked.
		updateLabel(this.getPersistedBoolean(true));

		checkBox = (CheckBox) view.findViewById(ViewIds.checkBoxId);
		// The stored state is applied before this row is attached as listener, so restoring it is
		// not routed through onCheckedChanged.
		checkBox.setChecked(this.getPersistedBoolean(true));
		checkBox.setOnCheckedChangeListener(this);

		Typography.applyTextSize(view.findViewById(android.R.id.title), 0.05f);
		if (DisplayInfo.isSmallScreen())
			Typography.applyTextSize(view.findViewById(android.R.id.summary), .024f);
		else
			Typography.applyTextSize(view.findViewById(android.R.id.summary), .032f);
		// From here on, switching the box on opens the info dialog.
		bound = true;
		super.onBindView(view);
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean b) {
		// The state is stored first, so the dialog opened by updateLabel appears after the value
		// is already saved.
		this.persistBoolean(b);
		updateLabel(b);
	}

}
