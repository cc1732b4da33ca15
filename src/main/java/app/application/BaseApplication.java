/*
 * Application base that owns app-wide singletons in static fields and hands them out through
 * static getters. onCreate fills them in a fixed order: the context, then the preferences, then
 * the subclass hook, then the UI and sound helpers, the lifecycle tracker and the two event hubs.
 * The tracker reports foreground and background changes back to this object. It forwards them to
 * the event hubs and the Bluetooth manager, and does so for background changes only while
 * suspended is false. The license level is read from two preferences on each call.
 */
package app.application;

import app.bluetooth.BluetoothManager;
import app.prefs.PrefRegistry;
import app.settings.SettingsManager;
import app.ui.UiSetup;

import android.app.Application;
import android.content.Context;

import app.log.Logger;

import com.valdatia.commons.database.FirmwareDownloader;

import app.events.ConnectionEvents;
import app.events.DeviceEventHub;
import app.sound.SoundController;

/**
 * Main application class.
 */
public abstract class BaseApplication extends Application implements ActivityTracker.ForegroundListener {

    /**
     * Stays null until onCreate, so createVehicleProfile and the StorageUtils helpers need
     * onCreate to have run first.
     */
    static Context appContext;
    static BluetoothManager bluetoothManager;
    static ConnectionEvents dataManager;
    static DeviceEventHub syncManager;
    static boolean suspended;
    private static UiSetup appServices;
    private static SoundController storageManager;
    private static SettingsManager vehicleProfile;
    private static ActivityTracker lifecycleTracker;

    /**
     * Getter for the BluetoothManager.
     */
    public static BluetoothManager getBluetoothManager() {
        return bluetoothManager;
    }

    public static Context getAppContext() { return appContext; }

    /**
     * Example: ready true with protocolRequest false gives UNI, while ready false gives LOCKED
     * whatever protocolRequest holds.
     */
    public static BaseApplication.LicenseLevel getLicenseLevel() {
        boolean ready = PrefRegistry.GeneralPrefs.ready.getValue();
        boolean protocolRequest = PrefRegistry.GeneralPrefs.protocolRequest.getValue();
        if (ready) {
            if (protocolRequest) {
                return BaseApplication.LicenseLevel.PRO;
            }

            return BaseApplication.LicenseLevel.UNI;
        }

        return BaseApplication.LicenseLevel.LOCKED;
    }

    public static DeviceEventHub getSyncManager() {
        return syncManager;
    }

    public static ConnectionEvents getDataManager() {
        return dataManager;
    }

    /**
     * Creates the SettingsManager and prepares the database.
     */
    public static boolean createVehicleProfile(boolean isPrimary) {

        // Replaces any earlier profile and reads appContext, so call it only after onCreate; the
        // result is always true.
        vehicleProfile = new SettingsManager(appContext, isPrimary);
        FirmwareDownloader.forDatabase(appContext).copyFromAssets();
        return true;
    }

    /**
     * While suspended, going to the background does not shut anything down.
     */
    public static void setSuspended(boolean value) {
        suspended = value;
    }

    protected static void setBluetoothManager(BluetoothManager manager) {
        bluetoothManager = manager;
    }

    public static SettingsManager getVehicleProfile() {
        return vehicleProfile;
    }

    @Override
    public void onForeground() {
        dataManager.onAppForeground();
        syncManager.onAppForeground();

        if (bluetoothManager != null) {
            bluetoothManager.onAppForeground();
        }
    }

    @Override
    public void onBackground() {
        if (!suspended) {
            bluetoothManager.stopDiscovery();
            bluetoothManager.disconnect();
            dataManager.onAppBackground();
            syncManager.onAppBackground();
        }
    }

    /*
     * Subclass hooks
     */

    /**
     * Called from onCreate before the remaining components are created.
     */
    public abstract void initDependencies();

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that later steps, including initDependencies, can read it through
        // getAppContext.
        appContext = this;
        Logger.enabled = false;
        // Loaded before initDependencies so that preference values, such as those getLicenseLevel
        // reads, are already available to the subclass.
        PrefRegistry.loadAll();
        initDependencies();

        appServices = new UiSetup(this);
        storageManager = new SoundController(appContext);

        // Registered before dataManager and syncManager exist; onForeground uses both, and it only
        // runs from an activity start, which comes after onCreate returns.
        lifecycleTracker = new ActivityTracker(this);
        registerActivityLifecycleCallbacks(lifecycleTracker);

        dataManager = new ConnectionEvents(this);
        syncManager = new DeviceEventHub(this);
    }

    public enum LicenseLevel {
        LOCKED,
        UNI,
        PRO
    }
}
