/*
 * Loads stored runs on a background thread and hands them to the measurement singleton for
 * display. It first fetches the best run for the current phase, history mode, count and vehicle
 * FIN and shows it at recordIndex. Then it fills slots stopCode to maxCode with recent runs for
 * the same settings. Each run's samples are loaded by its datum and rebuilt with
 * MeasurementRecord2.fromRecords.
 */
package app.measure;

import android.content.ContentValues;
import android.os.AsyncTask;

import app.application.BaseApplication;

import com.valdatia.testdrive.MeasurementState;

import controller.ResultSource;
import controller.TrackController;

import java.util.ArrayList;

public class SaveMeasurementTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return loadMeasurements(params);
	}

	protected Void loadMeasurements(Void... params) {

		TrackController trackController = MeasurementState.getInstance();

		// Both views are the same MeasurementState singleton.
		ResultSource display = MeasurementState.getInstance();

		ContentValues bestRun = MeasurementDao.findBestByVin(
				trackController.getPhase(), trackController.getHistoryMode(),
				trackController.getCount(),
				BaseApplication.getBluetoothManager().getProfile().getFin());

		/* nothing stored for the current settings */
		if (bestRun == null) {
			// Without a best run, the recent runs are not loaded either.
			return null;
		}
		ArrayList<ContentValues> list = MeasurementDao.loadSeriesFor(bestRun.getAsLong("datum"));

		if (list != null) {
			display.accept(MeasurementRecord2.fromRecords(list, bestRun),
					MeasurementState.recordIndex);
		}

		ArrayList<ContentValues> recentRuns = MeasurementDao.findRecentByBorders(
				trackController.getPhase(), trackController.getHistoryMode(),
				trackController.getCount());

		if (recentRuns != null) {
			// Display slots run from stopCode to maxCode. Each slot reads list entry
			// slot - stopCode, so with stopCode 2, slot 2 takes entry 0.
			for (int slot = MeasurementState.stopCode; slot <= MeasurementState.maxCode; slot++) {
				/* stop when there are no more stored measurements */
				if (recentRuns.size() <= slot
						- MeasurementState.stopCode) {
					// Returning here also skips any remaining slots.
					return null;
				}
				// A null entry or a null series leaves that slot unchanged and moves on to the
				// next one.
				if (recentRuns.get(slot
						- MeasurementState.stopCode) != null) {
					ArrayList<ContentValues> series = MeasurementDao
							.loadSeriesFor(recentRuns
									.get(slot
											- MeasurementState.stopCode)
									.getAsLong("datum"));
					if (series != null) {
						display.accept(
								MeasurementRecord2.fromRecords(series,
										recentRuns
												.get(slot
														- MeasurementState.stopCode)),
								slot);
					}
				}
			}
		}
		return null;
	}
}
