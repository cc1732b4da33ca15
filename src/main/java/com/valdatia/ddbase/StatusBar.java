/*
 * Drives three status icons in the main menu's bottom bar (vehicle, GPS and internet) from status
 * callbacks. The constructor starts all icons red and registers for internet and GPS status. The
 * owner registers the instance with the CDS service for vehicle status, and must unregister it
 * there before calling close. After close the view fields are null.
 */
package com.valdatia.ddbase;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.main.CDSStatusListener;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.commons.status.Status_GPS;
import com.valdatia.commons.status.Status_Internet;

public class StatusBar implements CDSStatusListener, Status_Internet.Status_Net_listener,
        Status_GPS.Status_GPS_listener {

    /**
     * Preloaded vehicle icons indexed by level: 0 red, 1 yellow, 2 green, as picked in
     * onFzStatusChanged.
     */
    Drawable[] draws = new Drawable[3];
    private ImageView statusGPS, statusFZ, statusInternet;

    public StatusBar(View statusLeiste) {
        statusGPS = (ImageView) statusLeiste.findViewById(R.id.gps);
        statusFZ = (ImageView) statusLeiste.findViewById(R.id.car);
        statusInternet = (ImageView) statusLeiste.findViewById(R.id.internet);

        statusInternet.setImageResource(R.drawable.internet_status_rot);
        statusFZ.setImageResource(R.drawable.fhzg_status_rot);
        statusGPS.setImageResource(R.drawable.gps_status_rot);

        // Both registrations are undone in close.
        DDApp.getStatusInet().registerForNetStatus(this);
        DDApp.getStatusGPS().registerForGPSStatus(this);

        // Bilder vorbereiten
        draws[0] = statusFZ.getResources().getDrawable(R.drawable.fhzg_status_rot);
        draws[1] = statusFZ.getResources().getDrawable(R.drawable.fhzg_status_gelb);
        draws[2] = statusFZ.getResources().getDrawable(R.drawable.fhzg_status_gruen);
    }

    /**
     * Unregisters from internet and GPS status and drops the views; removing the CDS registration
     * is the caller's job.
     */
    public void close() {
        DDApp.getStatusInet().unregisterForNetStatus(this);
        DDApp.getStatusGPS().unregisterForGPSStatus(this);
        statusGPS = null;
        statusFZ = null;
        statusInternet = null;
    }

    /**
     * The four connection callbacks are left empty; only onFzStatusChanged changes the vehicle
     * icon.
     */
    @Override
    public void onBTConnectionLoss() {
        //nothing
    }

    @Override
    public void onBTConnectionRestored() {
        //nothing
    }

    @Override
    public void onCarConnected(CarObject cob) {
        //nothing
    }

    @Override
    public void onCarDisconnected() {
        //nothing
    }


    /* GPS INFO LISTENER */
    @Override
    public void onGPSStatusChanged(int status) {
        // Guards against callbacks after close. Codes 1, 2 and 3 map to the red, yellow and green
        // GPS icons, and any other value leaves the icon unchanged.
        if (statusGPS != null) {
            switch (status) {
                case 1:
                    statusGPS.setImageResource(R.drawable.gps_status_rot);
                    break;
                case 2:
                    statusGPS.setImageResource(R.drawable.gps_status_gelb);
                    break;
                case 3:
                    statusGPS.setImageResource(R.drawable.gps_status_gruen);
                    break;
            }
        }
    }

    @Override
    public void onNetStatusChanged(int status, boolean notNet) {
        // Codes -1, 1, 2, 4, 9 and 10 show the red mobile icon, 0 and 5 to 8 show the green mobile
        // icon, and 3 shows the green internet icon. Any other code keeps the current image.
        switch (status) {
            case -1:
            case 1:
            case 2:
            case 4:
            case 9:
            case 10:
                statusInternet.setImageResource(R.drawable.mo_internet_status_rot);
                break;

            case 0:
                statusInternet.setImageResource(R.drawable.mo_internet_status_gruen);
                break;

            case 3:
                statusInternet.setImageResource(R.drawable.internet_status_gruen);
                break;

            case 5:
            case 6:
            case 7:
            case 8:
                statusInternet.setImageResource(R.drawable.mo_internet_status_gruen);
                break;
        }
    }

    @Override
    public void onFzStatusChanged(FzStatus s) {

        // An engine-on connection shows green, a Bluetooth-only or engine-off connection shows
        // yellow, and no connection or any other state falls back to red.
        switch (s) {
            case verbunden_motor_an:
                statusFZ.setImageDrawable(draws[2]); // grün
                break;
            case nur_bluetooth:
            case verbunden_motor_aus:
                statusFZ.setImageDrawable(draws[1]);
                break;
            case keine_verbindung:
            default:
                statusFZ.setImageDrawable(draws[0]);
        }
        // postInvalidate requests a redraw through the view's message queue and may be called from
        // any thread.
        statusFZ.postInvalidate();
    }
}
