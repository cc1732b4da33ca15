/*
 * Checks that the unit choice stored in the default shared preferences is the one the vehicle
 * profile's formatters and converters use. Each test writes four unit keys, rebuilds the profile
 * from them and reads back formatted strings, unit names and conversions. The first two tests
 * cover the two unit sets. The third toggles the speed unit and checks that a registered listener
 * is told the changed key.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.application.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unit choice and formatting as the screens read them from the vehicle profile. */
@RunWith(RobolectricTestRunner.class)
public class UnitsTest {

	/**
	 * Writes the four unit keys and then rebuilds the profile so the new profile is built from
	 * them. commit() stores the values synchronously, so they are in place before
	 * createVehicleProfile runs.
	 */
	private SettingsManager profile(int speed, int distance, int temp, int pressure) {
		Context c = BaseApplication.getAppContext();
		PreferenceManager.getDefaultSharedPreferences(c).edit().putInt("pref_Geschwindigkeit", speed)
				.putInt("pref_Strecke", distance).putInt("pref_temps", temp).putInt("pref_druck", pressure).commit();
		BaseApplication.createVehicleProfile(false);
		return BaseApplication.getVehicleProfile();
	}

	@Test
	public void metricValuesAreShownAsMeasured() {
		SettingsManager p = profile(1, 8, 42, 44);
		assertEquals("100", p.speed.format(100f));
		assertEquals("km/h", p.speedFormat.getUnit());
		assertEquals("12.3", p.distanceFormat.format(12345f));
		assertEquals("Kilometres", p.distanceFormat.getUnit(12345f));
		assertEquals("850", p.distance.formatDistance(850f));
		assertEquals("90", p.temperatureUnit.format(90f));
		assertEquals(4f, p.pressureUnit.fromDisplay(4f), 0.001f);
		assertTrue(p.distanceUnit.isMetricUnit());
	}

	@Test
	public void imperialValuesAreConverted() {
		SettingsManager p = profile(2, 9, 43, 45);
		// 100 km/h divided by about 1.609 is 62.1, which is shown as 62.
		assertEquals("62", p.speed.format(100f));
		assertEquals("mph", p.speed.getLabel());
		// The metric test shows 12345 as 12.3 km. Here 12.345 km divided by 1.609 is 7.67, rounded
		// to one place.
		assertEquals("7.7", p.distanceFormat.format(12345f));
		assertEquals("Miles", p.distanceFormat.getUnit(12345f));
		// 850 stays 850 in metric. Here it becomes 2789, which matches 850 metres times 3.2808
		// feet per metre, or 2788.7.
		assertEquals("2789", p.distance.formatDistance(850f));
		// 90 × 1.8 + 32 = 194.
		assertEquals("194", p.temperatureUnit.format(90f));
		// fromDisplay converts the other way: (320 − 32) / 1.8 = 160.
		assertEquals(160f, p.temperatureUnit.fromDisplay(320f), 0.01f);
		// 4 × 14.5038 = 58.0, shown with one decimal place.
		assertEquals("58.0", p.pressureUnit.format(4f));
		assertFalse(p.speedUnit.isMetric());
	}

	@Test
	public void unitChangeReachesListeners() {
		SettingsManager p = profile(1, 8, 42, 44);
		final List<String> keys = new ArrayList<>();
		SettingsManager.ChangeListener l = new SettingsManager.ChangeListener() {
			@Override public void onSettingChanged(String key) { keys.add(key); }
		};
		p.addDataListener(l);
		p.speed.toggleUnit();
		// Drains the main looper so that a notification queued there reaches the listener before
		// keys is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[pref_Geschwindigkeit]", keys.toString());
		assertEquals("mph", p.speed.getUnit());
		// The profile is held by BaseApplication and outlives this test, so the listener is
		// detached at the end.
		p.removeDataListener(l);
	}
}
