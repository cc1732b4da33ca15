package app.sound;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import app.prefs.PrefRegistry;

/**
 * Speech output: speaks the texts the screens give it while the speech setting is on.
 */
public class SoundController implements TextToSpeech.OnInitListener {

    private static TextToSpeech speech;
    private static boolean ready;

    public SoundController(Context context) {
        speech = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            speech.setLanguage(Locale.getDefault());
        }
    }

    /**
     * Replaces whatever is being spoken.
     */
    public static void speak(String text) {
        if (ready && PrefRegistry.GeneralPrefs.speechCheckbox.getValue()) {
            speech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
        }
    }

    public static void stop() {
        speech.stop();
    }

    /**
     * Called when a screen that speaks closes. The engine itself lives as long as the app, which
     * makes it once.
     */
    public static void release() {
        stop();
    }
}
