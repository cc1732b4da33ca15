/*
 * Builds a Typo, a Sound and a ScreenSize and calls init on each with the same context, which
 * fills their static state for the rest of the app.
 */
package com.valdatia.basic;

import android.content.Context;

/**
 * <STRONG> typo, df, sound, screensize - alles klar?  </STRONG>
 */
public class Initializer {

    private final Typo typo;
    private final Sound sound;
    private final ScreenSize screensize;

    public Initializer(Context context) {

        typo = new Typo();
        typo.init(context);

        sound = new Sound();
        sound.init(context);

        screensize = new ScreenSize();
        screensize.init(context);

    }
}
