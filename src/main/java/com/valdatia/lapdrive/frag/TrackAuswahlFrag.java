/*
 * Lists the saved racetracks below a first row, "+Neuen Track anlegen". AuswahlAdapter joins the
 * two arrays from LapDB.getTracks into one list and shifts every index by one, so row 0 maps to
 * null. Tapping row 0 asks for a name, creates a Racetrack and opens StartZiel. Tapping any other
 * row requests that track's laps and opens StartZiel for it. A long press opens LapAuswahlFrag for
 * the track, and the first row ignores it.
 */
package com.valdatia.lapdrive.frag;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.Toasts;
import app.ui.DisplayInfo;
import app.ui.Typography;
import ui.dialog.CustomDialog;
import com.valdatia.lapdrive.LapDB;
import com.valdatia.lapdrive.Racetrack;
import com.valdatia.trackdrive.R;

import java.util.ArrayList;

public class TrackAuswahlFrag extends com.valdatia.lapdrive.frag.LDFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_ld_lapauswahl, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter reads indices 0 and 1 of this array and skips either inner array when it is
		// null.
		Racetrack[][] rts = LapDB.getTracks();

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setSelector(R.color.color_selected);

		AuswahlAdapter aa = new AuswahlAdapter(getContext(), rts);

		lv.setAdapter(aa);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					// Row 0 maps to no track, so it opens a naming dialog instead.
					final CustomDialog.Builder b = new CustomDialog.Builder(getContext());
					b.setTitle("Name des Tracks");
					View v = ldActivity.getLayoutInflater().inflate(
							R.layout.edittextdialog, null);
					final EditText ed = (EditText) v.findViewById(R.id.edit);

					// The padding is 5% of the screen's long side, for example 96 px on a 1920 px
					// screen.
					int padding = (int) (DisplayInfo.getLongSide() * 0.05);
					ed.setPadding(padding, 0, padding, 0);
					Typography.applyTextSize(ed, 0.064f);
					b.setContentView(v);
					b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Only an empty name is rejected; a name made only of spaces has a
							// length above zero and is accepted.
							if (ed.getText().length() == 0) {
								Toasts.showShortToast(getContext(),
										"Bitte Name eingeben");
							} else {
								String s = ed.getText().toString();
								Racetrack r = new Racetrack(s);
								FragmentTransaction ft = getFragMan()
										.beginTransaction();
								// StartZiel treats this track as fresh if its start points are
								// null, and then lets the user place them.
								ft.replace(R.id.centerContainer, new StartZiel(
										r), "StartZiel");
								ft.commit();
							}
						}

					});
					// The cancel listener does nothing of its own.
					b.setNegativeButton("Abbrechen",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					b.create().show();
				} else {
					Racetrack rt = (Racetrack) parent
							.getItemAtPosition(position);
					// The track's laps are requested before the fragment switch, without waiting
					// for any result.
					rt.loadLapsAsync();
					FragmentTransaction ft = getFragMan().beginTransaction();
					ft.replace(R.id.centerContainer, new StartZiel(rt),
							"StartZiel");
					ft.commit();
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Racetrack rt = (Racetrack) parent.getItemAtPosition(position);
				// the "new track" entry has no track behind it
				if (rt == null) {
					return true;
				}
				rt.loadLapsAsync();
				FragmentTransaction ft = getFragMan().beginTransaction();
				ft.replace(R.id.centerContainer, new LapAuswahlFrag(rt, null),
						"LapAuswahl");
				ft.commit();
				// Returning true consumes the long press, so onItemClick does not also fire for
				// it.
				return true;
			}
		});
	}

	public class AuswahlAdapter extends ArrayAdapter<Racetrack> {

		ArrayList<Racetrack> tracks;

		/**
		 * No backing list is passed to super; getCount and getItem below read from tracks, which
		 * holds objects[0] first and then objects[1].
		 */
		public AuswahlAdapter(Context context, Racetrack[][] objects) {
			super(context, R.layout.listview_item_small);
			tracks = new ArrayList<Racetrack>();
			if (objects[0] != null) {
				for (Racetrack r : objects[0]) {
					tracks.add(r);
				}
			}

			if (objects[1] != null) {
				for (Racetrack r : objects[1]) {
					tracks.add(r);
				}
			}
		}

		@Override
		public int getCount() {
			// The extra row is the "new track" entry. For example, 3 tracks give 4 rows, and
			// position 2 maps to tracks.get(1).
			return tracks.size() + 1;
		}

		@Override
		public Racetrack getItem(int position) {
			if (position == 0) {
				return null;
			} else {
				return tracks.get(position - 1);
			}
		}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Row 0 has no item, so the row is inflated here; its text is set below.
      View v = convertView != null ? convertView
          : LayoutInflater.from(getContext()).inflate(R.layout.listview_item_small, parent, false);
      int xoffset = (int) (DisplayInfo.getLongSide() * 0.05);
      // Only the left padding is set, and the other sides are reset to 0; this also runs on
      // recycled views, so every row looks the same.
      v.setPadding(xoffset, 0, 0, 0);
      TextView tv = (TextView) v.findViewById(android.R.id.text1);
      Typography.applyRegularText(tv, 0.055f);
      if (position == 0) {
        tv.setText("+Neuen Track anlegen");
      } else {
        Racetrack rt = getItem(position);
        tv.setText(rt.name);
      }
      return v;
    }


	}

	@Override
	public boolean onBackButton() {
		return true;
	}

	@Override
	protected void setButton1(Button b1) {
		// INVISIBLE keeps the buttons' space in the layout, unlike GONE.
		b1.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setButton2(Button b2) {
		b2.setVisibility(View.INVISIBLE);
	}

	@Override
	protected String getHeader() {
		return "Racetrack auswählen";
	}
}
