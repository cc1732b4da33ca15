/*
 * Lists every lap of the racetrack, newest session first, each session preceded by a header row. A
 * tap either opens a new analysis for that lap or, when GraphData was passed in, sets it as the
 * comparison lap and returns to the fragment tagged "Analyse". A long press writes the lap's
 * samples to a CSV file on a background task behind a non-cancelable progress dialog. The adapter
 * colors the all-time best lap green, marks the graph's first lap with the selected color and
 * makes headers and that first lap unclickable.
 */
package com.valdatia.lapdrive.frag;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import app.ui.DisplayInfo;
import app.ui.Typography;
import app.application.StorageUtils;
import com.valdatia.lapdrive.Lap;
import com.valdatia.lapdrive.Racetrack;
import com.valdatia.lapdrive.graph.GraphData;
import com.valdatia.trackdrive.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class LapAuswahlFrag extends LDFragment {

	Racetrack rt;
	GraphData gdata; // if null, not set

	public LapAuswahlFrag(Racetrack rt,GraphData gdata) {
		this.rt = rt;
		this.gdata=gdata;
	}
	@Override
	public boolean onBackButton() {
		return true;
	}

	@Override
	protected void setButton1(Button b1) {
		b1.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setButton2(Button b2) {
		b2.setVisibility(View.INVISIBLE);
	}

	@Override
	protected String getHeader() {
		return "Lap auswählen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_ld_lapauswahl, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setSelector(R.color.color_selected);
		LapAdapter la = new LapAdapter(getContext(),getDatas());
		lv.setAdapter(la);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Lap l = (Lap) parent.getItemAtPosition(position);
				// First-time path: the new GraphData is stored in this field too, and the
				// GraphFrag is tagged "Analyse" so a later list opened from its VS button can find
				// it.
				if(gdata==null) {
					gdata = new GraphData(l);
					FragmentTransaction ft = getFragMan().beginTransaction();
					LDFragment analyse = new GraphFrag(rt,gdata);
					ft.hide(LapAuswahlFrag.this);
					ft.add(R.id.centerContainer, analyse , "Analyse");
					ft.commit();
				} else {// Graph zurückgeben
					gdata.setCompare(l);
					FragmentTransaction ft = getFragMan().beginTransaction();
					Fragment ana = getFragMan().findFragmentByTag("Analyse");
					ft.show(ana);
					ft.remove(LapAuswahlFrag.this);
					ft.commit();
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Lap l = (Lap) parent.getItemAtPosition(position);
				// Returning true consumes the long press, so no click follows it.
				new ExTask().execute(l);
				return true;
			}
		});

	}
	/**
	 * Builds a flat list where an empty String marks a session header and the Laps follow. For
	 * sessions A with 2 laps and B with 1 lap the result is ["", B1, "", A1, A2], five items.
	 */
	Object[] getDatas() {
		ArrayList<Object> data = new ArrayList<Object>();
		int sessions = rt.sessions.size();
		for(int i=sessions-1;i>=0;i--) { // hinten ist neuste Session
			ArrayList<Lap> session = rt.sessions.get(i);
			data.add(new String(""));
			for(Lap lap : session)
				data.add(lap);
		}
		Log.i("test", "feeding to adapter "+data.size());
		return data.toArray();
	}
	class ExTask extends AsyncTask<Lap, Void, Void> {

		ProgressDialog dialog;
		boolean failed;

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(getContext());
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setTitle(getContext().getString(R.string.TD_export_header));
			dialog.setCancelable(false);
			dialog.show();

		}

		/**
		 * Uses "Runde_" plus the lap number, e.g. lap 7 gives "Runde_7.csv"; if that exists it
		 * tries "Runde_7(1).csv", "Runde_7(2).csv" and so on until a free name is found.
		 */
		@Override
		protected Void doInBackground(Lap... params) {

			// TITLE erstellen
			String name = 
								"Runde_"
								+params[0].getLapNr();


			// destination path
			String path = StorageUtils.getStorageDir().getPath();

			File file = new File(path, name+".csv");
			int i=1;
			while(file.exists()) {
				file = new File(path, name+"("+i+").csv");i++;
			}
			BufferedWriter p =null;
			// On an IO error the partial file is deleted and an error is shown after the dialog is dismissed.
			try {
				p  = new BufferedWriter(new FileWriter(file),128000);
				// Written as one char through FileWriter, so its bytes follow the writer's default
				// charset.
				p.write(0xFEFF);//Unicode Byte Order Mark (BOM) Zeichen das BOM 0xFEFF (UTF-16) 
				// Kopf schreiben 
				StringBuilder sb= new StringBuilder();
				sb.append("Timestamp (ms);");
				sb.append("Latitude(°);");
				sb.append("Longitude(°);");
				sb.append("Distanz(m);");
				sb.append("Geschwindigkeit(km/h)");
				p.append(sb.toString());
				p.append("\n");
				p.flush();

				// ZEILEN DATEN schreiben
				LatLng[] locs = params[0].getPositions();
				// Speeds and distances are read at the same row index as positions, so both must
				// be at least as long as the positions array.
				float[] speed = params[0].getSpeed();
				float[] distanz = params[0].getDistances();
				for(int zeile=0; zeile<locs.length;zeile++) {
					// The timestamp is derived from the row index, e.g. row 3 gives 3 *
					// Lap.SAMPLE_MS, so samples are taken as evenly spaced.
					p.append(Long.toString(zeile*Lap.SAMPLE_MS)).append(";");
					p.append(Double.toString(locs[zeile].latitude)).append(";");
					p.append(Double.toString(locs[zeile].longitude)).append(";");
					p.append(Float.toString(distanz[zeile])).append(";");
					p.append(Float.toString(speed[zeile])).append("\n");
					p.flush();
				}
			} catch (IOException e) {
				failed = true;
				e.printStackTrace();
			}
			finally
			{					
				// An error on close is ignored, and the file is deleted only when writing had set
				// failed.
				if(p!=null)
					try {
						p.close();
					} catch (IOException e) {
					}
				if(failed)
					file.delete();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			dialog.dismiss();
			// failed was set on the background thread; AsyncTask delivers onPostExecute on the UI
			// thread after it, so the toast reflects the write result.
			if(failed)
				Toast.makeText(getContext(), R.string.td_export_failed_message, Toast.LENGTH_LONG).show();

		}

	}
	// ********************* List Adapter ***************************************************************
	public class LapAdapter extends ArrayAdapter<Object> {
		public LapAdapter(Context context, Object[] o) {
			super(context, R.layout.ld_listview_lapitem, o);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null)  {
				v = LayoutInflater.from(getContext()).inflate(R.layout.ld_listview_lapitem, parent, false);
				// Padding is 5% of the long screen side on the left and 1% of the short side above
				// and below, set only on freshly inflated rows.
				v.setPadding((int) (DisplayInfo.getLongSide()*0.05), (int) (DisplayInfo.getShortSide()*0.01), 0, (int) (DisplayInfo.getShortSide()*0.01));
			}
			TextView tv1  = (TextView) v.findViewById(R.id.text1);
			Typography.applyRegularText(tv1,0.055f);
			TextView tv2  = (TextView) v.findViewById(R.id.text2);
			Typography.applyRegularText(tv2,0.055f);
			// The original text colors are stored in the tags on first use, so a recycled row can
			// restore them before applying the green or selected color.
			if(tv1.getTag()==null)
				tv1.setTag(tv1.getTextColors());
			if(tv2.getTag()==null)
				tv2.setTag(tv2.getTextColors());

			Object o =  getItem(position);
			// A header row takes the session time from the Lap right after it.
			if(o instanceof String) {
				Lap l = (Lap) getItem(position+1);
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.VISIBLE);
				tv2.setText("Session vom "+new  Date(l.getSessionTime()).toLocaleString());

				tv2.setTextColor(Color.LTGRAY);
			} else {
				Lap l = (Lap) o;
				boolean best = l.equals(rt.bestlapalltime);
				boolean graphok = gdata!=null&&l.equals(gdata.first);

				tv1.setVisibility(View.VISIBLE);
				tv1.setTextColor((ColorStateList) tv1.getTag());
				if(best)
					tv1.setTextColor(Color.GREEN);
				// Checked after best, so the selected color wins when the graph's first lap is
				// also the best lap.
				if(graphok)
					tv1.setTextColor(getResources().getColor(R.color.color_selected));
				tv1.setText(LapTime.getTimeString(l.getLapTimeMS()));

				tv2.setVisibility(View.VISIBLE);
				tv2.setTextColor((ColorStateList) tv2.getTag());
				if(best)
					tv2.setTextColor(Color.GREEN);
				if(graphok)
					tv2.setTextColor(getResources().getColor(R.color.color_selected));
				tv2.setText(" Runde "+l.getLapNr());
			}

			return v;
		}
		@Override
		public boolean isEnabled(int position) {
			Object o =  getItem(position);
			boolean ok;
			if(o instanceof String) {
				Log.d("test", "is String");
				ok=false;
			} else {
				Lap l = (Lap) o;
				boolean graphok = gdata!=null&&l.equals(gdata.first);
				ok=!graphok;
				if(!ok)
					Log.d("test", "not enabled");
			}
			return ok;
		}

	}
}
