/*
 * Callback for playback position updates, mode changes and the end of playback.
 */
package controller;

public interface PlaybackListener {
    void onPosition(int interval);

    void onMode(int mode);

    void onFinish2();
}
