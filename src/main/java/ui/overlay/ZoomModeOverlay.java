/*
 * Setup mode where the map can be panned and zoomed. A press near the route sets the end cursor
 * and switches to state 5, and a plain tap elsewhere switches to state 3. onShow turns on
 * center-after-zoom, pauses the route layer and shows only the start cursor; onExit undoes the
 * zoom and cursor settings, except once right after onCancel.
 */
package ui.overlay;

import android.view.MotionEvent;

import app.overlay.MapModes;
import app.ui.SoundPlayer;
import overlay.RouteLayer;

/**
 * Basic map mode for panning and zooming around the map.
 * Tapping the map switches to another state.
 */

public final class ZoomModeOverlay extends BaseOverlay {

	int selectedIndex;
	boolean pointSelected, pressed;
	int downX, downY;
	private RouteLayer layer;
	/**
	 * Cleared by onCancel; the next onExit then skips its cleanup and sets this back to true, so
	 * only one exit is skipped.
	 */
	private boolean suppressExit = true;

	public ZoomModeOverlay(String name, OverlayContext context) {
		super(name, context);
		layer = (RouteLayer) context.getOverlayManager().getGaugeOverlay();
		addLayer(layer);
		addTouchLayer(context.getOverlayManager().getLeftOverlay());
		addTouchLayer(context.getOverlayManager().getMenuOverlay());
		addLayer(context.getOverlayManager().getTitleOverlay());

		if (!context.getRecorder().loaded)
			addLayer(context.getOverlayManager().getSpacerOverlay());

		addTouchLayer(context.getOverlayManager().getPrimaryOverlays());
		addTouchLayer(context.getOverlayManager().getZoomOverlay());
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onEnter() {
		showHint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (super.onTouchEvent(event)) {
				return true;
			}

			downX = (int) event.getX();
			downY = (int) event.getY();
			pressed = true;

			selectedIndex = layer.findNearestIndex((int) event.getX(),
					(int) event.getY());
			if (selectedIndex > 0) {
				pointSelected = true;
				return true;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (pointSelected || pressed) {
				// Straight-line distance: a move from (0,0) to (30,40) is 50 px. Past TOUCH_SLOP a
				// point selection is dropped and that move is consumed; otherwise the press stops
				// counting as a tap.
				int dist = (int) (Math.hypot(Math.abs(event.getX() - downX),
						Math.abs(event.getY() - downY)));
				if (dist > TOUCH_SLOP) {
					if (pointSelected) {
						pointSelected = false;
						return true;
					}
					pressed = false;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pointSelected) {
				context.getEndCursor().setIndex(selectedIndex);
				switchState(5);
				SoundPlayer.playClick();
				pointSelected = false;
				return true;
			}
			boolean handled = super.onTouchEvent(event);
			// A tap that no touch layer handled and that never moved past the slop switches to
			// state 3.
			if (!handled && pressed) {
				switchState(3);
			}
			return handled;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onPrimaryAction() {
		context.openMenu(MapModes.normalMode);
	}

	@Override
	public void onExit() {
		if (!suppressExit) {
			suppressExit = true;
			return;
		}
		context.getMapView().setCenterAfterZoom(false);
		
		context.getStartCursor().setShown(false);
		context.getEndCursor().setShown(false);
	}

	@Override
	public void onRefresh() {
		switchState(3);
	}

	@Override
	public void onShow() {
		context.getToolbar().showSetupButtons();
		context.getMapView().setCenterAfterZoom(true);
		layer.pause();
		
		context.getStartCursor().setShown(true);
		context.getEndCursor().setShown(false);
		
	}

	@Override
	public void onHide() {
		switchState(3);
		SoundPlayer.playClick();
	}

	@Override
	public void onMenuPressed() {
		switchState(6);
	}

	@Override
	public void onCancel() {
		suppressExit = false;
		setClosing(false);
	}

}
