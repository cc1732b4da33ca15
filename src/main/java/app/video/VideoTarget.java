package app.video;

/**
 * Playback of a stored drive's video.
 */
public interface VideoTarget
{
	void start();

	void pause();

	boolean isPlaying();

	/** Seeks to a fraction (0 to 1) of the video. */
	void seekTo(float fraction);

	/** Position in ms. */
	long getPosition();

	/** Length in ms. */
	long getDuration();
}
