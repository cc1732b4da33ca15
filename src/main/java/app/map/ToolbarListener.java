package app.map;

/**
 * Clicks of the drive screen's bottom toolbar: back, the four tabs and their icon twins.
 */
public interface ToolbarListener
{
	boolean isLocked();

	/** Back button. */
	void onRefresh();

	/** Tab one, play and the status icon. */
	void onMenuPressed();

	/** Tab two and stop. */
	void onCancel();

	/** Tab three and reset. */
	void onEnter();

	/** Tab four. */
	void onPrimaryAction();
}
