/*
 * Colours track points by speed relative to the track's maximum speed and draws the default scale
 * with labels in the current speed unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/** Erschafft die Geschwindigkeitanzeige direkt in der trackview */
public class Skala_speed extends FarbSkalaBase {

    private Track mTrack;

    private String text_min;

    private String text_mid;

    private String text_max;

    private float max_wert = 0;

    public Skala_speed( Track track, Context context) {
        super(context);

        mTrack=track;
    }

    @Override
    public void drawSkala( Canvas canvas) {
        super.drawself(canvas, DDApp.units().speed.getEinheit());
        // Runs after drawself but before the labels are drawn; the labels stay null until
        // adjustMax first sets them.
        adjustMax();

        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor( Track track, int weiter_mal_index) {
        // Farben für Geschwindigkeit
        return super.getColorStandard( track.data_speed[weiter_mal_index] / max_wert);
    }

    /**
     * Rereads oa_speed_max and rebuilds all labels on every call, so the scale follows the current
     * maximum. With a maximum of 200, a speed of 50 gives 0.25, which becomes red 155, green 180.
     */
    @Override
    public void adjustMax() {
        // maximale Geschwindigkeitsanzeige fuer die oa anpassen
        max_wert = mTrack.maxMan.oa_speed_max;
        text_max = DDApp.units().speed.getWert(max_wert, 10);
        text_mid = DDApp.units().speed.getWert(max_wert/2, 5);
        text_min = "0";
    }
}
