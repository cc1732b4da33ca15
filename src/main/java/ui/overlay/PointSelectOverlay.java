/*
 * Map mode for picking a start point: a tap on the route moves the start cursor to the nearest
 * point and switches to state 4. The route layer, title and left label are drawn, while the menu
 * and zoom layers get touches first. The menu button switches to state 6.
 */
package ui.overlay;

import android.view.MotionEvent;

import app.overlay.MapModes;
import app.ui.SoundPlayer;
import overlay.RouteLayer;

public final class PointSelectOverlay extends BaseOverlay {
	
	private int selectedIndex;
	RouteLayer layer;
	private boolean dragging;
	private int downX, downY;

	public PointSelectOverlay(String name, OverlayContext context) {
		super(name, context);
		
		layer = (RouteLayer) context.getOverlayManager().getGaugeOverlay();
		addLayer(layer);
		addLayer(context.getOverlayManager().getTitleOverlay());
		addLayer(context.getOverlayManager().getLeftLabel());

		addTouchLayer(context.getOverlayManager().getMenuOverlay());
		addTouchLayer(context.getOverlayManager().getZoomOverlay());
		
		if (!context.getRecorder().loaded)
			addLayer(context.getOverlayManager().getSpacerOverlay());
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
			// Touch layers get the first chance at each press, and only presses they leave
			// unclaimed can pick a point.
			if (super.onTouchEvent(event)) {
				return true;
			}
			
			selectedIndex = layer.findNearestIndex((int) event.getX(), (int) event.getY());
			// An index of 0 or below is not taken as a selection.
			if (selectedIndex > 0) {
				downX = (int) event.getX();
				downY = (int) event.getY();
				
				dragging = true;
				return true;
			}
		}
		else if (dragging && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Manhattan distance: from (100,100) to (105,108) it is 13. Past TOUCH_SLOP the press
			// counts as a drag and no point is picked, though this move is still consumed.
			int dist = (int) (Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY));
			if (dist > TOUCH_SLOP) {
				dragging = false;
			}
			return true;
		}
		else if (dragging && event.getAction() == MotionEvent.ACTION_UP) {
			context.getStartCursor().setIndex(selectedIndex);
			switchState(4);
			SoundPlayer.playClick();
			dragging = false;
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onPrimaryAction() {
		context.openMenu(MapModes.normalMode);
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onRefresh() {
		context.onExitRequested();
	}

	@Override
	public void onShow() {
		context.getToolbar().showSetupButtons();
		layer.updateSelection();
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onMenuPressed() {
		switchState(6);
	}

	@Override
	public void onCancel() {
		setClosing(false);
	}

}
