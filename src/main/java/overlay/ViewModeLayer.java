package overlay;

import android.graphics.Canvas;

import com.valdatia.commons.prefs.Prefs.TrackDrive.FarbwahlMgl;

import app.analysis.TripRecorder;
import app.gauge2.AbsGauge;
import app.gauge2.DirectionGauge;
import app.gauge2.GForceGauge;
import app.gauge2.Gauge;
import app.gauge2.GearGauge;
import app.gauge2.LabelGauge;
import app.gauge2.PeakGauge;
import app.gauge2.PercentGauge;
import app.gauge2.RpmGauge;
import app.gauge2.SpeedGauge;
import app.map.MapController;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;

/**
 * The colour scale of the route: the app.gauge2 scale for the value that the preference
 * colorChoice names (a FarbwahlMgl code, otherwise speed). The scale draws itself and is the area
 * of the tap that opens the menu.
 */
public class ViewModeLayer extends TouchOverlay implements PrefValue.ChangeListener {

	private final MapController controller;
	private final TripRecorder track;
	private Gauge gauge;
	private boolean touched;

	public ViewModeLayer(MapController controller, TripRecorder track) {
		this.controller = controller;
		this.track = track;
		PrefRegistry.TdPrefs.colorChoice.addListener(this);
		onChanged(PrefRegistry.TdPrefs.colorChoice);
	}

	public void unregister() {
		PrefRegistry.TdPrefs.colorChoice.removeListener(this);
	}

	@Override
	public void onChanged(PrefValue pref) {
		switch (PrefRegistry.TdPrefs.colorChoice.getValue()) {
		case FarbwahlMgl.drehzahl:
			gauge = new RpmGauge(track);
			break;
		case FarbwahlMgl.leistung:
			gauge = new PeakGauge(track);
			break;
		case FarbwahlMgl.querbeschleunigung:
			gauge = new AbsGauge();
			break;
		case FarbwahlMgl.gang:
			gauge = new GearGauge();
			break;
		case FarbwahlMgl.drosselklappe:
			gauge = new PercentGauge();
			break;
		case FarbwahlMgl.verbrauch:
			gauge = new LabelGauge();
			break;
		case FarbwahlMgl.laengsbeschleunigung:
			gauge = new GForceGauge();
			break;
		case FarbwahlMgl.kurven:
			gauge = new DirectionGauge();
			break;
		default:
			gauge = new SpeedGauge(track);
		}
		// The scales that colour against a maximum take it here.
		gauge.update();
	}

	/** Colour of the route at a point: the scale's colour for the point's value. */
	public int getColor(int index) {
		return gauge.colorFor(track, index);
	}

	@Override
	public void draw(Canvas canvas) {
		gauge.draw(canvas);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		touched = gauge.contains(x, y);
		return touched;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (touched && !gauge.contains(x, y))
			touched = false;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (!touched || !gauge.contains(x, y))
			return false;
		touched = false;
		controller.openMenu(0);
		return true;
	}
}
