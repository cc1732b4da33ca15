package listener;

/**
 * Exit and pause events of a drive session.
 */
public interface SessionListener
{
	/** Asks whether to cancel the recording. */
	void onPrepared();

	/** Asks whether to save, discard or cancel the drive. */
	void onExitRequested();

	/** The recording was paused. */
	void updateStatus();
}
