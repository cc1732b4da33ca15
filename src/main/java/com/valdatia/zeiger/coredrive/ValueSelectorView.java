/*
 * Shows a full-screen list of gauge items with a close button, used to choose what a MultiView
 * displays. Picking a row or pressing close removes this view from its parent, then passes the
 * choice, null for close, together with the target MultiView to the SelectionListener. An empty
 * item is put at the top of the list so a blank choice can be made.
 */
package com.valdatia.zeiger.coredrive;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.gauge3.GaugeItem;
import res.ResColors;
import res.ResDrawables;
import res.ResLayouts;
import res.Strings;
import app.ui.DisplayInfo;
import app.ui.Typography;

import java.util.ArrayList;
import java.util.List;

public class ValueSelectorView extends LinearLayout {
	SelectionListener selection;
	MultiView multiView;

	public ValueSelectorView(Context context, ArrayList<GaugeItem> dataTypes, SelectionListener selection, MultiView multiView) {
		super(context);
		this.selection = selection;
		this.multiView = multiView;
		// This inserts into the caller's own list, so that list grows by one empty item for each
		// selector built from it.
		dataTypes.add(0, new GaugeItem.EmptyItem());
		setBackgroundColor(Color.BLACK);
		setOrientation(LinearLayout.VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.MATCH_PARENT));

		ListView typesListView = new ListView(context);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,	LinearLayout.LayoutParams.MATCH_PARENT);
		// The list and button split the space 0.875 to 0.125 by weight, with the button's height
		// set to twice its scaled text size.
		llp.weight = 0.875F;
		typesListView.setLayoutParams(llp);
		typesListView.setSelector(ResColors.accentColor);
		typesListView.setAdapter(new DataTypeAdapter(context, ResLayouts.listItemLayout, android.R.id.text1, dataTypes));
		typesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectAndClose((GaugeItem) parent.getItemAtPosition(position));
			}
		});
		addView(typesListView);

		Button close = new Button(context);
		close.setBackground(context.getResources().getDrawable(ResDrawables.buttonBackground));
		close.setText(Strings.close);
		close.setPadding(0, 0, 0, 0);
		float height = Typography.scale(0.064F);
		Typography.applyRegularText(close, 0.064F);
		close.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				selectAndClose(null);
			}
		});
		llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (height * 2));
		llp.weight = 0.125F;
		close.setLayoutParams(llp);
		addView(close);
	}

	private void selectAndClose(GaugeItem item) {
		((ViewGroup) getParent()).removeView(ValueSelectorView.this);
		selection.onDataTypeSelected(item, multiView);
	}

	private class DataTypeAdapter extends ArrayAdapter<GaugeItem> {

		public DataTypeAdapter(Context context, int resource, int textViewResourceId, List<GaugeItem> items) {
			super(context, resource, textViewResourceId, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Rows get a left padding of 5% of the display's long side.
			view.setPadding((int) (DisplayInfo.getLongSide() * 0.05), 0, 0, 0);
			TextView textView = (TextView) view.findViewById(android.R.id.text1);
			// An item whose text is empty, such as the blank entry, is labeled with the empty-name
			// string.
			if (textView.getText().equals(""))
				textView.setText(Strings.emptyName);
			Typography.applyRegularText(textView, 0.055F);
			ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
			// Row height is twice the text size, so 30 px text gives 60 px rows.
			layoutParams.height = (int) (2 * textView.getTextSize());
			textView.setLayoutParams(layoutParams);
			return view;
		}
	}

	interface SelectionListener {
		void onDataTypeSelected(GaugeItem item, MultiView multiView);

	}
}
