package com.valdatia.zeiger.coredrive;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.application.BaseApplication;
import app.base.StartupApplication;
import app.base.ViewIds;
import app.application.StorageUtils;
import app.prefs.PrefRegistry;

import com.valdatia.bmw.BMWMainMenu;
import com.valdatia.testdrive.DynamicDrive;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShadowTcpBluetoothSocket;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTcpBluetoothSocket.class)
public class CoreDriveWithoutCarTest {

    static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    private static void tapEntry(View panel, int entry) {
        float cell = panel.getWidth() * 0.9f / 4;
        float x = panel.getWidth() * 0.05f + cell / 2 + (entry % 4) * cell;
        float y = panel.getHeight() * (entry < 4 ? 0.25f : 0.75f);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
            panel.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static String toastText() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        java.util.ArrayList<View> out = new java.util.ArrayList<>();
        t.getView().findViewsWithText(out, "", 0);
        return t.getView() instanceof android.widget.TextView ? ((android.widget.TextView) t.getView()).getText().toString()
                : String.valueOf(((android.widget.TextView) ((android.view.ViewGroup) t.getView()).getChildAt(0)).getText());
    }

    void report(String what, Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        System.out.println("PROBE " + what + ": started=" + (started == null ? null : started.getComponent().getClassName())
                + " toasts=" + ShadowToast.shownToastCount() + " " + toastText() + " dialog=" + ShadowDialog.getLatestDialog());
        if (started != null) {
            try {
                Activity a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup().get();
                idle(3000);
                System.out.println("PROBE " + what + ": opened, finishing=" + a.isFinishing() + " dialog=" + ShadowDialog.getLatestDialog()
                        + (ShadowDialog.getLatestDialog() != null ? " showing=" + ShadowDialog.getLatestDialog().isShowing() : ""));
                if (a instanceof DynamicDrive) {
                    ((DynamicDrive) a).onSelect(0);
                    report("DD measure", a);
                }
            } catch (Throwable t) {
                System.out.println("PROBE " + what + ": CRASH " + t);
                t.printStackTrace(System.out);
            }
        }
    }

    @Test
    public void probe() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        try (ServerSocket closed = new ServerSocket(0)) { ShadowTcpBluetoothSocket.port = closed.getLocalPort(); }
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        PrefRegistry.GeneralPrefs.protocolRequest.setValue(true);
        PrefRegistry.GeneralPrefs.dongleMac.setValue("0012AB34CD56");
        PrefRegistry.DwaPrefs.popup.setValue(false);
        Field initialized = StartupApplication.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        StartupApplication.initialize(app);
        org.robolectric.shadows.ShadowStatFs.registerStats(StorageUtils.getExternalDir(), 100_000, 100_000, 100_000);
        BMWMainMenu menu = Robolectric.buildActivity(BMWMainMenu.class).setup().get();
        idle(2000);
        System.out.println("PROBE state " + BaseApplication.getBluetoothManager().getConnectionState() + " continuous=" + BaseApplication.getBluetoothManager().isEnabled());
        View panel = menu.findViewById(ViewIds.panel);
        for (int entry : new int[] {0, 2, 3, 4, 5}) {
            tapEntry(panel, entry);
            idle(200);
            report("entry " + entry, menu);
        }
        PrefRegistry.CdPrefs.multiOrSolo.setValue(true);
        tapEntry(panel, 5);
        idle(200);
        report("entry 5 multi", menu);
        PrefRegistry.CdPrefs.multiOrSolo.setValue(false);
        PrefRegistry.DwaPrefs.key.setValue(true);
        System.out.println("PROBE continuous=" + BaseApplication.getBluetoothManager().isEnabled());
        for (int entry : new int[] {2, 3, 4, 5}) {
            tapEntry(panel, entry);
            idle(200);
            report("cont entry " + entry, menu);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            System.out.println("PROBE   dialog showing=" + (d != null && d.isShowing()));
            idle(12000);
            System.out.println("PROBE   after 12 s: dialog showing=" + (d != null && d.isShowing()) + " started=" + shadowOf(menu).getNextStartedActivity() + " toasts=" + ShadowToast.shownToastCount() + " " + toastText());
            if (d != null && d.isShowing()) d.dismiss();
        }
    }
}
