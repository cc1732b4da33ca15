package app.map;

/**
 * The drive screen as the overlays and the toolbar see it: it opens the settings menus.
 */
public interface MapController
{
	/** Opens the menu of the given preference XML, or the screen's own menu for 0. */
	void openMenu(int id);
}
