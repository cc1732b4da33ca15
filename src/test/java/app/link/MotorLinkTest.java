package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valdatia.cardataservice.fahrzeugerkennung.fahrzeuginfo.FahrzeugInformation;

import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.bluetooth.BluetoothManager;
import app.bluetooth.ConnectionCallback;
import app.bluetooth.DeviceListener;
import app.car.CarObject;
import app.obd.VehicleReading;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.vehicle.db.VehicleDatabase;
import standin.DongleStandIn;
import standin.DriveProfile;
import standin.ShadowTcpBluetoothSocket;
import standin.VehicleServer;

/**
 * The app's link manager over its unchanged Bluetooth classic code, through a BluetoothSocket
 * shadow, to the dongle stand-in with a simulated car.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class MotorLinkTest {

    /**
     * One sample at time 0: 50 km/h, 2000 rpm, coolant 85; the reading tests expect exactly these
     * values. The %s takes each test's VIN.
     */
    static final String PROFILE = "vin %s\nprotocol 1\ngearbox manual\ntime speed rpm coolant\n0 50 2000 85\n";

    DongleStandIn dongle;
    BluetoothManager link;
    /**
     * Every state in arrival order; the tests check its first entry and clear it to wait for later
     * transitions.
     */
    final List<ConnectionCallback.ConnectionState> states = new ArrayList<>();
    final List<String> events = new ArrayList<>();

    /**
     * Registered before connect, so even the first state change is recorded.
     */
    final ConnectionCallback recorder = new ConnectionCallback() {
        @Override public void onConnecting() { events.add("connecting"); }
        @Override public void onDisconnected() { events.add("disconnected"); }
        @Override public void onReconnecting() { events.add("reconnecting"); }
        @Override public void onCarChanged(CarObject car) { events.add("car " + car.getName()); }
        @Override public void onConnectionStateChanged(ConnectionState state) { states.add(state); }
    };

    /** Starts the dongle with a car of this VIN and the app's link manager, as after activation. */
    void start(String vin, boolean known) throws Exception {
        // Activation set, which every test except the one for a closed link needs.
        start(vin, known, true);
    }

    void start(String vin, boolean known, boolean activated) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the startup runs, so no permission is missing when the link manager is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled and STATE_ON are both set on the shadow, so the adapter reads as switched on.
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);

        dongle = DongleStandIn.start(DriveProfile.parse(String.format(PROFILE, vin)), 0);
        // Read by the socket shadow when the app opens its socket, so it must be set before
        // connect.
        ShadowTcpBluetoothSocket.port = dongle.getPort();

        // The state a successful activation leaves (the dongle's address is set either way).
        GeneralPrefs.ready.setValue(activated);
        GeneralPrefs.protocolRequest.setValue(activated);
        // Stored without colons, unlike the address form used elsewhere.
        GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        // An unsaved VIN is what sends the unknown-vin test into the detection wizard.
        if (known)
            VehicleDatabase.saveVehicle(vin, -1, 0, 0, "Test car", 1, 1998);

        // A new process: the startup runs once per process.
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        // The flag is static, so without this reset a second test in the same JVM would start with
        // it already set; initialize is asserted true right after.
        initialized.setAccessible(true);
        initialized.set(null, false);
        assertTrue(StartupApplication.initialize(app));
        link = BaseApplication.getBluetoothManager();
        link.addConnectionCallback(recorder);
        link.connect();
    }

    @After
    public void tearDown() throws Exception {
        // link or dongle stays null if start threw early, so each is checked.
        if (link != null) link.disconnect();
        if (dongle != null) dongle.close();
    }

    /** Runs the main looper until the condition holds (the link's threads post to it). */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            // Runs what the link's threads posted; the sleep gives those threads time to produce
            // more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void connectsAndReachesEngineOnWithTheCarsVin() throws Exception {
        start("WDB2030461A000001", true);

        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));

        // The link reports Bluetooth-only before the car is confirmed, so engine-on never comes
        // first.
        assertEquals(ConnectionCallback.ConnectionState.nur_bluetooth, states.get(0));
        assertTrue(events.contains("car WDB2030461A000001"));
        assertEquals("WDB2030461A000001", link.getCurrentPage().getName());
        assertEquals(1, link.getCurrentPage().getState());
        assertTrue(link.isConnected());
        // The first command the dongle sees is the wake-up "z>".
        assertEquals("z>", dongle.commands().get(0));
    }

    @Test
    public void withoutActivationTheLinkStaysClosed() throws Exception {
        start("WDB2030461A000008", true, false);

        // There is nothing to await when checking that nothing happens, so the looper is pumped
        // for a fixed 1.5 s.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(dongle.commands().isEmpty());
        assertTrue(states.isEmpty());
        // With no callback fired, the manager still reports no connection.
        assertEquals(ConnectionCallback.ConnectionState.keine_verbindung, link.getConnectionState());
    }

    @Test
    public void vehicleInfoShowsTheConnectedCar() throws Exception {
        start("WDB2030461A000005", true);
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));

        // Built only after engine-on, so the screen reads the connected car's data.
        FahrzeugInformation info = Robolectric.buildActivity(FahrzeugInformation.class).setup().get();
        String text = ((TextView) info.findViewById(com.valdatia.bmw.R.id.fz_info_text)).getText().toString();

        assertTrue(text, text.contains("Test car"));
        assertTrue(text, text.contains("WDB2030461A000005"));
        assertTrue(text, text.contains("CAN11500"));
        assertTrue(text, text.contains("1998 ccm"));
        // the stand-in's car reads coolant (05), rpm (0C) and speed (0D) from ECU 7E8
        assertTrue(text, text.contains("[E8] 08180000"));
    }

    @Test
    public void requestedSpeedAndRpmArriveAsOneReading() throws Exception {
        start("WDB2030461A000002", true);
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));

        VehicleReading reading = speedAndRpmReading();
        assertEquals(2000f, reading.getRpm(), 0.01f);
        assertEquals(50f, reading.getSpeedKmh(), 0.01f);
        // rpm is PID 0x0C, speed 0x0D, each sent as PID + 13
        assertTrue(dongle.commands().contains("a17" + (char) (0x0C + 13) + (char) (0x0D + 13)));
    }

    @Test
    public void unknownVinRunsTheDetectionToASavedCar() throws Exception {
        VehicleServer.start();
        start("WBA3A5C50CF000003", false);

        // Polls the started-activity queue until the link has launched the detection wizard.
        Intent wizard = await2(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(Erkennung.class.getName(), wizard.getComponent().getClassName());
        // The VIN reaches the wizard under the extra "findekfin".
        assertEquals("WBA3A5C50CF000003", wizard.getStringExtra("findekfin"));

        // The BMW app starts the wizard on the lists of the engine database: maker, fuel, model,
        // engine, gearbox, then the name.
        ActivityController<Erkennung> controller = Robolectric.buildActivity(Erkennung.class, wizard).setup();
        Erkennung erkennung = controller.get();
        Button next = erkennung.findViewById(com.valdatia.bmw.R.id.next_button);
        // Five clicks pass the five list steps; the sixth click, after the name is typed,
        // finishes.
        for (int step = 0; step < 5; step++)
            next.performClick();
        ((EditText) erkennung.findViewById(ViewIds.INFO_FIELD_MANUAL)).setText("My BMW");
        next.performClick();

        // The wizard has saved the car by the time the last click returns.
        assertTrue(VehicleDatabase.hasVehicle("WBA3A5C50CF000003"));
        CarObject saved = VehicleDatabase.loadVehicle("WBA3A5C50CF000003", erkennung);
        assertEquals("My BMW", saved.getDisplayName());
        // BMW, petrol, 3 Series, the first engine (101: 1998 ccm), its manual gearbox
        assertEquals(101, saved.getMotorId());
        assertEquals(1998, saved.getDisplacement());
        assertTrue(saved.isPetrol());
        assertEquals(CarObject.Variant.PRO, saved.getVariant());
        // The detected car is then connected like a known one, without another connect call.
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        assertEquals("WBA3A5C50CF000003", link.getCurrentPage().getName());
        // VehicleServer collects each upload as a map of form fields.
        await("upload", () -> !VehicleServer.received.isEmpty());
        assertEquals("WBA3A5C50CF000003", VehicleServer.received.get(0).get("fin"));
        assertEquals("My BMW", VehicleServer.received.get(0).get("fzName"));
        // the engine's maps went to the dongle
        await("engine maps", () -> dongle.commands().stream().anyMatch(c -> c.startsWith("PPR")));

        // its 6-speed gearbox; 50 km/h at 2000 rpm (25 km/h per 1000 rpm) is 3rd gear (25.1)
        FahrzeugInformation info = Robolectric.buildActivity(FahrzeugInformation.class).setup().get();
        String text = ((TextView) info.findViewById(com.valdatia.bmw.R.id.fz_info_text)).getText().toString();
        assertTrue(text, text.contains("Gears: 6 manual"));
        assertEquals(3, speedAndRpmReading().getGear());
    }

    /** Asks for speed and rpm as a screen does and waits for a reading that has a speed. */
    private VehicleReading speedAndRpmReading() throws Exception {
        // Readings reported through onDeviceLost are collected here; onDeviceFound is ignored.
        final List<VehicleReading> synced = new ArrayList<>();
        // Channels 1 and 3 are rpm and speed, the pair the reading test also syncs.
        link.sendRequest(new DeviceListener() {
            @Override public void onDeviceFound(VehicleReading reading) { }
            @Override public void onDeviceLost(VehicleReading reading) { synced.add(reading); }
        }, new int[]{1, 3}, null);
        // A reading with zero speed is not accepted, so the one returned carries the profile's 50
        // km/h.
        await("a reading", () -> !synced.isEmpty() && synced.get(synced.size() - 1).getSpeedKmh() > 0);
        return synced.get(synced.size() - 1);
    }

    @Test
    public void lostLinkIsFoundAgain() throws Exception {
        start("WDB2030461A000004", true);
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        // Cleared because engine-on is already in the list; later awaits must see a new
        // transition.
        states.clear();

        dongle.dropLink();
        await("link lost", () -> states.contains(ConnectionCallback.ConnectionState.keine_verbindung));
        assertTrue(events.contains("disconnected"));
        // isConnected turns false once the link is lost.
        assertTrue(!link.isConnected());

        // The link reconnects by itself; the test never calls connect again.
        await("engine on again", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        assertTrue(link.isConnected());
    }

    @Test
    public void silentDongleIsDroppedByTheWatchdogAndReconnected() throws Exception {
        start("WDB2030461A000006", true);
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        states.clear();

        dongle.hang();
        // nothing arrives for the watchdog's 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await("link dropped", () -> states.contains(ConnectionCallback.ConnectionState.keine_verbindung));

        await("engine on again", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
    }

    @Test
    public void lostCarIsFoundAgain() throws Exception {
        start("WDB2030461A000007", true);
        await("engine on", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        states.clear();

        dongle.loseCar();
        await("car lost", () -> states.contains(ConnectionCallback.ConnectionState.nur_bluetooth));
        assertTrue(events.contains("reconnecting"));
        // Bluetooth stays up while the car is lost, but isSupported reads false.
        assertTrue(!link.isSupported());

        dongle.findCar();
        await("engine on again", () -> states.contains(ConnectionCallback.ConnectionState.verbunden_motor_an));
        // The same VIN is recognised again after the car returns.
        assertEquals("WDB2030461A000007", link.getCurrentPage().getName());
    }

    /**
     * Polls a supplier until it yields a non-null value and returns that value.
     */
    static <T> T await2(java.util.function.Supplier<T> value) throws InterruptedException {
        final Object[] got = new Object[1];
        // The array holds the value because a lambda can only capture an effectively final local.
        await("a value", () -> (got[0] = value.get()) != null);
        @SuppressWarnings("unchecked") T t = (T) got[0];
        return t;
    }
}
