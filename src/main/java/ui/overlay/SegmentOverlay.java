package ui.overlay;

import android.view.MotionEvent;

import app.overlay.MapModes;
import overlay.OverlayManager;

/**
 * Two cursors on the route with the statistics of the segment between them. A tap that no layer
 * takes and that barely moves goes back to analyse.
 */
public final class SegmentOverlay extends BaseOverlay {

	private boolean click;
	private int downX, downY;

	public SegmentOverlay(String name, OverlayContext context) {
		super(name, context);
		OverlayManager layers = context.getOverlayManager();
		addTouchLayer(layers.getGaugeOverlay());
		addLayer(layers.getLeftLabel());
		addTouchLayer(layers.getLeftOverlay());
		addTouchLayer(layers.getRightOverlay());
		addTouchLayer(layers.getMenuOverlay());
		addLayer(layers.getTitleOverlay());
		// The recording indicator is added only while recording, decided once here.
		if (!context.getRecorder().loaded)
			addLayer(layers.getSpacerOverlay());
		addTouchLayer(layers.getSecondaryOverlays());
		addTouchLayer(layers.getZoomOverlay());
	}

	private void updateSegment() {
		context.getRecorder().segmentStats.updateStats(context.getStartIndex(), context.getEndIndex());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (super.onTouchEvent(event))
				return true;
			downX = (int) event.getX();
			downY = (int) event.getY();
			click = true;
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (click && Math.abs(event.getX() - downX) + Math.abs(event.getY() - downY) > TOUCH_SLOP)
				click = false;
			if (super.onTouchEvent(event)) {
				// The segment figures follow the cursors while one is dragged.
				updateSegment();
				return true;
			}
			return click;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!super.onTouchEvent(event) && click)
				switchState(3);
			click = false;
			return true;
		}
		return super.onTouchEvent(event);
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
	public void onPrimaryAction() {
		context.openMenu(MapModes.normalMode);
	}

	@Override
	public void onExit() {
		context.getEndCursor().setShown(false);
	}

	@Override
	public void onRefresh() {
		switchState(4);
	}

	@Override
	public void onShow() {
		context.getToolbar().showSetupButtons();
		context.getStartCursor().setShown(true);
		context.getEndCursor().setShown(true);
		updateSegment();
	}

	@Override
	public void onMenuPressed() {
		switchState(6);
	}

	@Override
	public void onCancel() {
		setClosing(true);
	}
}
