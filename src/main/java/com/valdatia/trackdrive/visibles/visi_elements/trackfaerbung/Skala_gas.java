/*
 * Colours track points by throttle position and draws the default scale with fixed labels 0, 50
 * and 100 under the throttle unit text. getColor reads each throttle byte unsigned and divides it
 * by 100. A value of 30 becomes 0.3, which getColorStandard turns into red 175, green 195; values
 * above 100 are clamped to 1.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/** erschafft die Farbskala fuer die Gaspedalstellung */
public class Skala_gas extends FarbSkalaBase {
    
    private String text = DDApp.units().throttle.getEinheit();
    
    private float max_wert = 100;
    
    private String text_min = "0";

    private String text_mid = "50";

    private String text_max = "100";
    
    public Skala_gas( Context context) {
        super(context);
        
    }

    @Override
    public void drawSkala( Canvas canvas) {
        super.drawself(canvas, text);
        
        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {
        // Farben für Gaspedalstellung ;)
        return super.getColorStandard(((float)(track.data_throttle[weiter_mal_index] & 0xFF)) / max_wert);
    }

    /**
     * Nothing to adapt, because the range is fixed at 100.
     */
    @Override
    public void adjustMax() {
    }

}
