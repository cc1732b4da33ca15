/*
 * Minimal map mode with zoom and info touch layers. It hides all toolbar controls on show, and
 * refresh switches to state 3; its other callbacks do nothing.
 */
package ui.overlay;

/**
 * Overlay class for entries needing only
 * few controls.
 */

public class SimpleOverlay extends BaseOverlay {

	public SimpleOverlay(String name, OverlayContext context) {
		super(name, context);
		
		addTouchLayer(context.getOverlayManager().getZoomOverlay());
		addTouchLayer(context.getOverlayManager().getInfoOverlay());	
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onEnter() {

	}
	
	@Override
	public void onPrimaryAction() {
	}

	@Override
	public void onExit() {
	}

	@Override
	public void onRefresh() {
		switchState(3);
	}

	@Override
	public void onShow() {
		context.getToolbar().hideAllControls();
	}

    @Override
	public void onMenuPressed() {
	}

	@Override
	public void onCancel() {
	}

}
