package listener;

/**
 * The drive's answers to its dialogs and messages: close without saving, stop and save, or show
 * a short message.
 */
public interface MessageDisplay
{
	void close();

	/** Stops the recording and saves it; sequence, when not null, is kept as the autosave note. */
	void onRecordingStopped(String sequence);

	void showMessage(String text);
}
