/*
 * Follows the app's first screens: the disclaimer leads to activation while the app is locked, and
 * straight to the main menu once the ready flags are set. Activation is checked against a local
 * activation server. Its key is sent and refused there, a five-character key is refused without
 * any request, and skip goes to the main menu. Toasts use a custom layout, so their text is read
 * from the view inside the newest toast. Screens are built by hand from the intents that the
 * previous screen recorded.
 */
package com.valdatia.ddbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.application.BaseApplication;
import app.base.ViewIds;
import app.obd.Ids;
import app.prefs.PrefRegistry;

import com.valdatia.bmw.R;
import com.valdatia.ddbase.aktivierung.AktivierungActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ActivationServer;

@RunWith(RobolectricTestRunner.class)
public class DisclaimerToMainMenuTest {

    private Application app;

    /**
     * Grants every permission the screens may ask for, before each test, so no permission request
     * interrupts the flow.
     */
    @Before
    public void grantPermissions() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    /** Taps Start on the disclaimer and returns the screen it opens. */
    private Intent startFromDisclaimer() {
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class).setup().get();
        // Runs two seconds of virtual time on the main looper before Start is tapped, so work the
        // disclaimer posts after a delay has run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((ViewGroup) disclaimer.findViewById(Ids.button_bar)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(disclaimer.isFinishing());
        // The disclaimer must finish itself, and the intent it started is returned.
        return shadowOf(disclaimer).getNextStartedActivity();
    }

    /**
     * Returns null before any toast has been shown, so the polling loop below can compare against
     * it right away.
     */
    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.simpleToastText)).getText().toString();
    }

    private AktivierungActivity activationWithKey(String key) {
        AktivierungActivity activation = Robolectric.buildActivity(AktivierungActivity.class).setup().get();
        ((EditText) activation.findViewById(ViewIds.key_input)).setText(key);
        return activation;
    }

    @Test
    public void lockedLeadsToActivationWhichTheServerRefuses() throws Exception {
        // With no ready flag set, the disclaimer leads to activation and the license level stays
        // LOCKED.
        Intent next = startFromDisclaimer();
        assertEquals(AktivierungActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BaseApplication.LicenseLevel.LOCKED, BaseApplication.getLicenseLevel());

        ActivationServer.start();
        ActivationServer.received.clear();
        AktivierungActivity activation = activationWithKey("001122AABBCC");
        activation.findViewById(ViewIds.ok_button).performClick();
        String denied = app.getString(R.string.activation_denied);
        // Polls for up to 100 × 50 ms, about five seconds, running the main looper each round,
        // until the denial toast shows.
        for (int i = 0; i < 100 && !denied.equals(latestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(denied, latestToast());
        // The first request the server received carries the typed key under the "mac" field.
        assertEquals("001122AABBCC", ActivationServer.received.get(0).get("mac"));
        assertEquals(BaseApplication.LicenseLevel.LOCKED, BaseApplication.getLicenseLevel());
        // After the refusal, OK is enabled again and the screen stays open, so the user can try
        // again.
        assertTrue(activation.findViewById(ViewIds.ok_button).isEnabled());
        assertFalse(activation.isFinishing());
    }

    @Test
    public void aShortKeyIsRefusedWithoutAsking() {
        ActivationServer.received.clear();
        // Five characters are refused on the device: the invalid key toast shows and no request is
        // sent.
        AktivierungActivity activation = activationWithKey("12345");
        activation.findViewById(ViewIds.ok_button).performClick();
        assertEquals(app.getString(R.string.invalid_key), latestToast());
        assertTrue(ActivationServer.received.isEmpty());
    }

    @Test
    public void skipOpensTheMainMenu() {
        // Skip works with an empty key field.
        AktivierungActivity activation = activationWithKey("");
        activation.findViewById(ViewIds.skip_button).performClick();
        assertEquals("com.valdatia.bmw.BMWMainMenu", shadowOf(activation).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activation.isFinishing());
    }

    @Test
    public void activatedGoesStraightToTheMainMenu() {
        // the state that a first start (app folder chosen) and a successful activation leave,
        // set by the test only
        PrefRegistry.GeneralPrefs.usesAppExDir.setValue(true);
        // With both flags set, Start leads straight to the main menu instead of activation.
        PrefRegistry.GeneralPrefs.ready.setValue(true);
        assertEquals("com.valdatia.bmw.BMWMainMenu", startFromDisclaimer().getComponent().getClassName());
    }
}
