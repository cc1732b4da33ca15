/*
 * Builds a graph screen from the overlay manager's shared layers: four drawn layers, a spacer only
 * while the recorder's loaded flag is false, and the stats overlay as the one touch layer. Showing
 * it hides every toolbar button, shows the start cursor and centres the map there. Leaving it
 * restores the extra button, and refresh switches to state 4.
 */
package ui.overlay;

import overlay.OverlayManager;

/**
 * The profile: up to three values over the drive as graphs, with the cursor on the map.
 */
public final class GraphOverlay extends BaseOverlay {

	public GraphOverlay(String name, OverlayContext context) {
		super(name, context);
		OverlayManager layers = context.getOverlayManager();
		addLayer(layers.getLeftLabel());
		addLayer(layers.getGaugeOverlay());
		addLayer(layers.getLeftOverlay());
		addLayer(layers.getTitleOverlay());
		// The loaded flag is read only here, so the spacer stays as decided at construction.
		if (!context.getRecorder().loaded)
			addLayer(layers.getSpacerOverlay());
		addTouchLayer(layers.getStatsOverlay());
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
		context.getToolbar().showExtraButton();
	}

	@Override
	public void onRefresh() {
		switchState(4);
	}

	@Override
	public void onShow() {
		context.getToolbar().hideAllButtons();
		context.getStartCursor().setShown(true);
		context.getMapView().centerOn(context.getStartCursor().getLatLng());
	}

	@Override
	public void onMenuPressed() {
	}

	@Override
	public void onCancel() {
	}
}
