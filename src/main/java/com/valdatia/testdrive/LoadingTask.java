/*
 * Runs on a background thread to load stored measurements for the current border pair and measure
 * mode into Container. It first loads the best run for the current car's FIN, then up to five
 * recent runs of any car. Each run is rebuilt from its summary row plus its history rows.
 */
package com.valdatia.testdrive;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.testdrive.interfaces.StatusContainer;
import com.valdatia.testdrive.interfaces.WerteContainer;

import java.util.ArrayList;

public class LoadingTask extends AsyncTask<Void, Void, Void> {


	@Override
	protected Void doInBackground(Void... params) {
		StatusContainer status;
		WerteContainer  werte;

		status = Container.getInstance();
		werte  = Container.getInstance();

		ContentValues cv = DDDatabase.loadBestValue(	status.getBorderFirst(), 
				status.getBorderLast(),
				status.getMeasureMode(),
				DDApp.getCDS().getCarObj().getFIN());

		// Without a best value for this car, the recent runs are not loaded either.
		if(cv==null) return null;
		ArrayList<ContentValues> acv = DDDatabase.loadMeasurement(cv.getAsLong("datum"));
		if(acv !=null){
			Measurement metering = Measurement.generateMeasurementFromDBData(acv, cv);
			werte.setMeasurementAtPosition(metering, Container.positionOfBestMeasurement);
		}

		acv = DDDatabase.loadAllValues(status.getBorderFirst(), status.getBorderLast(), status.getMeasureMode());
		if(acv ==null)return null;
		
		// Position i reads list index i minus firstPositionOfLastMeasurements, oldest first. For
		// example, with positions 1 to 5 and three stored runs, positions 1 to 3 receive them and
		// positions 4 and 5 are left as they were.
		for(int i = Container.firstPositionOfLastMeasurements; i <= Container.lastPositionOfLastMeasurements ; i++)
		{
			if(acv.size() >(i-Container.firstPositionOfLastMeasurements)){
				if(acv.get(i-Container.firstPositionOfLastMeasurements)!=null){
					ArrayList<ContentValues> acv_verlauf = DDDatabase.loadMeasurement(acv.get(i-Container.firstPositionOfLastMeasurements).getAsLong("datum"));	
					if(acv_verlauf !=null){
						Measurement metering_last = Measurement.generateMeasurementFromDBData(acv_verlauf, acv.get(i-Container.firstPositionOfLastMeasurements));
						werte.setMeasurementAtPosition(metering_last, i);
					}
				}
			}
		}

		return null;

	}
}
