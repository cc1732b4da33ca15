/*
 * Checks application start under Robolectric. The application object must be the app's own
 * subclass, and BaseApplication's static getters must hand back that same instance plus a data
 * manager and a sync manager. The package's launch intent must resolve to Disclaimer. After two
 * seconds of simulated main-looper time, the disclaimer text is expected, along with a visible
 * button bar whose first button carries the start label.
 */
package com.valdatia.ddbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.application.BaseApplication;
import app.base.ViewIds;
import app.obd.Ids;

import com.valdatia.bmw.BMW_App;
import com.valdatia.bmw.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndTheLauncherShowsTheDisclaimerWithStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BMW_App);
        // assertSame requires the static getter to return this very Application instance, not
        // merely an equal one.
        assertSame(app, BaseApplication.getAppContext());
        assertNotNull(BaseApplication.getDataManager());
        assertNotNull(BaseApplication.getSyncManager());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Disclaimer.class.getName(), launch.getComponent().getClassName());
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, launch).setup().get();
        assertNotNull(disclaimer.findViewById(ViewIds.disclaimerContainer));

        // idleFor moves the paused main looper's clock forward two seconds and runs every task due
        // by then. Work the disclaimer posted with a delay of up to two seconds has therefore run
        // before the text and the bar are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView text = disclaimer.findViewById(ViewIds.disclaimerText);
        assertEquals(app.getString(R.string.disclaimerText), text.getText().toString());
        ViewGroup bar = disclaimer.findViewById(Ids.button_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The start button is expected as child 0 of the bar. If another view comes first, the
        // cast or the text comparison fails.
        assertEquals(app.getString(R.string.start), ((Button) bar.getChildAt(0)).getText().toString());
    }
}
