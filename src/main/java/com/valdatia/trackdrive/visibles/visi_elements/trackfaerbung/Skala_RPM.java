/*
 * Colours track points by engine speed and draws the default scale with the speed unit text and
 * three labels. adjustMax picks a ceiling of 8000 when the car reports isBenzin() and 6000
 * otherwise. getColor divides each sample by that ceiling and passes the share to
 * getColorStandard. drawSkala runs adjustMax on every frame, so the labels stay "-" until the
 * track has a car.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/** erschafft die Farbskala fuer die Drehzahl */
public class Skala_RPM extends FarbSkalaBase {

    private Track mTrack;

    private String text;
    
    private String text_min = "-";

    private String text_mid = "-";

    private String text_max = "-";

    /**
     * Ceiling used as the divisor in getColor; the labels are rebuilt only when it changes. For
     * example, 4000 rpm on an 8000 ceiling gives 0.5, which getColorStandard turns into red 255,
     * green 255.
     */
    private float max_wert = 0;
    
    public Skala_RPM( Track track, Context context) {
        super(context);
        
        text = context.getString(R.string.unit_Drehzahl_Einheit);
        mTrack = track;
    }

    @Override
    public void drawSkala( Canvas canvas) {
        super.drawself(canvas, text);
        
        adjustMax();
        
        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {
        // Farben-Berechnung fuer DIE DREHZAHL
        return super.getColorStandard(((float) (track.data_rpm[weiter_mal_index] & 0xFFFF))/ max_wert);
    }

    @Override
    public void adjustMax() {

        // maximale Drehzahl je nach Motorart anpassen
        if (mTrack.car != null) {
            int wert =0;
    
            if (mTrack.car.isBenzin())
                wert = 8000;
            else
                wert = 6000;
    
            if (wert != max_wert ) {
                max_wert = wert;
                text_min = "0";
                text_mid = Integer.toString( wert / 2);
                text_max = Integer.toString( wert );
            }
        }
    }

}
