/*
 * Drives the dongle message decoder with hand-built frames and collects what the dispatcher posts:
 * messages with what 0 go to synced, any others to direct. In setUp, the car gets PID support for
 * ECU 7E8 and a request for rpm and speed synced and coolant direct, which configures the
 * dispatcher. Every decoding test sends "B17" before its value frames. A frame's value bytes are
 * scaled per channel, as the tests show: rpm is raw / 4, speed is the high byte, and coolant is
 * the high byte minus 40.
 */
package app.link;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.car.CarObject;
import app.car.PidSupport;
import app.dongle.DongleMessageHandler;
import app.dongle.DongleListener;
import app.dongle.DongleState;
import app.obd.VehicleReading;

/**
 * A request's encoding, the decoding of the dongle's value frames with their scaling, and how the
 * dispatcher syncs the requested channels into one reading.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingSyncTest {

    final List<VehicleReading> synced = new ArrayList<>();
    final List<VehicleReading> direct = new ArrayList<>();
    final SensorDataDispatcher dispatcher = new SensorDataDispatcher(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            (msg.what == 0 ? synced : direct).add((VehicleReading) msg.obj);
        }
    });
    /**
     * The listener's callbacks do nothing; only values forwarded to the dispatcher matter here.
     */
    final DongleMessageHandler decoder = new DongleMessageHandler(new DongleListener() {
        @Override public void onReady() { }
        @Override public void onWatchdogReset() { }
        @Override public void onEngineState(boolean isRunning) { }
        @Override public void onGearbox(DongleState dongleInfo) { }
        @Override public void onIdleDisconnected() { }
    }, dispatcher);
    CarObject car;
    byte[] request;

    @Before
    public void setUp() {
        // engine ECU 7E8, block 00: PIDs 04, 05, 0B, 0C, 0D, 0F, 10, 11
        HashMap<Integer, Integer> blocks = new HashMap<>();
        blocks.put(0, 0x183B8000);
        HashMap<Integer, HashMap<Integer, Integer>> ecus = new HashMap<>();
        ecus.put(0x7E8, blocks);
        CarObject.Builder b = new CarObject.Builder();
        b.setName("WDB2030461A000001");
        car = b.build();
        // The request below can only name PIDs that this support table marks as supported.
        car.setPidSupport(new PidSupport(ecus, 1));
        // rpm and speed synced, coolant direct
        request = new CommandBuilder().buildRequest(new int[]{1, 3}, new int[]{15}, dispatcher, null, car);
    }

    /** A value frame: id, two value bytes, four bytes of ms since the cycle start. */
    void frame(String id, int raw, int ms) {
        // The two value bytes are sent high first, and the four timestamp bytes big-endian; for
        // example ms = 100 gives 0, 0, 0, 100.
        decoder.handleMessage(new char[]{id.charAt(0), id.charAt(1), id.charAt(2), (char) (raw >> 8), (char) (raw & 0xFF),
                (char) (ms >>> 24), (char) ((ms >> 16) & 0xFF), (char) ((ms >> 8) & 0xFF), (char) (ms & 0xFF)});
        // Posted readings reach the lists only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestCarriesEachPidPlus13() {
        // rpm 0x0C becomes 25, speed 0x0D 26 and coolant 0x05 18, in that order after "a17",
        // followed by 13.
        assertArrayEquals(new byte[]{'a', '1', '7', 0x0C + 13, 0x0D + 13, 0x05 + 13, 13}, request);
    }

    @Test
    public void syncedChannelsAreInterpolatedToTheOldestNewestSample() {
        decoder.handleMessage("B17".toCharArray());
        // raw 4000 / 4 = 1000 rpm; the later frame, 8000, gives 2000 rpm.
        frame("B40", 1000 * 4, 0);
        // Speed is the high byte, so 40 << 8 reads as 40 km/h.
        frame("B41", 40 << 8, 0);
        frame("B40", 2000 * 4, 100);
        frame("B41", 60 << 8, 50);

        VehicleReading last = synced.get(synced.size() - 1);
        // rpm runs 1000 -> 2000 over 0..100 ms, speed's newest sample is at 50 ms
        assertEquals(1500f, last.getRpm(), 0.01f);
        assertEquals(60f, last.getSpeedKmh(), 0.01f);
        // the first reading came at rpm's 100 ms, the last at speed's 50 ms
        assertEquals(50, synced.get(0).getTimestamp() - last.getTimestamp());
        assertTrue(direct.isEmpty());
    }

    @Test
    public void directChannelIsScaledAndPostedAtOnce() {
        decoder.handleMessage("B17".toCharArray());
        // The high byte 125, minus 40, gives 85 °C.
        frame("B47", 125 << 8, 10);

        assertEquals(1, direct.size());
        assertEquals(85f, direct.get(0).getCoolantTemp(), 0.01f);
        assertTrue(synced.isEmpty());
    }

    @Test
    public void truncatedValueFrameIsSkippedAndTheNextFrameStillDecodes() {
        decoder.handleMessage("B17".toCharArray());
        // Four characters, too short to hold a value and a timestamp.
        decoder.handleMessage(new char[]{'B', '6', '2', 102});
        frame("B47", 125 << 8, 10);

        assertEquals(1, direct.size());
        assertEquals(85f, direct.get(0).getCoolantTemp(), 0.01f);
    }

    @Test
    public void directPowerIsPostedAtOnce() {
        // power (0x100) direct, nothing synced
        dispatcher.configure(0, 0x100, car);
        // The first argument comes back as the power in kW.
        dispatcher.setRpm(55, 2000, 10);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, direct.size());
        assertEquals(55.0, direct.get(0).getPowerKw(), 0.01);
        assertTrue(synced.isEmpty());
    }
}
