/*
 * Shows the live lap timer for one track. The constructor creates and starts a Logik bound to this
 * fragment. A fast handler polls its running lap time about every 33 ms into tv1. setVgl and
 * setLapFinishTime only store values, and a slower handler paints them every 500 ms. A finished
 * lap time is shown in yellow for 3000 ms, while the timer handler keeps the busy flag set and the
 * deltas are not drawn. The back button and the "Fertig" button stop Logik and all three handlers,
 * then close the activity or open the lap selection.
 */
package com.valdatia.lapdrive.frag;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.ui.Typography;
import com.valdatia.lapdrive.Logik;
import com.valdatia.lapdrive.Racetrack;
import com.valdatia.trackdrive.R;

public class LapTime extends com.valdatia.lapdrive.frag.LDFragment {

	public LapTime(Context c, Racetrack rt) {
		// Logik starts here, before any view exists, so timing does not wait for the fragment to
		// be shown; setVgl and setLapFinishTime only write fields, so they never touch TextViews
		// that are not yet created.
		logik = new Logik(c, rt, this);
		logik.start();
		this.rt = rt;
	}

	TextView tv1, tv2, tv3, tv4;

	/**
	 * One buffer shared by every getTimeString call; each call clears it first and returns a new
	 * String, so an earlier result stays valid after later calls.
	 */
	static StringBuilder sb = new StringBuilder();

	Logik logik;
	Racetrack rt;
	/**
	 * Becomes true on the first non-negative running time, so tv1 is enlarged only once.
	 */
	boolean go = false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_ld_laptime, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tv1 = (TextView) view.findViewById(R.id.livetv1);
		Typography.applyTextSize(tv1, 0.2f);
		tv1.setText("über Start fahren");
		tv1.setTextColor(Color.WHITE);

		tv2 = (TextView) view.findViewById(R.id.livetv2);
		Typography.applyTextSize(tv2, 0.3f);

		tv3 = (TextView) view.findViewById(R.id.livetv3);
		Typography.applyTextSize(tv3, 0.1f);
		tv4 = (TextView) view.findViewById(R.id.livetv4);
		Typography.applyTextSize(tv4, 0.1f);

