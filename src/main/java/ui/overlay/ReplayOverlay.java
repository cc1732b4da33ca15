/*
 * Switches between the recorder's video and the map, with a seek bar that a tap shows and hides. A
 * touch down picks one layer, kept in touched, and that layer gets the following moves and the up.
 * A main-thread timer hides the bar 4 s after each up, and onDraw paints whichever view is current
 * with the bar on top. On show the map is hidden and the video plays. On exit the timer is
 * cancelled, the video pauses and the map comes back centred on the start cursor.
 */
package ui.overlay;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import app.overlay.OverlayStrings;
import app.video.VideoTarget;
import overlay.OverlayManager;
import overlay.SeekBar2;
import overlay.TouchOverlay;

/**
 * Plays a stored drive's video with its values. A tap shows the seek bar for 4 s; tab four
 * switches between the video and the map.
 */
public final class ReplayOverlay extends BaseOverlay {

	private final SeekBar2 seekBar;
	private boolean barVisible;
	private TouchOverlay touched;
	/**
	 * Runs on the main looper, so hideBar changes barVisible on the same thread as touch and draw,
	 * then invalidates the map view so it redraws without the bar.
	 */
	private final Handler hideHandler = new Handler(Looper.getMainLooper());
	private final Runnable hideBar = () -> {
		barVisible = false;
		context.getMapView().invalidate();
	};

	public ReplayOverlay(String name, OverlayContext context) {
		super(name, context);
		OverlayManager layers = context.getOverlayManager();
		seekBar = new SeekBar2(context.getRecorder(), context.getStartCursor());
		addLayer(layers.getGaugeOverlay());
		addLayer(layers.getLeftLabel());
		addLayer(layers.getLeftOverlay());
		addLayer(layers.getTitleOverlay());
		addTouchLayer(layers.getPrimaryOverlays());
		addTouchLayer(layers.getZoomOverlay());
	}

	private VideoTarget video() {
		return context.getRecorder().videoTarget;
	}

	private boolean mapShown() {
		return context.getMapView().getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touched = null;
			// Stops a pending hide so the bar cannot vanish in the middle of a touch.
			hideHandler.removeCallbacks(hideBar);
			// The order of checks matters: the seek bar gets the first chance, but only while
			// visible. Then the map layers get the touch when the map is shown, or the track line
			// when the video is shown. A down that none of them takes toggles the bar.
			if (barVisible && seekBar.onTouchDown(x, y))
				touched = seekBar;
			else if (mapShown() && super.onTouchEvent(event))
				return true;
			else if (!mapShown() && context.getOverlayManager().getTrackLineOverlay() != null
					&& context.getOverlayManager().getTrackLineOverlay().onTouchDown(x, y))
				touched = context.getOverlayManager().getTrackLineOverlay();
			else
				barVisible = !barVisible;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A move goes to the layer chosen on down, or to the base class when none was chosen.
			if (touched != null)
				touched.onTouchMove(x, y);
			else
				super.onTouchEvent(event);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (touched != null) {
				touched.onTouchUp(x, y);
				touched = null;
			} else
				super.onTouchEvent(event);
			// The 4000 ms countdown starts again only after the finger lifts.
			if (barVisible)
				hideHandler.postDelayed(hideBar, 4000);
		}
		// Every event is consumed, including actions other than down, move and up.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Recentres the map on the start cursor on each draw while the map is shown. Otherwise the
		// track line is drawn only while the bar is hidden.
		if (mapShown()) {
			context.getMapView().centerOn(context.getStartCursor().getLatLng());
			super.onDraw(canvas);
		} else if (!barVisible && context.getOverlayManager().getTrackLineOverlay() != null)
			context.getOverlayManager().getTrackLineOverlay().draw(canvas);
		if (barVisible)
			seekBar.draw(canvas);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onMenuPressed() {
		if (video().isPlaying())
			video().pause();
		else
			video().start();
	}

	@Override
	public void onCancel() {
		video().pause();
		video().seekTo(0f);
	}

	@Override
	public void onEnter() {
		// Jumps the video to the cursor's place in the drive.
		int count = context.getRecorder().getStatus();
		// A count of 0 or 1 is skipped, which also avoids dividing by zero. With count 101 and
		// start index 50, the seek goes to 50 / 100 = 0.5 of the video.
		if (count > 1)
			video().seekTo(context.getStartIndex() / (float) (count - 1));
	}

	@Override
	public void onPrimaryAction() {
		if (mapShown()) {
			context.getMapView().hide();
			context.getToolbar().tabFour.setText(OverlayStrings.mapHiddenLabel);
		} else {
			context.getMapView().show();
			context.getToolbar().tabFour.setText(OverlayStrings.mapShownLabel);
		}
	}

	@Override
	public void onExit() {
		// Cancels a pending hide so hideBar does not run after the overlay is left.
		hideHandler.removeCallbacks(hideBar);
		video().pause();
		context.getMapView().show();
		context.getMapView().centerOn(context.getStartCursor().getLatLng());
	}

	@Override
	public void onRefresh() {
		switchState(4);
	}

	@Override
	public void onShow() {
		context.getToolbar().showRouteButtons();
		context.getMapView().hide();
		barVisible = false;
		video().start();
	}
}
