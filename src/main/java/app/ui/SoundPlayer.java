/*
 * Plays short click and alert sounds from one shared SoundPool. loadSounds must run first. Until
 * then, or if a load throws, the sound id stays -1 and the play methods return silently without
 * touching the pool.
 */
package app.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

    private static SoundPool pool;
    private static int clickSoundId = -1;
    private static int alertSoundId = -1;

    public static void playAlert() {
        if (alertSoundId == -1) {
            return;
        }
        // Full volume on both channels, priority 1, no loop and normal rate.
        pool.play(alertSoundId, 1f, 1f, 1, 0, 1.0f);
    }

    public static void playClick() {
        if (clickSoundId == -1) {
            return;
        }
        pool.play(clickSoundId, 1f, 1f, 1, 0, 1.0f);
    }

    public void loadSounds(Context context) {
        if (pool != null) {
            // Releases the previous pool, so repeated loading does not keep the old pool's
            // resources held.
            pool.release();
        }
        // At most two sounds play at once, routed as music-stream audio.
        pool = new SoundPool.Builder().
                setMaxStreams(2).
                setAudioAttributes(new AudioAttributes.Builder().
                        setLegacyStreamType(AudioManager.STREAM_MUSIC).
                        build()).
                build();
        if (pool != null) {
            try {
                // SoundPool.load returns an id at once while decoding continues in the background,
                // so a play call made soon after may be silent.
                clickSoundId = pool.load(context, SoundIds.clickSound, 1);
            } catch (Exception e) {
                clickSoundId = -1;
            }
            try {
                alertSoundId = pool.load(context, SoundIds.alertSound, 1);
            } catch (Exception e) {
                alertSoundId = -1;
            }
        } else {
            clickSoundId = -1;
            alertSoundId = -1;
        }

    }
}
