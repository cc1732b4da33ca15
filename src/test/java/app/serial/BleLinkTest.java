package app.serial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.bluetooth.BluetoothManager;
import app.bluetooth.ConnectionCallback;
import app.car.CarObject;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.vehicle.db.VehicleDatabase;
import standin.DongleStandIn;
import standin.DriveProfile;
import standin.ShadowTcpBluetoothGatt;

/**
 * The app's link manager over its unchanged BLE code (scan by advertised name, GATT, one
 * characteristic both ways), through a BluetoothGatt shadow, to the dongle stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothGatt.class)
public class BleLinkTest {

    static final String VIN = "WDB2030461A000011";
    /**
     * Both the advertised name and the stored dongle address.
     */
    static final String DONGLE = "2000AB34CD56";

    DongleStandIn dongle;
    BluetoothManager link;
    final List<ConnectionCallback.ConnectionState> states = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        if (link != null) link.disconnect();
        if (dongle != null) dongle.close();
    }

    @Test
    public void connectsOverBleAndReachesEngineOnWithTheCarsVin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // BLUETOOTH_SCAN is added here, unlike the classic test, since this link scans for the
        // dongle.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);

        dongle = DongleStandIn.start(DriveProfile.parse(
                "vin " + VIN + "\nprotocol 1\ngearbox manual\ntime speed rpm coolant\n0 50 2000 85\n"), 0);
        // Read by the GATT shadow when the app connects, so it must be set before connect.
        ShadowTcpBluetoothGatt.port = dongle.getPort();
        // Makes the scan find a device with this name at the given address.
        ShadowTcpBluetoothGatt.advertise(DONGLE, "00:12:AB:34:CD:56");

        // The state a successful activation leaves; the dongle address is the BLE dongle's name.
        GeneralPrefs.ready.setValue(true);
        GeneralPrefs.protocolRequest.setValue(true);
        GeneralPrefs.dongleMac.setValue(DONGLE);
        VehicleDatabase.saveVehicle(VIN, -1, 0, 0, "Test car", 1, 1998);

        // A new process: the startup runs once per process.
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // Startup is asserted to succeed after the static flag is reset.
        assertTrue(StartupApplication.initialize(app));
        link = BaseApplication.getBluetoothManager();
        link.addConnectionCallback(new ConnectionCallback() {
            @Override public void onConnecting() { }
            @Override public void onDisconnected() { }
            @Override public void onReconnecting() { }
            @Override public void onCarChanged(CarObject car) { }
            // Only states are recorded; the other callbacks do nothing.
            @Override public void onConnectionStateChanged(ConnectionState state) { states.add(state); }
        });
        link.connect();

        // The BLE steps wait on the main looper's clock (500 ms to connect, 1 s to set up the
        // notifications): let it run with the time.
        long end = System.currentTimeMillis() + 15000;
        while (!states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an)) {
            // The failure message lists the states and commands seen, showing where the BLE setup
            // stopped.
            if (System.currentTimeMillis() > end) throw new AssertionError("no engine on: " + states + " " + dongle.commands());
            // idleFor moves the looper clock 10 ms per round, so the 500 ms and 1 s delays pass
            // together with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }

        // As over classic Bluetooth, the first state is Bluetooth-only, before engine-on.
        assertEquals(ConnectionCallback.ConnectionState.nur_bluetooth, states.get(0));
        assertEquals(VIN, link.getCurrentPage().getName());
        assertEquals(1, link.getCurrentPage().getState());
        assertTrue(link.isConnected());
        // the wake-up went out as a characteristic write
        assertEquals("z>", dongle.commands().get(0));
    }
}
