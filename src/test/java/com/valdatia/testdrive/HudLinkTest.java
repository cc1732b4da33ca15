package com.valdatia.testdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.prefs.PrefRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.hud.HudStandIn;

/**
 * With the HUD enabled, DynamicDrive connects to the HUD (here the stand-in on 127.0.0.1 through
 * the HUD address setting), gets its approval and sends data frames.
 */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {

    private HudStandIn hud;

    @Before
    public void setUp() throws Exception {
        hud = new HudStandIn();
        PrefRegistry.BmwHudPrefs.hudHost.setValue("127.0.0.1");
        PrefRegistry.BmwHudPrefs.hudPort.setValue(hud.port());
        PrefRegistry.BmwHudPrefs.bmwHudKey.setValue(true);
        // the phone is already on the HUD's network, which was picked before
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(7);
        shadowOf(wifi).setConnectionInfo(info);
        PrefRegistry.BmwHudPrefs.hudNetworkId.setValue(7);
    }

    @After
    public void tearDown() throws Exception {
        hud.close();
    }

    private byte[] nextFrame() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            byte[] f = hud.nextFrame(50);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void dynamicDriveGetsTheHudsApprovalAndSendsDataFrames() throws Exception {
        Robolectric.buildActivity(DynamicDrive.class).setup();

        byte[] approval = nextFrame();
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

        hud.sendKeepAlive();
        byte[] echo;
        do {
            echo = nextFrame();
        } while (echo != null && echo[1] == 0x02);
        assertArrayEquals(new byte[]{0x7C, 0x05}, echo);
    }
}
