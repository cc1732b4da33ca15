package app.events;

import android.content.Context;

import com.valdatia.commons.status.Status_Internet;

/**
 * The data connection state of the app: Status_Internet under the newer tree's name, started while
 * the app is in the foreground.
 */
public class ConnectionEvents extends Status_Internet {

    public interface ConnectionListener extends Status_Net_listener {
    }

    public ConnectionEvents(Context context) {
        super(context);
    }

    public void onAppForeground() {
        start();
    }

    public void onAppBackground() {
        stop();
    }
}
