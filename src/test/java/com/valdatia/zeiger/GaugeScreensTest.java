package com.valdatia.zeiger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.bluetooth.BluetoothManager;
import app.clock.AnimatedGauge;
import app.clock.ClockView;
import app.gauge3.GaugeItem;
import app.prefs.PrefRegistry.GeneralPrefs;
import app.vehicle.db.VehicleDatabase;

import com.valdatia.zeiger.coredrive.CDActivity;
import com.valdatia.zeiger.coredrive.CDMultiActivity;
import com.valdatia.zeiger.coredrive.MultiView;
import com.valdatia.zeiger.fueldrive.FuelDrive;
import com.valdatia.zeiger.powerdrive.PowerDrive;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import res.Ids;
import standin.DongleStandIn;
import standin.DriveProfile;
import standin.ShadowTcpBluetoothSocket;

/**
 * PowerDrive, FuelDrive and CoreDrive over the app's link to the dongle stand-in, whose car (a
 * petrol car with a known engine) drives steadily at 80 km/h, 3000 rpm, MAF 24 g/s, 60 kW, with a fuel
 * pressure of 50 bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class GaugeScreensTest {

    static final String PROFILE = "vin %s\nprotocol 1\ngearbox manual\n"
            + "time speed rpm maf throttle load coolant intake power fuelpressure\n0 80 3000 24 46 62 88 28 60 50\n";

    DongleStandIn dongle;
    BluetoothManager link;

    /** The state a successful activation leaves, a known car, and the link up to engine on. */
    void connect(String vin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        dongle = DongleStandIn.start(DriveProfile.parse(String.format(PROFILE, vin)), 0);
        ShadowTcpBluetoothSocket.port = dongle.getPort();
        GeneralPrefs.ready.setValue(true);
        GeneralPrefs.protocolRequest.setValue(true);
        GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        VehicleDatabase.saveVehicle(vin, -1, 101, 0, "Test car", 1, 1998);
        newProcess();
        StartupApplication.initialize(app);
        link = BaseApplication.getBluetoothManager();
        link.connect();
        await(() -> link.isConnected() ? "on" : null, "on");
    }

    /** The startup runs once per process: the next test starts as a new one. */
    static void newProcess() throws ReflectiveOperationException {
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        if (link != null) link.disconnect();
        if (dongle != null) dongle.close();
        newProcess();
    }

    /** Runs the main looper, its clock along, until the text shows (the link's threads post to it). */
    static void await(Supplier<String> text, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        String last = null;
        while (!expected.equals(last = text.get())) {
            if (System.currentTimeMillis() > end) assertEquals(expected, last);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** The value text a dial shows. */
    static String shown(View dial) {
        try {
            Field gauge = ClockView.class.getDeclaredField("gauge");
            gauge.setAccessible(true);
            return ((AnimatedGauge) gauge.get(dial)).getLowerText();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row of the list that holds the value of the type. */
    static void choose(ListView list, int type) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((GaugeItem) list.getAdapter().getItem(i)).getType() == type)
                list.performItemClick(null, i, i);
    }

    static void tapCentre(View dial) {
        dial.draw(new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888)));
        int side = Math.min(dial.getWidth(), dial.getHeight());
        long t = SystemClock.uptimeMillis();
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, side / 2f, side / 2f, 0));
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, side / 2f, side / 2f, 0));
    }

    @Test
    public void powerDriveShowsPowerAndTorque_andATapSwitchesThePowerUnit() throws Exception {
        connect("WDB2030461A000011");
        PowerDrive screen = Robolectric.buildActivity(PowerDrive.class).setup().get();
        View left = screen.findViewById(res.ResIds.zifferblattLinks);
        View right = screen.findViewById(res.ResIds.zifferblattRechts);

        await(() -> shown(left), "82");     // 60 kW = 81.6 PS
        await(() -> shown(right), "191");   // 60 kW at 3000 rpm = 191 Nm
        tapCentre(left);
        await(() -> shown(left), "60");     // kW

        // laid out again at half the size, the dial draws its face at the new size
        int side = Math.min(left.getWidth(), left.getHeight()) / 2;
        left.layout(0, 0, side, side);
        left.draw(new Canvas(Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888)));
        Field dial = ClockView.class.getDeclaredField("dialBitmap");
        dial.setAccessible(true);
        assertEquals(side, ((Bitmap) dial.get(left)).getWidth());
    }

    @Test
    public void fuelDriveShowsTheConsumptionOfMafAndSpeed_andATapSwitchesTheUnit() throws Exception {
        connect("WDB2030461A000012");
        FuelDrive screen = Robolectric.buildActivity(FuelDrive.class).setup().get();
        View dial = screen.findViewById(Ids.zifferblatt);

        // 24 g/s of air at lambda 1 is 3600 * 24 / (14.7 * 720) = 8.16 l/h; at 80 km/h 10.2 l/100 km
        await(() -> shown(dial), "10.2");
        tapCentre(dial);
        await(() -> shown(dial), "9.8");    // km/l
    }

    @Test
    public void coreDriveShowsTheChosenValueSoloAndMulti_inTheChosenUnit() throws Exception {
        String vin = "WDB2030461A000013";
        connect(vin);
        BaseApplication.getVehicleProfile().speed.setMetric();
        CDActivity solo = Robolectric.buildActivity(CDActivity.class).setup().get();
        View dial = solo.findViewById(Ids.clockFace);
        // The list holds the values the car supports; pick the speed (type 4).
        ListView list = solo.findViewById(android.R.id.list);
        choose(list, 4);
        await(() -> shown(dial), "80");
        BaseApplication.getVehicleProfile().speed.setImperial();
        await(() -> shown(dial), "50");
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(solo).getString("cdsolo" + vin, null));
        // The fuel pressure (type 7) in bar, then in psi as the settings' pressure row stores it: 50 * 14.503774 = 725.2
        choose(list, 7);
        await(() -> shown(dial), "50");
        PreferenceManager.getDefaultSharedPreferences(solo).edit().putInt("pref_druck", 45).commit();
        await(() -> shown(dial), "725");

        // Multi: the first slot holds the stored choice, the speed.
        PreferenceManager.getDefaultSharedPreferences(solo).edit().putString("cdmulti" + vin, "4;3").commit();
        CDMultiActivity multi = Robolectric.buildActivity(CDMultiActivity.class).setup().get();
        MultiView first = multi.findViewById(Ids.multiView1);
        Field text = MultiView.class.getDeclaredField("valueText");
        text.setAccessible(true);
        await(() -> { try { return (String) text.get(first); } catch (ReflectiveOperationException e) { throw new AssertionError(e); } }, "50");
    }
}
