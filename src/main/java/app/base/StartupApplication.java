/*
 * Application base that sets the three subclass typefaces, creates a LifecycleRegistry and then
 * runs the one-time static initialize, but only if all four listed permissions are granted. When
 * they are not, initialize has to be called later with a context. initialize builds the vehicle
 * profile from bmwEnabled, copies three firmware sets from assets and installs a
 * MotorLinkController as the Bluetooth manager.
 */
package app.base;

import app.application.BaseApplication;

import lifecycle.LifecycleRegistry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import app.prefs.PrefRegistry;
import app.prefs.PrefValue;
import app.link.MotorLinkController;
import app.ui.Typography;

import com.valdatia.commons.database.FirmwareDownloader;

public abstract class StartupApplication extends app.application.BaseApplication {
    /**
     * Set only after createVehicleProfile succeeds, so a failure leaves it false and a later call
     * retries, while a call after success returns true without copying firmware again.
     */
    private static boolean initialized;
    LifecycleRegistry cache;

    private static final String[] requiredPermissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.CAMERA"
    };

    /**
     * Returns false at the first permission not granted, so every entry in requiredPermissions
     * must be granted.
     */
    private boolean hasRequiredPermissions() {
        for (String permission : requiredPermissions) {
            if (checkSelfPermission(permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean initialize(Context context) {
        if (initialized) {
            return true;
        }

        final PrefValue.BooleanPref vehicleOption = PrefRegistry.GeneralPrefs.bmwEnabled;
        if (!createVehicleProfile(vehicleOption.getValue())) {
            return false;
        }

        initialized = true;
        FirmwareDownloader.forClassic(context).copyFromAssets();
        FirmwareDownloader.forBtle(context).copyFromAssets();
        // The Cypress firmware choice also depends on the bmwEnabled value.
        FirmwareDownloader.forCypress(context, vehicleOption.getValue()).copyFromAssets();
        setBluetoothManager(new MotorLinkController(getAppContext()));
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Typography.setTypefaces(getPrimaryTypeface(), getSecondaryTypeface(), getTertiaryTypeface());
        cache = new LifecycleRegistry(getApplicationContext());
        if (hasRequiredPermissions()) {
            initialize(this);
        }
    }

    protected abstract Typeface getPrimaryTypeface();

    protected abstract Typeface getSecondaryTypeface();

    protected abstract Typeface getTertiaryTypeface();
}
