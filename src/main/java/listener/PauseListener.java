package listener;

/**
 * Told when a recording pauses.
 */
public interface PauseListener
{
	void onPaused();
}
