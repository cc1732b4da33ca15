package app.video;

/**
 * Camera recording during a live drive.
 */
public interface VideoSink
{
	void startRecording();

	void stopRecording();

	void stopAndDeleteRecording();

	/** File name of the recording without ".mp4". */
	String getVideoName();

	/** Time in ms when the recording started. */
	long getVideoStart();

	/** The screen went off during the drive. */
	void onScreenOff();

	/** The drive screen was stopped. */
	void onActivityStop();
}
