/*
 * Plays a document's video in a VideoView and reports its position to a ProgressReporter in 200 ms
 * steps. The MediaPlayer follows the surface: surfaceCreated builds a player and prepares it
 * asynchronously, surfaceDestroyed saves the position and releases it, and onPrepared seeks back
 * there. Commands go through playbackHandler messages (0 play, 1 stop, 2 pause, 3 progress tick),
 * which act only while prepared is set. seekTo, rewind and seekToFraction clear prepared until
 * onSeekComplete. seekPending decides whether a completed seek ends paused or keeps playing.
 */
package media.video;

import app.progress.ProgressReporter;
import app.documents.DocumentEntry;
import app.overlay.ViewIds;
import app.ui.Toasts;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import java.io.IOException;

public class VideoPlayer implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener {

    private final DocumentEntry mediaSource;
    MediaPlayer mediaPlayer;
    boolean prepared = false;
    /**
     * When true, the next onSeekComplete starts playback only briefly and pauses 200 ms later,
     * showing the frame at the new position; otherwise playback continues with progress ticks.
     */
    private boolean seekPending = false;
    /**
     * Position in ms kept across surface destruction. It is -1 when there is none, and only values
     * above 0 are restored.
     */
    private int savedPosition = -1;
    Handler volumeHandler = new Handler();
    final ProgressReporter progressCallback;
    private final VideoView videoView;
    private PlaybackListener controlListener;

    public interface PlaybackListener {
        void onPlay();
        void onPause();
    }

    public VideoPlayer(ProgressReporter callback, VideoView videoView, DocumentEntry entry) {

        mediaSource = entry;
        progressCallback = callback;
        this.videoView = videoView;
        videoView.setVisibility(View.VISIBLE);
        videoView.setZOrderMediaOverlay(true);

        // The surface callback is registered here, and surfaceCreated releases the player built
        // below and replaces it.
        videoView.getHolder().addCallback(VideoPlayer.this);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }

    private void seekTo(int timeInMillis) {
        prepared = false;
        seekPending = true;
        mediaPlayer.seekTo(timeInMillis);
    }

    private void notifyListener(boolean play) {
        if (controlListener != null) {
            if (play) {
                controlListener.onPlay();
            } else {
                controlListener.onPause();
            }
        }
    }

    void updateProgress() {

        // One progress step per 200 ms, e.g. 5000 ms gives 25.
        int progress = mediaPlayer.getCurrentPosition() / 200;
        // Integer division truncates, so 5199 ms also reports 25. Case 0 multiplies the value back
        // by 200 to compare.
        progressCallback.report(progress);
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : savedPosition;
    }

    public long getCurrentPosition() {
        // Once surfaceDestroyed has released the player, this returns the position saved then, or
        // -1 if there was no player.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : savedPosition;
    }

    protected void rewind() {
        notifyListener(false);
        prepared = false;
        seekPending = false;
        // Moves ten seconds back, clamped at zero, e.g. 4000 ms becomes 0. seekPending stays
        // false, so onSeekComplete resumes playback and restarts the ticks.
        int target = mediaPlayer.getCurrentPosition() - 10000;
        if (target < 0) target = 0;
        mediaPlayer.seekTo(target);
    }

    void resetToStart() {
        // Goes through seekTo, which sets seekPending, so the video starts and then pauses 200 ms
        // after the seek completes, near the beginning.
        seekTo(100);
    }

