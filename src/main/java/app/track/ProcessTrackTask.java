/*
 * Refreshes a recording's route statistics on a background thread while a non-cancelable spinner
 * dialog blocks the screen, then calls back. The constructor builds the dialog and starts the task
 * at once with the first and last indices. onPreExecute shows the dialog, doInBackground runs
 * processTrack, and onPostExecute dismisses the dialog and notifies the Callback.
 */
package app.track;

import app.analysis.TripRecorder;
import app.overlay.ViewIds;
import app.ui.Typography;
import ui.dialog.ProgressDialogCompat;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProcessTrackTask extends AsyncTask {

	private ProgressDialog dialog;
	private TripRecorder track;
	Callback listener;

	public ProcessTrackTask(Context context, TripRecorder track,
			int first, int last, Callback listener) {
		this.dialog = new ProgressDialogCompat(context);
		this.dialog.setMessage(context.getString(ViewIds.processingMessage));
		this.dialog.setTitle(context.getString(ViewIds.processingTitle));
		this.dialog.setIndeterminate(true);
		this.dialog.setCancelable(false);
		this.track = track;
		this.listener = listener;
		execute(new Integer[] { first, last });
	}

	protected Boolean processTrack(Integer... p) {
		// A full rebuild from the whole track happens only when the stats are not current for
		// index getStatus() - 1. The range update for the given first and last indices runs in
		// either case.
		if (!this.track.routeStats.isCurrent(this.track.getStatus() - 1))
			this.track.routeStats.updateFromTrack(this.track);
		this.track.routeStats.updateRange(this.track, p[0], p[1]);
		return true;
	}

	protected void onProcessed(Boolean result) {
		this.dialog.dismiss();
		this.listener.onComplete();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return processTrack((Integer[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onProcessed((Boolean) result);
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
		Typography.applyTextSize(
				dialog.findViewById(android.R.id.message),
				0.05f);
	}

	public static interface Callback {

		void onComplete();
	}
}
