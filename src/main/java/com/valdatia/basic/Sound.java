/*
 * Keeps one static SoundPool, built in init, that holds a click sample and a beep sample, plus a
 * one-off player for the system notification tone. init must run before click or beep can make a
 * sound. A sound ID of -1 means that sample is unavailable, and the play methods then do nothing.
 * This is also the state before the first init, so the pool is never touched while it is null.
 */
package com.valdatia.basic;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

/**
 * Spielt Klaenge ab
 *
 */
public class Sound {

    static final boolean whoclicked = false;

    //--------------
    // SoundPool für genaue klicks
    private static final int MAXSTREAMS = 2;
    private static final int QUALITY = 0; //  The sample-rate converter quality. Currently has no effect. Use 0 for the default.
    private static final int PRIORITY = 1;
    private static SoundPool soundPool;
    private static int soundID_click = -1;
    private static int soundID_beep  = -1;

    public void init(Context context){

        // Releases the pool from an earlier init before building a new one, so sounds are not
        // loaded twice into live pools.
        if (soundPool != null) soundPool.release();

        // From API 21 the builder is used, otherwise the older constructor; both use the music
        // stream and allow at most 2 streams at once.
        if (Build.VERSION.SDK_INT >= 21) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(MAXSTREAMS)
                    .setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                    .build()
                    ).build();
        } else {
            soundPool = new SoundPool(MAXSTREAMS , AudioManager.STREAM_MUSIC, QUALITY);
        }

        if (soundPool != null) {
            try {
                // Each load has its own try, so if one fails it is set to -1 while the other can
                // still load.
                soundID_click = soundPool.load(context, R.raw.bt, PRIORITY);
            }
            catch ( Exception e ){
                soundID_click = -1;
            }
            try {
                soundID_beep = soundPool.load(context, R.raw.beep_01, PRIORITY);
            }
            catch ( Exception e ){
                soundID_beep = -1;
            }
        } else {
            soundID_beep = -1;
            soundID_click = -1;
        }
    }



    public static void click ( ){
        if (soundID_click != -1){
            // Plays at full volume on both channels, with loop 0 (plays once) and rate 1.0 (normal
            // speed).
            soundPool.play(soundID_click, 1.0f, 1.0f, PRIORITY, 0, 1.0f);
        }
    }

    public static void beep(){
        if (soundID_beep != -1){
            soundPool.play(soundID_beep, 1.0f, 1.0f, PRIORITY, 0, 1.0f);
        }
    }


    /**
     * Spielt den Standard-Benachrichtigungston ab, Fehler werden ignoriert
     */
    public static void playNotificationSound(Context c) {
        // Any exception is caught and ignored, including a null ringtone.
        try {
            Uri notification = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
            Ringtone r = RingtoneManager.getRingtone( c , notification );
            r.play();
        } catch (Exception e) {
        }
    }
}