    public void release() {
        // Queued commands are removed first so none of them runs against the released player.
        clearMessages();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    protected void pause() {
        notifyListener(true);
        playbackHandler.sendEmptyMessage(2);
    }

    protected void play() {
        notifyListener(false);
        playbackHandler.sendEmptyMessage(0);
    }

    protected void togglePlayback() {
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, so every command runs on
     * that thread.
     */
    Handler playbackHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    // Each command first drops queued ones, so a new play cancels a pending pause
                    // and the running tick chain.
                    clearMessages();
                    Log.v("test", VideoPlayer.this.prepared + " " + mediaPlayer.isPlaying());
                    if (prepared && !mediaPlayer.isPlaying()) {
                        // If the reported progress and the real position differ by more than 200
                        // ms, the player seeks to the progress position instead of starting.
                        // Example: progress 25 (5000 ms) against 4700 ms seeks to 5000.
                        // onSeekComplete then starts playback when seekPending is false.
                        if (Math.abs(progressCallback.getProgress() * 200 - mediaPlayer.getCurrentPosition()) > 200) {
                            mediaPlayer.seekTo(progressCallback.getProgress() * 200);
                        } else {
                            mediaPlayer.start();
                            // Starts the tick chain; case 3 re-posts itself every 100 ms.
                            sendEmptyMessageDelayed(3, 100);
                        }
                    }
                    break;

                case 1:
                    clearMessages();
                    if (prepared) {
                        resetToStart();
                    }
                    break;

                case 2:
                    clearMessages();
                    if (prepared) {
                        mediaPlayer.pause();
                        updateProgress();
                    }
                    break;

                case 3:
                    // The chain stops by itself once prepared is cleared by a seek or by loss of
                    // the surface.
                    if (prepared) {
                        updateProgress();
                        sendEmptyMessageDelayed(3, 100);
                    }
                    break;
            }
        }
    };

    void clearMessages() {
        playbackHandler.removeMessages(0);
        playbackHandler.removeMessages(1);
        playbackHandler.removeMessages(2);
        playbackHandler.removeMessages(3);
        playbackHandler.removeMessages(4);
    }

    protected void seekToFraction(float fraction) {
        prepared = false;
        if (mediaPlayer.isPlaying()) {
            seekPending = false;
        } else {
            seekPending = false;
        }
        // The target is the fraction of the duration plus 100 ms, e.g. 0.5 of 60000 ms gives 30100
        // ms.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * fraction) + 100);
    }

    public void setListener(PlaybackListener listener) {
        controlListener = listener;
    }

    protected void stop() {
        notifyListener(true);
        playbackHandler.sendEmptyMessage(1);
    }

    // MediaPlayer.OnPreparedListener
    @Override
    public void onPrepared(MediaPlayer player) {
        // A position saved by surfaceDestroyed is restored through seekTo, so prepared becomes
        // true only in onSeekComplete; otherwise the player is ready at once.
        if (savedPosition > 0) {
            seekTo(savedPosition);
        } else {
            prepared = true;
        }
        // Audio is muted for the first second after preparing and then restored. The runnable
        // catches exceptions because by then the player may have been released or set to null.
        mediaPlayer.setVolume(0, 0);
        volumeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer.setVolume(1, 1);
                } catch (Exception e) {

                }
            }
        }, 1000);
    }

    // MediaPlayer.OnSeekCompleteListener
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Uses the callback's player argument, which shadows the field. On the pending path the
        // player starts in order to render the new position, and message 2 pauses it 200 ms later.
        // Otherwise playback continues, the listener is told, and progress ticks begin.
        if (seekPending) {
            seekPending = false;
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            playbackHandler.sendEmptyMessageDelayed(2, 200);
        } else {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            notifyListener(false);
            playbackHandler.sendEmptyMessageDelayed(3, 100);
        }
        prepared = true;
    }

    // MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        notifyListener(true);
        // At the end of the video the player returns to 100 ms and is left paused.
        resetToStart();
    }


    // SurfaceHolder.Callback

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        // Any player from the constructor or from an earlier surface is released before a fresh
        // one is made.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();

        // A data source error releases the player, and the message below is shown instead.
        try {
            mediaPlayer.setDataSource(videoView.getContext().getApplicationContext(), mediaSource.getUri());
        } catch (IllegalArgumentException | IllegalStateException | IOException ioe) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mediaPlayer == null) {
            Toasts.showLongToast(videoView.getContext(), videoView.getContext().getResources()
                    .getString(ViewIds.playerUnavailable));
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setDisplay(surfaceHolder);
        // Preparation is asynchronous, and commands wait until onPrepared or onSeekComplete sets
        // prepared.
        mediaPlayer.prepareAsync();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        prepared = false;
        if (mediaPlayer != null) {
            // The position is kept so onPrepared can seek back to it when the surface returns.
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            // -1 marks that there is nothing to restore.
            savedPosition = -1;
        }
    }
}
