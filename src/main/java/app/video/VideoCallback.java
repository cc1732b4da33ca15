package app.video;

/**
 * Told when a drive's video starts or stops playing.
 */
public interface VideoCallback
{
	void onPlaybackStarted();

	void onPlaybackStopped();
}
