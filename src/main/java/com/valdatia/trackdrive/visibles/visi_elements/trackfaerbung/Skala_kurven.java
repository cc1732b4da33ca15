/*
 * Colours track points by turn direction and draws a green-white-red scale with arrow labels. The
 * direction comes from the static bearings arrays of Kurvenberechnung, not from the passed track.
 * Only the exact values -1 and +1 get a colour; every other value, and missing data, shows grey.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Kurvenberechnung;
import com.valdatia.trackdrive.track.Track;

/** erschafft die Farbskala fuer die Kurvenrichtung */
public class Skala_kurven extends FarbSkalaBase {

    private String text;

    private String text_min = "\u2192";

    private String text_mid = "\u21E7";

    private String text_max = "\u2190";

    
    private final int grau = Color.argb( 255, 128, 128 ,128);    
    
    private final LinearGradient gradient_kurve;
    
    public Skala_kurven( Context context) {
        super(context);
        text = context.getString(R.string.pref_td_farbwahl_Kurven);
        
        int[] colors = {Color.GREEN, Color.WHITE, Color.RED};
        float[] positions = {0, (float) 0.5, 1};

        gradient_kurve = new LinearGradient( SKALA_LINKS, SKALA_UNTEN, SKALA_LINKS, SKALA_OBEN, colors , positions, Shader.TileMode.CLAMP);
    }

    @Override
    public void drawSkala( Canvas canvas) {
        // Uses its own gradient: green at the bottom, white in the middle and red at the top.
        super.drawself(canvas, gradient_kurve, text);
        
        canvas.drawText(text_max, TEXT_X_FCT, TEXT_Y_MAX, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_mid, TEXT_X_FCT, TEXT_Y_MITTE, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText(text_min, TEXT_X_FCT, TEXT_Y_MIN, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor( Track track, int weiter_mal_index) {
        int color = 0;
        float wert;

        // keine daten vorhanden?
        if (Kurvenberechnung.bearings == null) color = grau;
        else { // Index ausserhalb des Bereichs abfangen
            // Once bearings is set, the value is read from bearings2. An index past its end, or
            // any other exception, returns grey at once.
            try {
                wert = Kurvenberechnung.bearings2[weiter_mal_index];
            } catch (ArrayIndexOutOfBoundsException ex) {
                color = grau;
                return color;
            } catch (Exception ex) {
                color=grau;
                return color;
            }
            // -1.0 maps to pure red and +1.0 to green (50, 255, 50), the colours at the top and
            // bottom of the scale gradient. Fractional values stay grey.
            if (wert == -1.0f) color = Color.argb( 255, 255, 0, 0 );
            else if (wert == +1.0f) color = Color.argb( 255, 50, 255, 50 );
            else color= grau;
        }
        return color;
    }

    @Override
    public void adjustMax() {
    }

}
