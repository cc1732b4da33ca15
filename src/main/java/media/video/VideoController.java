package media.video;

import android.app.Activity;
import android.widget.VideoView;

import com.valdatia.bmw.R;
import com.valdatia.trackdrive.video.RecordManager2;

import app.analysis.TripRecorder;
import app.documents.DocumentEntry;
import app.video.VideoCallback;
import app.video.VideoSink;
import app.video.VideoTarget;

/**
 * The video of a drive: plays a stored drive's video (VideoPlayer) or records the camera during a
 * live drive (RecordManager2). Calls of the other kind do nothing; their getters return 0 or "".
 */
public class VideoController implements VideoTarget, VideoSink {

	private VideoPlayer player;
	private RecordManager2 recordManager;
	private TripRecorder track;
	private Activity activity;

	/**
	 * Plays video on videoView; callback follows its position and is told when playback starts
	 * and stops.
	 */
	public VideoController(VideoView videoView, DocumentEntry video, final VideoCallback callback) {
		player = new VideoPlayer(callback, videoView, video);
		// The player names the button to show: onPlay while stopped, onPause while playing.
		player.setListener(new VideoPlayer.PlaybackListener() {
			@Override
			public void onPlay() {
				callback.onPlaybackStopped();
			}

			@Override
			public void onPause() {
				callback.onPlaybackStarted();
			}
		});
	}

	/**
	 * Records the camera into "startTime.mp4" for the drive track.
	 */
	public VideoController(Activity activity, TripRecorder track, VideoView videoView, long startTime) {
		this.activity = activity;
		this.track = track;
		recordManager = new RecordManager2(activity, videoView, startTime);
	}

	// VideoTarget

	@Override
	public void start() {
		if (player != null) player.play();
	}

	@Override
	public void pause() {
		if (player != null) player.pause();
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying();
	}

	@Override
	public void seekTo(float fraction) {
		if (player != null) player.seekToFraction(fraction);
	}

	@Override
	public long getPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	@Override
	public long getDuration() {
		return player != null ? player.getDuration() : 0;
	}

	// VideoSink

	@Override
	public void startRecording() {
		if (recordManager != null) recordManager.startRecording();
	}

	@Override
	public void stopRecording() {
		if (recordManager != null) {
			// Any exception from stopping is discarded, so callers never learn whether the file
			// was finished.
			try {
				recordManager.stopRecording();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void stopAndDeleteRecording() {
		if (recordManager != null) {
			try {
				recordManager.StopAndDeleteRecording();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public String getVideoName() {
		return recordManager != null ? recordManager.getVideoFileName() : "";
	}

	@Override
	public long getVideoStart() {
		return recordManager != null ? recordManager.getVideoStartTime() : 0;
	}

	// Lifecycle of the drive screen

	/** The screen went off: playback pauses. */
	public void onScreenOff() {
		if (player != null) player.pause();
	}

	/**
	 * The drive screen is no longer visible: playback stops; a live recording loses its camera,
	 * so the drive is stopped and saved with a note for the welcome screen.
	 */
	public void onActivityStop() {
		if (player != null) {
			player.stop();
		} else if (track != null) {
			track.onRecordingStopped(activity.getString(R.string.td_video_autosave));
		}
	}

	/** Frees the player, or stops a recording that is still running. */
	public void release() {
		if (player != null) {
			player.release();
		} else {
			stopRecording();
		}
	}
}
