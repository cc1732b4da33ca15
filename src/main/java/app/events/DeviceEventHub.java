package app.events;

import android.content.Context;

import com.valdatia.commons.status.Status_GPS;

/**
 * The GPS state of the app: Status_GPS under the newer tree's name, started while the app is in
 * the foreground.
 */
public class DeviceEventHub extends Status_GPS {

    public interface DeviceEventListener extends Status_GPS_listener {
    }

    public DeviceEventHub(Context context) {
        super(context);
    }

    public void onAppForeground() {
        start();
    }

    public void onAppBackground() {
        stop();
    }
}
