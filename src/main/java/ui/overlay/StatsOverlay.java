/*
 * Drives the trip statistics panel held by the overlay manager. Each of four callbacks calls
 * showTab, which sets the panel's display mode to 1–4 and highlights the matching toolbar tab.
 * Showing the overlay sets the panel's visibility from segmentStats, processes the track and opens
 * tab 1. Leaving clears the highlights and resets the mode to 0.
 */
package ui.overlay;

import ui.stats.TripStatsPanel;

/**
 * The statistics of a stored drive, or of the segment between the cursors, on four tabs.
 */
public final class StatsOverlay extends BaseOverlay {

	public StatsOverlay(String name, OverlayContext context) {
		super(name, context);
	}

	private TripStatsPanel panel() {
		// Casts the status overlay, so that overlay must be a TripStatsPanel or a
		// ClassCastException follows.
		return (TripStatsPanel) context.getOverlayManager().getStatusOverlay();
	}

	private void showTab(int tab) {
		panel().setDisplayMode(tab);
		switch (tab) {
		case 1: context.getToolbar().highlightTab1(); break;
		case 2: context.getToolbar().highlightTab2(); break;
		case 3: context.getToolbar().highlightTab3(); break;
		// Tab 4 and any other value highlight the fourth tab, while the panel still gets the raw
		// value.
		default: context.getToolbar().highlightTab4(); break;
		}
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void onMenuPressed() {
		showTab(1);
	}

	@Override
	public void onCancel() {
		showTab(2);
	}

	@Override
	public void onEnter() {
		showTab(3);
	}

	@Override
	public void onPrimaryAction() {
		showTab(4);
	}

	@Override
	public void onExit() {
		context.getToolbar().clearTabHighlights();
		panel().setDisplayMode(0);
	}

	@Override
	public void onRefresh() {
		// Back returns to where the stats were opened from.
		switchState(segmentStats ? 5 : 3);
	}

	@Override
	public void onShow() {
		context.getToolbar().showLocationStatus(context.getRecorder().car);
		panel().setVisible(segmentStats);
		context.onProcessTrack();
		showTab(1);
	}
}
