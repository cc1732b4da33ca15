/*
 * Looks up the locality name for a Location with the platform Geocoder on a background thread and
 * passes it to a callback.
 */
package app.track;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

public class ReverseGeocodeTask extends AsyncTask<Location, Void, Boolean> {

    private LocalityCallback listener;
    private Geocoder geocoder;

    public interface LocalityCallback {
        void onLocalityFound (final String locality);
    }

    public ReverseGeocodeTask (final LocalityCallback listener) {
        this.listener = listener;
        this.geocoder = new Geocoder(app.application.BaseApplication.getAppContext());
    }

    @Override
    protected Boolean doInBackground (final Location... params) {
        try {
            // Only the first Location argument and at most one address are used; an empty result
            // or a null locality returns false without calling the listener.
            final List<Address> addresses = geocoder.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                final Address loc = addresses.get(0);
                if (loc.getLocality() != null) {
                    final String s = loc.getLocality();
                    if (listener != null) {
                        // The listener is called from doInBackground, so it runs on the worker
                        // thread, not the main thread.
                        listener.onLocalityFound(s);
                    }
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    @Override
    protected void onPostExecute (final Boolean result) {
        // The result is ignored; the references are dropped once the task finishes.
        geocoder = null;
        listener = null;
    }
}
