package app.video;

import app.progress.ProgressReporter;

/**
 * Told when a drive's video starts or stops playing; as ProgressReporter it follows the playing
 * video with the drive's cursor (one step per 200 ms sample) and says where playback starts.
 */
public interface VideoCallback extends ProgressReporter
{
	void onPlaybackStarted();

	void onPlaybackStopped();
}