		// Each handler posts itself again after every run, so these two messages keep both loops
		// going until onBackButton removes them.
		refresherFast.sendEmptyMessage(0);
		refresherSlow.sendEmptyMessage(0);
	}

	/**
	 * Latest values from setVgl; their sign picks the colour in refresherSlow (negative time is
	 * green, positive speed or distance is green).
	 */
	int difftime = 0;
	int diffspd = 0;
	int diffdist = 0;

	/**
	 * -1 means no finished lap is waiting; any value of 0 or more is a lap time in ms waiting to
	 * be shown.
	 */
	long lapfinishtime = -1;

	/**
	 * While true, refresherSlow draws nothing, so a shown lap time stays up for the full display
	 * time.
	 */
	boolean busy = false;

	Handler refresherSlow = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!busy) {
				// startTimer sets busy, so later ticks skip this block until the timer clears
				// lapfinishtime and busy; this way startTimer runs once per finished lap.
				if (lapfinishtime >= 0) {
					tv2.setText(getTimeString(lapfinishtime));
					tv2.setTextColor(Color.YELLOW);
					tv3.setVisibility(View.INVISIBLE);
					tv4.setVisibility(View.INVISIBLE);
					startTimer();
				} else {
					tv2.setText(getTimeString(difftime));
					// A difference of exactly zero counts as red here, and so do zero speed and
					// zero distance below.
					if (difftime < 0) {
						tv2.setTextColor(Color.GREEN);
					} else {
						tv2.setTextColor(Color.RED);
					}

					tv3.setVisibility(View.VISIBLE);
					tv3.setText(diffspd + " km/h");
					if (diffspd > 0) {
						tv3.setTextColor(Color.GREEN);
					} else {
						tv3.setTextColor(Color.RED);
					}

					tv4.setVisibility(View.VISIBLE);
					tv4.setText(diffdist + " m");
					if (diffdist > 0) {
						tv4.setTextColor(Color.GREEN);
					} else {
						tv4.setTextColor(Color.RED);
					}
				}
			}
			// Posted outside the busy check, so the loop keeps running while a lap time is on
			// screen.
			refresherSlow.sendEmptyMessageDelayed(0, refreshtime_slow);
		}
	};

	static final int refreshtime_fast = 33;
	static final int refreshtime_slow = 500;
	Handler refresherFast = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			long time = logik.getRunningLapTime();
			// Any negative value leaves tv1 alone, so the prompt set in onViewCreated stays until
			// the first non-negative time.
			if (time >= 0) {
				tv1.setText(getTimeString(time));
				tv1.setTextColor(Color.WHITE);
				if (!go) {
					go = true;
					Typography.applyTextSize(tv1, 0.35f);
				}
			}
			refresherFast.sendEmptyMessageDelayed(0, refreshtime_fast);
		}
	};

	public void setLapFinishTime(long ms) {
		lapfinishtime = ms;
	}

	public void setVgl(int timediff, int speeddiff, int distdiff) {
		difftime = timediff;
		diffspd = speeddiff;
		diffdist = distdiff;
	}

	/**
	 * Formats milliseconds as "s.mmm" below one minute and as "m:ss.mmm" above it, with a leading
	 * minus for negative input. For example, 83456 gives 1:23.456 and -2500 gives -2.500.
	 */
	public static String getTimeString(long time_ms) {
		sb.setLength(0);
		if (time_ms < 0) {
			sb.append("-");
		}
		long time_abs = Math.abs(time_ms);
		if (time_abs < 1000 * 60) {
			sb.append(String.format("%d.%03d", time_abs % (1000 * 60) / 1000,
					time_abs % 1000));
		} else {
			sb.append(String.format("%d:%02d.%03d", time_abs / (1000 * 60),
					time_abs % (1000 * 60) / 1000, time_abs % 1000));
		}
		return sb.toString();
	}

	/**
	 * Lässt Ergebnis einige Zeit stehen, ignoriert das aktuelle Ergebnis und
	 * lässt letzte Zeit stehen
	 */
	static final int RUNDENZEIT_DISPLAY_MS = 3000;

	/**
	 * The message sent here is the only path back to showing the deltas, and onBackButton cancels
	 * it.
	 */
	private void startTimer() {
		busy = true;
		timer.sendEmptyMessageDelayed(0, RUNDENZEIT_DISPLAY_MS);
	}

	Handler timer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Rundenzeit nach 3 sek in den Hintergrund
			lapfinishtime = -1;
			// Clearing lapfinishtime before busy means the next slow tick shows the deltas and
			// does not show the old lap again.
			busy = false;
		}
	};

	@Override
	public boolean onBackButton() {
		// Stops Logik and removes every pending message, so no handler runs again or touches these
		// views after the fragment is replaced.
		logik.finish();

		timer.removeMessages(0);
		refresherSlow.removeMessages(0);
		refresherFast.removeMessages(0);

		// With no best lap on record the whole activity closes; otherwise the lap selection
		// replaces this fragment.
		if (rt.bestlapalltime == null) {
			ldActivity.finish();
		} else {
			FragmentTransaction ft = getFragMan().beginTransaction();
			ft.replace(R.id.centerContainer, new LapAuswahlFrag(rt, null),
					"LapAuswahl");
			ft.commit();
		}

		return false;
	}

	@Override
	protected void setButton1(Button b1) {
		b1.setVisibility(View.VISIBLE);
		b1.setText("Fertig");

		// "Fertig" runs the same teardown as the back button.
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackButton();
			}
		});
	}

	@Override
	protected void setButton2(Button b2) {
		b2.setVisibility(View.GONE);
	}

	@Override
	protected String getHeader() {
		return null;
	}
}
