package overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.analysis.TripRecorder;
import app.map.MapController;
import app.overlay.DashPainter;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;

/**
 * The colour scale of the route at the bottom left. The value it colours by is the preference
 * colorChoice (2 rpm, otherwise speed); a tap opens the menu.
 */
public class ViewModeLayer extends TouchOverlay implements PrefValue.ChangeListener {

	private final MapController controller;
	private final TripRecorder track;
	private final Rect bounds;
	private final Paint scalePaint = new Paint();
	private boolean touched;
	private int choice;
	private float max = 1f;

	public ViewModeLayer(MapController controller, TripRecorder track) {
		this.controller = controller;
		this.track = track;
		bounds = new Rect((int) (screenWidth * 0.02f), (int) (screenHeight * 0.62f), (int) (screenWidth * 0.05f),
				(int) (screenHeight * 0.82f));
		PrefRegistry.TdPrefs.colorChoice.addListener(this);
		onChanged(PrefRegistry.TdPrefs.colorChoice);
	}

	public void unregister() {
		PrefRegistry.TdPrefs.colorChoice.removeListener(this);
	}

	@Override
	public void onChanged(PrefValue pref) {
		choice = PrefRegistry.TdPrefs.colorChoice.getValue();
		max = 1f;
		for (int i = 0, n = track.getStatus(); i < n; i++)
			max = Math.max(max, valueAt(i));
	}

	private float valueAt(int index) {
		return choice == 2 ? track.rpms[index] : track.torques[index];
	}

	/**
	 * Colour of the route at a point: green for low values through yellow to red at the maximum.
	 */
	public int getColor(int index) {
		float f = Math.min(1f, Math.max(0f, valueAt(index) / max));
		return Color.HSVToColor(new float[] { 120f * (1f - f), 1f, 1f });
	}

	@Override
	public void draw(Canvas canvas) {
		int h = bounds.height();
		for (int y = 0; y < h; y += 4) {
			scalePaint.setColor(Color.HSVToColor(new float[] { 120f * y / h, 1f, 1f }));
			canvas.drawRect(bounds.left, bounds.top + y, bounds.right, bounds.top + y + 4, scalePaint);
		}
		canvas.drawRect(bounds, DashPainter.orangeStrokePaint);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		touched = bounds.contains(x, y);
		return touched;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (touched && !bounds.contains(x, y))
			touched = false;
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (!touched || !bounds.contains(x, y))
			return false;
		touched = false;
		controller.openMenu(0);
		return true;
	}
}
