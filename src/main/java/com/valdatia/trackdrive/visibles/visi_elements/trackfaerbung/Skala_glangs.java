/*
 * Colours track points by longitudinal acceleration, using separate colour ranges for braking and
 * for acceleration, and draws a four-colour scale with four labels. adjustMax sets the label texts
 * for the g or non-g unit on every frame, before they are drawn.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

public class Skala_glangs extends FarbSkalaBase {

    private String text_acc = "6";

    private String text_null = "0";

    private String text_mid = "6";

    private String text_max = "12";
    
    private final int TEXT_Y_MID_BREMS;

    private final int TEXT_Y_NULL;

    private final int TEXT_Y_ACC;

    private final LinearGradient gradient_glgs;

    public Skala_glangs( Context context) {
        super(context);

        // Integer step of one ninth of the bar height. The braking-middle label goes 3.5 steps
        // below the top and the zero label 6.5 steps below it; with a 270 px bar, that is 105 px
        // and 195 px.
        int step = (SKALA_UNTEN - SKALA_OBEN) / 9;
        TEXT_Y_MID_BREMS = (int) (SKALA_OBEN + ((double)step * 3.5));
        TEXT_Y_NULL = (int) (SKALA_OBEN + ((double) step) * 6.5);
        TEXT_Y_ACC = SKALA_UNTEN;
        
        int[] colors = {Color.rgb(51, 204, 255), Color.rgb(51, 102, 0), Color.YELLOW, Color.rgb(204, 51, 0)};
        float[] positions = {0, (float) 0.33, (float) 0.66, 1};
        
        gradient_glgs = new LinearGradient(SKALA_LINKS, SKALA_UNTEN, SKALA_LINKS, SKALA_OBEN, colors , positions, Shader.TileMode.CLAMP);
    }

    @Override
    public void drawSkala( Canvas canvas) {
        
        super.drawself(canvas, gradient_glgs, DDApp.units().g_langs.getEinheitUndZeichen());
        
        adjustMax();
        
        canvas.drawText(text_acc, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_null, TEXT_X_FCT, TEXT_Y_NULL, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MID_BREMS, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {
        int color = 0;
        // Braken bahnt sich einen Weg in die obere Farbenhaelfte
        float tempg = track.data_g_langs[weiter_mal_index];
        // Fuer Erkennung in der Datenbank steigt der Wert, in der Skala
        // sinkt er. Invertieren.

        // Bremsbereich
        if (tempg <= 0) {
            // Braking values are zero or negative, so dividing by -12 gives a share of zero or
            // more. For example, -6 gives 0.5, which the second branch turns into red 255, green
            // 255; anything below -12 is clamped to 1.
            float percent = (float) tempg / (float) (-12);

            if ( percent < 0.5f  ){
                color= Color.argb( 255, (int) (400f * percent) + 55 , (int) (300f * percent)  + 105, 0 );
            }
            else {
                if ( percent > 1 ) percent = 1;
                color= Color.argb( 255, (305 - (int) (100f * percent)) ,455 - (int) (400f * percent), 0 );
            }
        }
        // Beschleunigungsbereich
        else {
            // Acceleration is scaled to 5 and capped at 1. A value of 2.5 gives 0.5, which becomes
            // red 55, green 155, blue 75.
            float percent = (float) tempg / (float) (5);
            if ( percent > 1 ) percent = 1;

            color = Color.argb(255, 55, (int) ((float) (100) * percent) + 105, (int) ((float) (150) * percent));
        }
        return color;
    }

    @Override
    public void adjustMax() {
        // The negative labels sit above the zero mark and the positive one at the bottom, so
        // braking reads upward. The zero label stays 0 in both units.
        if (DDApp.units().g_langs.isG()) {
            text_acc = "+0,6";
            text_mid = "-0,6";
            text_max = "-1,2";
        }
        else {
            text_acc = "+6";
            text_mid = "-6";
            text_max = "-12";
        }
    }
}
