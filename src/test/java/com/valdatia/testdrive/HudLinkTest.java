package com.valdatia.testdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.car.CarObject;
import app.measure.SampleFactory;
import app.obd.Ids;
import app.prefs.PrefRegistry;
import app.settings.SettingsManager;

import com.valdatia.commons.hud.HUDSettingsActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.hud.HudStandIn;

/**
 * With the HUD enabled in its settings, DynamicDrive has the HUD's network picked, connects to the
 * HUD (here the stand-in on 127.0.0.1 through the HUD address setting), gets its approval and sends
 * data frames, during a run too.
 */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {

    /**
     * Created fresh per test in setUp and closed in tearDown, after DynamicDrive is gone.
     */
    private HudStandIn hud;
    /**
     * Null until a test builds DynamicDrive; tearDown only pauses and destroys it when it is set.
     */
    private ActivityController<DynamicDrive> menu;
    /**
     * Network id that WifiManager returns for the HUD's configuration; the picking test expects
     * this id to end up in hudNetworkId, and the run test stores it there directly as if it had
     * been picked earlier.
     */
    private int hudNetwork;

    @Before
    public void setUp() throws Exception {
        hud = new HudStandIn();
        // The app connects to the address and port in these preferences, so they must be set
        // before DynamicDrive is built.
        PrefRegistry.BmwHudPrefs.hudHost.setValue("127.0.0.1");
        PrefRegistry.BmwHudPrefs.hudPort.setValue(hud.port());
        // Wi-Fi on; the HUD's network is configured on the phone and in range
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration keeps SSIDs in double quotes, while scan results carry the bare name
        // HUD-0815.
        config.SSID = "\"HUD-0815\"";
        hudNetwork = wifi.addNetwork(config);
        // Of the two scanned networks only HUD-0815 has a configuration, so the picker later lists
        // exactly one entry.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Office", "00:11:22:33:44:55", "", -60, 2412),
                ShadowScanResult.newInstance("HUD-0815", "00:11:22:33:44:66", "", -40, 2437)));
        WifiInfo info = ShadowWifiInfo.newInstance();
        // A connection info in state COMPLETED makes Wi-Fi report a finished association.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void tearDown() throws Exception {
        if (menu != null) menu.pause().stop().destroy();   // leaving DynamicDrive ends the HUD link
        hud.close();
        // the process ends: the next test's app starts up again
        Field startedUp = StartupApplication.class.getDeclaredField("initialized");
        startedUp.setAccessible(true);
        startedUp.set(null, false);
    }

    /**
     * Polls up to 100 times, each time moving looper time on by 100 ms and then waiting up to 50
     * ms for a frame. It returns the first frame it gets, or null after about 10 s of looper time
     * and 5 s of real waiting.
     */
    private byte[] nextFrame() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            byte[] f = hud.nextFrame(50);
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Depth-first search of the view tree that returns the first ListView found, or null when
     * there is none; it reaches the picker list inside the dialog's window.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    /** Switches the HUD on in its settings screen (saved when the screen pauses). */
    private void enableHudInSettings() {
        // setup() takes the activity through create, start and resume, so its checkbox exists.
        ActivityController<HUDSettingsActivity> settings = Robolectric.buildActivity(HUDSettingsActivity.class).setup();
        ((CheckBox) settings.get().findViewById(Ids.hudCheckbox)).setChecked(true);
        // Pausing the screen stores the checkbox state, so isHudEnabled only turns true after this
        // line.
        settings.pause().stop().destroy();
        assertTrue(HUDSettingsActivity.isHudEnabled());
    }

    @Test
    public void dynamicDriveGetsTheHudsApprovalAndSendsDataFrames() throws Exception {
        enableHudInSettings();
        menu = Robolectric.buildActivity(DynamicDrive.class).setup();

        // no network picked yet: the scan's networks that the phone knows are listed
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Idling delivers the broadcast so that the network picker dialog appears.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertEquals(1, list.getCount());
        // Clicking the single entry picks the HUD's network, and the next assertion finds the id
        // from setUp stored.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(hudNetwork, PrefRegistry.BmwHudPrefs.hudNetworkId.getValue());

        byte[] approval = nextFrame();
        // The approval frame is six bytes, starting with 0x7C and with kind 0x01 at index 1.
        assertArrayEquals(new byte[]{0x7C, 0x01, 0x03, 0x00, 0x00, 0x01}, approval);

        byte[] data = nextFrame();
        assertNotNull(data);
        assertEquals(43, data.length);
        assertEquals(0x02, data[1]);
        assertTrue(hud.badChecksumFrames().isEmpty());
        // the approved link keeps sending the latest frame after each ACK
        byte[] again = nextFrame();
        assertNotNull(again);
        assertEquals(0x02, again[1]);

        // Data frames may still arrive before the reply to the keep-alive, so the loop skips kind
        // 0x02 until anything else, or null, comes.
        hud.sendKeepAlive();
        byte[] echo;
        do {
            echo = nextFrame();
        } while (echo != null && echo[1] == 0x02);
        // The echo is exactly the two bytes 0x7C 0x05; a null from a timeout also fails here.
        assertArrayEquals(new byte[]{0x7C, 0x05}, echo);
    }

    @Test
    public void aMeasuredRunsTimeGoesToTheHud() throws Exception {
        // Resetting the static flag before initialize makes the app's startup run fully, as after
        // a process start.
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);   // as in a new process
        StartupApplication.initialize(RuntimeEnvironment.getApplication());
        BaseApplication.getVehicleProfile().speed.setMetric();
        CarObject.Builder b = new CarObject.Builder();
        b.setName("WTESTVIN000000003");
        CarObject car = b.build();
        car.setState(1);
        BaseApplication.getBluetoothManager().setCurrentPage(car);
        MeasurementState.reset();
        // With bmwHudKey on and a network id already stored, no picker step is taken before the
        // approval frame is awaited.
        PrefRegistry.BmwHudPrefs.bmwHudKey.setValue(true);
        PrefRegistry.BmwHudPrefs.hudNetworkId.setValue(hudNetwork);   // picked before
        menu = Robolectric.buildActivity(DynamicDrive.class).setup();
        // nextFrame returns null on a timeout, which makes this line throw instead of failing an
        // assertion.
        assertEquals(0x01, nextFrame()[1]);   // approved

        MeasurementState.getInstance().setTestIndex(1);
        MeasurementState.getInstance().setTestMode(MeasurementState.TestMode.BESCHLEUNIGUNG);
        PrefRegistry.DdPrefs.beschlMaxRange.setValue(8);   // 0 to 100 km/h
        ActivityController<DD_MessungNEW> measuring = Robolectric.buildActivity(DD_MessungNEW.class).setup();
        DD_MessungNEW screen = measuring.get();
        Field f = DD_MessungNEW.class.getDeclaredField("logger");
        f.setAccessible(true);
        // The screen's private logger holds the TrackData that receives samples; calling
        // onDeviceFound on it directly replaces a live device.
        TrackData tracker = ((SessionHolder) f.get(screen)).tracker;
        long t = 1_000_000L;
        // Feeds one sample per iteration with timestamps 100 ms apart, stopping once the
        // measurement is FINISHED or after 200 samples, which is 20 s of sample time.
        for (int i = 0; i < 200 && MeasurementState.getInstance().getState() != MeasurementState.MeasureState.FINISHED; i++) {
            // The start is requested at sample 5 while the car still stands, so the run begins
            // from rest.
            if (i == 5) MeasurementState.getInstance().setState(MeasurementState.MeasureState.START_REQUESTED);
            // From sample 10 the speed climbs 1.25 km/h per 100 ms sample: at sample 90 it is 80 ×
            // 1.25 = 100 km/h, 8.00 s after moving off.
            float kmh = i < 10 ? 0f : (i - 10) * 1.25f;   // 100 km/h 8.00 s after moving off
            tracker.onDeviceFound(SampleFactory.createSample(t, 3000f, kmh, -1000f, -1000f, -1000f, 1));
            t += 100;
            // Idling after each sample lets the screen act on it before the next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MeasurementState.MeasureState.FINISHED, MeasurementState.getInstance().getState());
        // The result time in ms is rounded to hundredths and then turned into seconds; for
        // example, 8000 ms gives 8.0.
        float seconds = SettingsManager.roundToHundreds(MeasurementState.getInstance().getResult(0).resultTime()) / 1000f;

        byte[] result = null;
        for (int i = 0; i < 20 && result == null; i++) {
            byte[] frame = nextFrame();
            // Keeps the first data frame whose byte 32 has both low bits set, reading at most 20
            // frames.
            if (frame != null && frame[1] == 0x02 && (frame[32] & 0x03) == 0x03) result = frame;
        }
        assertNotNull(result);   // target reached, time shown
        // Byte 34 holds whole seconds and byte 35 hundredths: for 8.5 s they are 8 and 50.
        assertEquals((int) seconds, result[34]);
        assertEquals((int) (seconds * 100) % 100, result[35]);
        measuring.pause().stop().destroy();
    }
}
