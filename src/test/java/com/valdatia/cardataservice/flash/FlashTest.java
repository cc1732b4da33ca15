/*
 * Checks that a firmware file fetched from a local download server is written to a Bluetooth
 * dongle by FlashActivity, and that an empty local file is never flashed. setUp enables the
 * adapter, stores the dongle address, runs startup and opens a bootloader dongle whose TCP port
 * the socket shadow connects to. Work runs on background threads and the main looper, so idleUntil
 * alternates virtual time with short real sleeps until a condition holds. The dongle records
 * whether flashing started, the bytes written and any bad pages, and these are checked at the end.
 */
package com.valdatia.cardataservice.flash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.ViewGroup;

import app.base.StartupApplication;
import app.obd.Ids;
import app.prefs.PrefRegistry.GeneralPrefs;

import com.valdatia.commons.database.FirmwareDownloader;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.BootloaderDongle;
import standin.DatabaseServer;
import standin.ShadowTcpBluetoothSocket;

/**
 * Installs ShadowTcpBluetoothSocket for every test in the class. setUp points its static port at
 * the dongle's port.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class FlashTest {

    /**
     * Serves as the download server's root. JUnit deletes it after each test.
     */
    @Rule public TemporaryFolder serverFolder = new TemporaryFolder();
    private BootloaderDongle dongle;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        // The dongle address and the adapter state are set before initialize runs.
        GeneralPrefs.dongleMac.setValue("001122334455");
        StartupApplication.initialize(app);
        dongle = new BootloaderDongle();
        // Each test gets a new dongle, closed in tearDown, so every test starts with a new port
        // and empty counters.
        ShadowTcpBluetoothSocket.port = dongle.port();
    }

    @After
    public void tearDown() throws Exception {
        dongle.close();
    }

    /**
     * Waits for at most 20 seconds of wall time. Each round advances the main looper by 20 ms and
     * sleeps 2 ms, so background threads can progress. On timeout it simply returns and leaves the
     * assertions to fail.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(2);
        }
    }

    @Test
    public void downloadedFirmwareIsFlashedToTheDongle() throws Exception {
        byte[] image = new byte[700];
        // The fixed seed 7 gives the same 700 bytes on every run.
        new Random(7).nextBytes(image);
        Files.write(new File(serverFolder.getRoot(), "drivedeck_and_V12.dat").toPath(), image);
        DatabaseServer.start(serverFolder.getRoot());

        // A lambda cannot assign locals, so this array holds whether the callback ran and whether
        // it succeeded.
        boolean[] downloaded = new boolean[2];
        FirmwareDownloader.forClassic(RuntimeEnvironment.getApplication()).startDownload((success, d) -> {
            downloaded[0] = true;
            downloaded[1] = success;
        });
        idleUntil(() -> downloaded[0]);
        assertTrue(downloaded[1]);
        assertEquals("drivedeck_and_V12.dat",
                FirmwareDownloader.forClassic(RuntimeEnvironment.getApplication()).findLocalFile().getName());

        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ViewGroup bar = flash.findViewById(Ids.button_bar);
        // The first button in the bar starts flashing.
        bar.getChildAt(0).performClick();
        idleUntil(() -> GeneralPrefs.dongleFlash.getValue());

        assertTrue(dongle.started);
        assertEquals(0, dongle.badPages);
        assertTrue(GeneralPrefs.dongleFlash.getValue());
        byte[] written = dongle.firmware.toByteArray();
        // 700 bytes fill three pages of 272 bytes: two pages hold 544, which is too few, and three
        // hold 816. The image must come first, with the rest of the last page after it.
        assertEquals(3 * 272, written.length);
        assertArrayEquals(image, Arrays.copyOf(written, image.length));
    }

    @Test
    public void anEmptyFirmwareFileIsNotFlashed() throws Exception {
        // A zero-length file with the name of a real firmware file is found as the local file, as
        // the next check confirms.
        File empty = new File(app.application.StorageUtils.getInternalDir(), "drivedeck_and_V12.dat");
        Files.write(empty.toPath(), new byte[0]);
        assertEquals(empty.getName(),
                FirmwareDownloader.forClassic(RuntimeEnvironment.getApplication()).findLocalFile().getName());

        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
        ViewGroup bar = flash.findViewById(Ids.button_bar);
        bar.getChildAt(0).performClick();
        // Stops waiting as soon as the dongle starts or the screen gives up.
        idleUntil(() -> dongle.started || flash.isFinishing());

        assertFalse(dongle.started);
        assertFalse(GeneralPrefs.dongleFlash.getValue());
    }
}
