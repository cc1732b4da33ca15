/*
 * Draws three stacked buttons on the left edge of the display (zoom in, a map-type toggle, zoom
 * out) and runs a button's action when a touch that started on it is released. A touch-down
 * records the pressed button, a move that leaves that button cancels the press, and touch-up acts
 * on whatever press remains. The middle button flips the map between the normal and satellite
 * types and swaps its label.
 */
package overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.valdatia.trackdrive.TDMapView;
import com.valdatia.trackdrive.TrackDriveV2;

import app.overlay.DashPainter;
import app.overlay.Drawables;
import app.overlay.ViewIds;
import app.ui.Typography;

public class ZoomOverlay extends TouchOverlay {

	/**
	 * mode is 0 with the normal map and defaultLabel, and 2 with the satellite map and
	 * runningLabel; toggleTracking is the only code that changes it.
	 */
	private int mode = 0;

	private Drawable plusIcon, labelIcon, minusIcon;

	private Rect plusBounds, labelBounds, minusBounds, pressedBounds;

	private float textOffset;

	protected float labelTextSize, plusTextSize, minusTextSize;

	private Paint paint;

	private String defaultLabel, altLabel, runningLabel, label;

    TDMapView mapView;

	public ZoomOverlay(Context context, TDMapView mapView) {
        this.mapView = mapView;
		defaultLabel = context.getString(ViewIds.zoomDefaultLabel);
		altLabel = context.getString(ViewIds.zoomAltLabel);
		runningLabel = context.getString(ViewIds.zoomRunningLabel);
        label = context.getString(ViewIds.zoomDefaultLabel);

		int base = DashPainter.displayWidth;
		int baseHeight = DashPainter.displayHeight;

		labelTextSize = Typography.scale(0.064f);
		plusTextSize = Typography.scale(0.09f);
		minusTextSize = Typography.scale(0.12f);

		// Each button loads its own Drawable so that each one can hold its own bounds.
		plusIcon = context.getResources().getDrawable(
				Drawables.buttonIcon);
		labelIcon = context.getResources().getDrawable(
				Drawables.buttonIcon);
		minusIcon = context.getResources().getDrawable(
				Drawables.buttonIcon);

		// The buttons span 0.5% to 12% of the display width, separated by 1% height gaps; on a
		// 1000 by 600 display, the plus button is (5, 117, 120, 216).
		plusBounds = new Rect(
				(int) (base * 0.005),
				(int) (baseHeight * 0.195f),
				(int) (base * 0.12),
				(int) (baseHeight * 0.36));

		labelBounds = new Rect(
				(int) (base * 0.005),
				(int) (baseHeight * 0.37),
				(int) (base * 0.12),
				(int) (baseHeight * 0.535));

		minusBounds = new Rect(
				(int) (base * 0.005),
				(int) (baseHeight * 0.545),
				(int) (base * 0.12),
				(int) (baseHeight * 0.71));

		plusIcon.setBounds(plusBounds);
		labelIcon.setBounds(labelBounds);
		minusIcon.setBounds(minusBounds);

		paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setTypeface(Typography.getDefaultTypeface());
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);

		// Baseline offset that moves centred text down toward the middle of its button; the + and
		// - glyphs use 1.5 times this offset.
		textOffset = DashPainter.baseTextPaint.getTextSize() * 0.33f;
	}

	private void toggleTracking() {
		switch (mode) {
			case 2:
                mapView.setNormalMapType();
				mode = 0;
				label = defaultLabel;
				break;

			case 0:
                mapView.setSatelliteMapType();
				label = runningLabel;
				mode = 2;
				break;
		}
	}

	@Override
	public void draw(Canvas canvas) {
		plusIcon.draw(canvas);
		paint.setTextSize(plusTextSize);
		canvas.drawText("+", plusBounds.centerX(), plusBounds.centerY() + textOffset * 1.5f,
				paint);

		labelIcon.draw(canvas);
		paint.setTextSize(labelTextSize);
		canvas.drawText(label, labelBounds.centerX(), labelBounds.centerY() + textOffset,
				paint);

		minusIcon.draw(canvas);
		paint.setTextSize(minusTextSize);
		canvas.drawText("-", minusBounds.centerX(), minusBounds.centerY() + textOffset * 1.5f,
				paint);
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		if (plusBounds.contains(x, y)) {
			pressedBounds = plusBounds;
			return true;
		}

		if (labelBounds.contains(x, y)) {
			pressedBounds = labelBounds;
			return true;
		}

		if (minusBounds.contains(x, y)) {
			pressedBounds = minusBounds;
			return true;
		}

		return false;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (pressedBounds != null) {
			// Leaving the pressed button cancels the press, so a release elsewhere runs no action.
			if (pressedBounds.contains(x, y) == false) {
				pressedBounds = null;
			}
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if (pressedBounds != null) {
			if (pressedBounds == plusBounds) {
				TrackDriveV2.active = false;
                mapView.zoomInStep();
				return true;
			}

			if (pressedBounds == labelBounds) {
				toggleTracking();
				return true;
			}

			if (pressedBounds == minusBounds) {
				TrackDriveV2.active = false;
                mapView.zoomOutStep();
				return true;
			}
			return true;
		}

		return false;
	}
}
