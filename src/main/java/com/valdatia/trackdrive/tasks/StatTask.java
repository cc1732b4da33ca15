/*
 * Computes track statistics for a segment in the background while a non-cancelable, indeterminate
 * dialog is shown. The constructor builds the dialog and executes the task itself with von and bis
 * as the segment bounds, so creating the object starts the work and must happen on the UI thread.
 * Global statistics are recalculated only when check_global reports them stale for the current
 * draw size. The segment statistics are always computed, and then StatsAnsicht.setReiter_aktiv(1)
 * is called.
 */
package com.valdatia.trackdrive.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.valdatia.basic.Typo;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.interfaces.IModes;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.visibles.stats.StatsAnsicht;

public class StatTask extends AsyncTask<Integer, Void, Boolean> implements IModes{

	private ProgressDialog dialog;
	private Track mTrack;

	public StatTask(Context context, Track mTrack, int von, int bis) {
		dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.TD_Stats_Task_Message));
		dialog.setTitle(context.getString(R.string.TD_Stats_Task_Header));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);

		this.mTrack = mTrack;
		execute(new Integer[] { von, bis });
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
		Typo.setTextSize(dialog.findViewById(android.R.id.message), 0.05F);
	}

	@Override
	protected Boolean doInBackground(Integer... params) {

		// globals pruefen: seit dem letzen anlegen des tracks schon berechnet?
		// wenn nicht komplett neu berechnen
		if (!mTrack.mStats.check_global(mTrack.getDrawSize()))
			mTrack.mStats.calc_stats(mTrack);

		// nur segment berechnen
		mTrack.mStats.calc_stats_segment(mTrack, params[0], params[1]);
		// The result is always true, so setReiter_aktiv runs after every completed run.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		dialog.dismiss();
		if (result)
			StatsAnsicht.setReiter_aktiv(1);
	}
}
