/*
 * Reverse-geocodes a Location in the background. It asks Geocoder for one address, and when that
 * address has a locality, it writes that locality into the Track's oa_startpunkt and returns true.
 * Otherwise it returns false. After completion, the task drops its track and geocoder references.
 */
package com.valdatia.trackdrive.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.valdatia.trackdrive.track.Track;

import java.io.IOException;
import java.util.List;

/**
 * Ermittelt aus gegebenen Koordinaten den Startpunkt
 *
 */
public class GeoTask extends AsyncTask<Location, Void, Boolean> {

	private Track mTrack;
	private Geocoder geocoder;

	public GeoTask(final Track track, final Context cont) {
		this.mTrack = track;
		this.geocoder = new Geocoder(cont);
	}

	@Override
	protected Boolean doInBackground(final Location... locs) {
		// Only locs[0] is used. An IOException from the lookup falls through to false.
		try {
			List<Address> geoResults = geocoder.getFromLocation(locs[0].getLatitude(), locs[0].getLongitude(), 1);
			if (geoResults != null && geoResults.size() > 0) {
				Address bestAddress = geoResults.get(0);
				if (bestAddress.getLocality() != null) {
					String tempStartpunkt = bestAddress.getLocality();
					if (mTrack != null) {
						// This assignment runs on the background thread, not the UI thread.
						mTrack.oa_startpunkt  = tempStartpunkt;
					}
					return true;
				}
			}
		} catch (IOException e) {
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		// Clears both fields so the finished task no longer references the Track or Geocoder.
		geocoder = null;
		mTrack = null;
	}

}
