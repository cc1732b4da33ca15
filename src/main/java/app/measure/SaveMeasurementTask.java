package app.measure;

import android.content.ContentValues;
import android.os.AsyncTask;

import app.application.BaseApplication;

import com.valdatia.testdrive.MeasurementState;

import controller.ResultSource;
import controller.TrackController;

import java.util.ArrayList;

/**
 * Runs on a background thread. It shows the best stored run for the current settings, then the
 * recent runs, each through ResultSource.accept.
 */
public class SaveMeasurementTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... params) {
		return saveMeasurement(params);
	}

	protected Void saveMeasurement(Void... params) {

		TrackController trackController = MeasurementState.getInstance();

		ResultSource display = MeasurementState.getInstance();

		// The best run is matched by phase, history mode, count and the VIN of the connected
		// vehicle. A null result ends the task before any display call.
		ContentValues ctVRuntime = MeasurementDao.findBestByVin(
				trackController.getPhase(), trackController.getHistoryMode(),
				trackController.getCount(),
				BaseApplication.getBluetoothManager().getProfile().getFin());

		/* nothing stored for the current settings */
		if (ctVRuntime == null) {
			return null;
		}
		ArrayList<ContentValues> list = MeasurementDao.loadSeriesFor(ctVRuntime.getAsLong("datum"));

		if (list != null) {
			display.accept(MeasurementRecord2.fromRecords(list, ctVRuntime),
					MeasurementState.recordIndex);
		}

		ArrayList<ContentValues> ctVRuntimeGluon = MeasurementDao.findRecentByBorders(
				trackController.getPhase(), trackController.getHistoryMode(),
				trackController.getCount());

		if (ctVRuntimeGluon != null) {
			// Display slots run from stopCode to maxCode. Slot stopCounter reads list entry
			// stopCounter - stopCode, so with stopCode 2, slot 2 takes entry 0.
			for (int stopCounter = MeasurementState.stopCode; stopCounter <= MeasurementState.maxCode; stopCounter++) {
				/* stop when there are no more stored measurements */
				if (ctVRuntimeGluon.size() <= stopCounter
						- MeasurementState.stopCode) {
					return null;
				}
				// A null entry leaves its slot untouched; the loop moves on to the next slot.
				if (ctVRuntimeGluon.get(stopCounter
						- MeasurementState.stopCode) != null) {
					ArrayList<ContentValues> series = MeasurementDao
							.loadSeriesFor(ctVRuntimeGluon
									.get(stopCounter
											- MeasurementState.stopCode)
									.getAsLong("datum"));
					if (series != null) {
						display.accept(
								MeasurementRecord2.fromRecords(series,
										ctVRuntimeGluon
												.get(stopCounter
														- MeasurementState.stopCode)),
								stopCounter);
					}
				}
			}
		}
		return null;
	}
}
