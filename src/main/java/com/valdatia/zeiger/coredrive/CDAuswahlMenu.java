/*
 * Builds a full-screen black selection overlay with a list of CDTyp entries on top and an OK
 * button below. A dummy entry heads the list. Tapping a row, or OK, first removes the overlay from
 * its parent. It then hands the chosen entry (null for OK) to the AuswahlCallback, together with
 * the MultiView the menu was built for.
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

import com.valdatia.basic.ScreenSize;
import com.valdatia.basic.Typo;
import com.valdatia.zeiger.R;
import com.valdatia.zeiger.coredrive.typen.CDTyp;

import java.util.ArrayList;
import java.util.List;

public class CDAuswahlMenu extends LinearLayout {

	AuswahlCallback callback;
	MultiView caller;

	public CDAuswahlMenu( Context context ,ArrayList<CDTyp>liste ,AuswahlCallback callback,MultiView caller){
		super(context);
		this.callback =callback;
		this.caller = caller;

		// The dummy is inserted into the passed list itself, not a copy, so it becomes the first
		// row and the caller's list keeps it afterwards.
		liste.add(0, new CDTyp.DummyDatenTyp());

		setBackgroundColor(Color.BLACK);
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		setLayoutParams(params);

		ListView lv = new ListView(context);
		LinearLayout.LayoutParams params1 =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT ,LayoutParams.FILL_PARENT );
		params1.weight = 0.875f;
		lv.setLayoutParams(params1);
		lv.setSelector(R.color.color_selected);
		lv.setAdapter(new MyAdapter(context, com.valdatia.zeiger.R.layout.listview_item_small, android.R.id.text1, liste));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callbackAndClose((CDTyp)parent.getItemAtPosition(position));
			}
		});
		addView(lv);

		Button ok = new Button(context);
		ok.setBackground(context.getResources().getDrawable(R.drawable.button_menu));
		ok.setText(R.string.ok);
		ok.setPadding(0, 0, 0, 0);
		// pix is the pixel size for the 0.064 text factor; the button height below is twice that,
		// so one line of this text fits.
		float pix = Typo.getTextSizePixel(0.064f);
		Typo.setTextSizeAndColor(ok, (float) 0.064);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callbackAndClose(null);
			}
		});
		LinearLayout.LayoutParams params2 =  new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT ,(int)(2*pix));
		params2.weight = 0.125f;
		ok.setLayoutParams(params2);
		addView(ok);
	}

	/**
	 * Removal comes before the callback, so the callback runs with the menu already detached;
	 * getParent() must be a ViewGroup, so this only works while the menu is attached.
	 */
	private void callbackAndClose(CDTyp typ){
		((ViewGroup) getParent()).removeView(CDAuswahlMenu.this); //remove itself
		callback.onSelected(typ, caller);
	}

	private class MyAdapter extends ArrayAdapter<CDTyp>{
		public MyAdapter(Context context, int resource, int textViewResourceId, List<CDTyp> objects) {
			super(context, resource, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);

			// Left padding is 5% of ScreenSize.x(), set again on every call because convertView
			// rows are recycled.
			v.setPadding((int)(ScreenSize.x()*0.05), 0, 0, 0);

			TextView tv= (TextView) v.findViewById(android.R.id.text1);
			// A row whose label text is empty gets the R.string.aus text instead.
			if(tv.getText().equals(""))tv.setText(R.string.aus); // dummy = aus
			Typo.setTextSizeAndColor(tv, (float) 0.055);

			ViewGroup.LayoutParams lp = tv.getLayoutParams();
			// Row height is twice the text size just set, e.g. 40 px for 20 px text.
			lp.height = (int) (2*tv.getTextSize());
			tv.setLayoutParams(lp);

			return v;
		}
	}

	/**
	 * typ is the tapped entry, dummy included, or null when OK was pressed; whichView is the
	 * caller given to the constructor.
	 */
	interface AuswahlCallback{
		void onSelected(CDTyp typ,MultiView whichView);
	}
}
