/*
 * Colours track points by the magnitude of lateral acceleration and draws the default scale,
 * labelled in g or in the other unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/** erschafft Farbskala fuer den Betrag der Querbeschleunigung */
public class Skala_gquer extends FarbSkalaBase {

    private float max_wert = 12;

    private String text_min;

    private String text_mid;

    private String text_max;

    public Skala_gquer( Context context) {
        super(context);
    }

    @Override
    public void drawSkala( Canvas canvas) {

        super.drawself(canvas, DDApp.units().g_quer.getEinheitUndZeichen());

        // The labels are null until adjustMax first runs, so it has to come before the drawText
        // calls.
        adjustMax();

        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {
        // The sign is dropped, so left and right turns get the same colour. For example, -9 on the
        // fixed 12 ceiling gives 0.75, which becomes red 230, green 155.
        return super.getColorStandard(Math.abs(track.data_g_quer[weiter_mal_index] / max_wert));
    }

    @Override
    public void adjustMax() {
        text_min ="0";

        if (DDApp.units().g_quer.isG()) {
            text_mid = "0,6";
            text_max = "1,2";
        }
        else {
            text_mid = "6";
            text_max = "12";
        }

    }

}
