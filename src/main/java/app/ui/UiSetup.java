/*
 * Runs the UI startup steps in order when constructed: text scaling and number formats first, then
 * sound loading, then display measurements.
 */
package app.ui;

import android.content.Context;

public class UiSetup {
    private final Typography typography = new Typography();
    private final SoundPlayer sound;
    private final DisplayInfo display;

    public UiSetup(Context context) {
        this.typography.init(context);
        this.sound = new SoundPlayer();
        this.sound.loadSounds(context);
        this.display = new DisplayInfo();
        this.display.updateFromDisplay(context);
    }
}
