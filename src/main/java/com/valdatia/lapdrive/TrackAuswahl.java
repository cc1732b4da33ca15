/*
 * Shows a selectable list of tracks that currently holds the single entry "+ neuer Track". Tapping
 * any row starts LapDriveActivity without extras, so that activity opens its track-selection
 * fragment, and this screen then closes. MyAdapter sizes each row from the display size and its
 * text size.
 */
package com.valdatia.lapdrive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.Typography;
import com.valdatia.trackdrive.R;

import app.bluetooth.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TrackAuswahl extends BaseActivity {

	/**
	 * Konstruktor
	 */
	public TrackAuswahl() {
		super(R.string.trackselect_titel);
		setLocked(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateLayout(R.layout.lapdrive_auswahl);
		setBottomVisibility(View.GONE);

		
		ArrayList<String> tracks = new ArrayList<String>();
		// The list is built here only and never changes afterwards.
		tracks.add("+ neuer Track");
		
		

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setSelector(R.color.color_selected);
		lv.setAdapter(new MyAdapter(this, R.layout.listview_item_small, android.R.id.text1, tracks));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view2, int position, long id) {
				parent.getItemAtPosition(position);
			
				// neue Activity starten
				startActivity(new Intent(TrackAuswahl.this, LapDriveActivity.class));
				// Closing this screen removes it from the back stack, so backing out of
				// LapDriveActivity does not return here.
				finish();
			}

		});
	}
	

	private class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int resource, int textViewResourceId, List<String> objects)
		{
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = super.getView(position, convertView, parent);
			// Left inset of 5 % of the display's long side, e.g. 1920 px gives 96 px.
			v.setPadding((int) (DisplayInfo.getLongSide() * 0.05), 0, 0, 0);

			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			Typography.applyRegularText(tv, 0.055f);

			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			// Row height is twice the text size, e.g. 40 px text gives an 80 px row.
			lp.height = (int) (tv.getTextSize() * 2);
			tv.setLayoutParams(lp);

			return v;
		}
	}

}
