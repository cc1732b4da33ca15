/*
 * Colours track points by power relative to the car's maximum power and draws the default scale
 * with labels in the current power unit.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/** Erschafft die Leistungsanzeige direkt in der trackview */
public class Skala_leistung extends FarbSkalaBase {

    private String text_min = "-";

    private String text_mid = "-";

    private String text_max = "-";

    /**
     * A value of -1 means no maximum has been loaded yet. adjustMax fetches it from the car once
     * and then keeps it.
     */
    private float max_wert = -1;

    private Track mTrack;
    
    public Skala_leistung( Track track, Context context) {
        super(context);
        
        mTrack = track;
    }

    @Override
    public void drawSkala( Canvas canvas) {
        super.drawself(canvas, DDApp.units().leistung.getEinheit());

        adjustMax();

        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {        
        // Farben fuer Leistung
        return super.getColorStandard( track.data_leistung[weiter_mal_index] / max_wert);
    }

    @Override
    public void adjustMax() {
        // maximale Leistung anpassen
        if (max_wert < 0) {
            // Without a car, the maximum stays -1 and the labels keep their "-" placeholder.
            if (mTrack.car == null) return;
            max_wert = mTrack.car.getMaxLeistung();
        }
        // The labels are rebuilt on every call, even after the maximum is fixed, so they follow a
        // change of the power unit.
        text_min = "0";
        text_mid = DDApp.units().leistung.getWert( max_wert/2, 5);// etwas mehr Genauigkeit
        text_max = DDApp.units().leistung.getWert(max_wert, 10);
    }
}
