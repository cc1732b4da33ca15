/*
 * Colours track points by gear number and draws a stepped scale whose bands use the same colours
 * as getColor. The constructor builds a bottom-to-top gradient from sixteen colour stops and
 * places the eight labels inside their bands. drawSkala paints that gradient and the labels, and
 * adjustMax does nothing here.
 */
package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

public class Skala_gang extends FarbSkalaBase {

    String text;

    int gangAnzahl = -1;

    private int grau = Color.rgb(64, 64, 64);

    private int rot = Color.RED;

    private int dk_orange = Color.rgb(255, 144, 0);

    private int lt_orange = Color.rgb(255, 192, 0);

    private int gelb = Color.YELLOW;

    private int lt_gruen = Color.rgb(144, 255, 0);

    private int gruen = Color.rgb(64, 176, 48);

    private int dk_gruen = Color.rgb(48, 144, 32);

    private int gk_blau = Color.rgb(48, 112, 144);

    private LinearGradient gradient_gang;

    private int TEXT_Y_1;

    private int TEXT_Y_2;

    private int TEXT_Y_3;

    private int TEXT_Y_4;

    private int TEXT_Y_5;

    private int TEXT_Y_6;

    private int TEXT_Y_7;

    private int TEXT_Y_8;

    public Skala_gang( Context context) {
        super(context);

        text = context.getString(R.string.unit_Gang_Bezeichnung);

        // FARBEN SETZEN DIE FUER DIE ANZEIGE DER GAENGE NOETIG SIND
        int[] colors = { rot, rot, dk_orange, dk_orange, lt_orange,
                lt_orange, gelb, gelb, lt_gruen, lt_gruen,
                gruen, gruen, dk_gruen, dk_gruen, gk_blau,
                gk_blau };
        
        // 8 Gaenge, je 3 Teile Farbe und 1 Teil Uebergang
        float step = (float) 1 / 31;
            
        // Stops come in pairs per gear. Gear n keeps its colour from 4(n-1)/31 to (4(n-1)+3)/31
        // and then blends over one step into the next gear. For example, gear 2 is solid from 4/31
        // to 7/31, and the last stop, 31/31, is the top of the bar.
        float[] positions_gang = new float[] {  step  * 0, step * 3, 
                step * 4, step * 7, step * 8,
                step * 11,
                step * 12, step * 15, step * 16,
                step * 19, step * 20, step * 23,
                step * 24, step *27, step * 28, step * 31 };

        // Farben fuer die gradienten setzen
        gradient_gang = new LinearGradient(SKALA_LINKS, SKALA_UNTEN, SKALA_LINKS, SKALA_OBEN, colors , positions_gang, Shader.TileMode.CLAMP);
        
        float farbenstep = ( SKALA_UNTEN - SKALA_OBEN );

        // Pixels per 1/31 step of the bar height, the same unit as the gradient stops.
        float faktor = farbenstep / 31;

        // The label for gear n sits 4n-3 steps above the bottom, one step inside its solid band.
        // With a 310 px bar, faktor is 10, so gear 1 is 10 px and gear 8 is 290 px above
        // SKALA_UNTEN.
        TEXT_Y_1 = (int) ( SKALA_UNTEN - (faktor * 1));
        TEXT_Y_2 = (int) ( SKALA_UNTEN - (faktor * 5));
        TEXT_Y_3 = (int) ( SKALA_UNTEN - (faktor * 9));
        TEXT_Y_4 = (int) ( SKALA_UNTEN - (faktor * 13));
        TEXT_Y_5 = (int) ( SKALA_UNTEN - (faktor * 17));
        TEXT_Y_6 = (int) ( SKALA_UNTEN - (faktor * 21));
        TEXT_Y_7 = (int) ( SKALA_UNTEN - (faktor * 25));
        TEXT_Y_8 = (int) ( SKALA_UNTEN - (faktor * 29));
    }

    @Override
    public void drawSkala( Canvas canvas) {
        adjustMax();

        // Passes the gear gradient instead of the shared default, so drawself switches the shader
        // on the shared paint before it fills the bar.
        super.drawself(canvas, gradient_gang, text);

        canvas.drawText("1", TEXT_X_FCT, TEXT_Y_1, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("2", TEXT_X_FCT, TEXT_Y_2, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("3", TEXT_X_FCT, TEXT_Y_3, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("4", TEXT_X_FCT, TEXT_Y_4, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("5", TEXT_X_FCT, TEXT_Y_5, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("6", TEXT_X_FCT, TEXT_Y_6, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("7", TEXT_X_FCT, TEXT_Y_7, Res.SKALA_TEXT_SMALL_WHITE);
        canvas.drawText("8", TEXT_X_FCT, TEXT_Y_8, Res.SKALA_TEXT_SMALL_WHITE);
    }

    @Override
    public int getColor(Track track, int weiter_mal_index) {
        int color = 0;
        
        // The byte is read unsigned. Gears 1 to 8 get their band colour, while 0 and any value
        // above 8 fall back to grey, which has no band on the scale.
        switch ((int) (track.data_gang[weiter_mal_index] & 0xFF)) {
        case 0:
            color = grau;
            break;
        case 1:
            color = rot;
            break;
        case 2:
            color = dk_orange;
            break;
        case 3:
            color = lt_orange;
            break;
        case 4:
            color = gelb;
            break;
        case 5:
            color = lt_gruen;
            break;
        case 6:
            color = gruen;
            break;
        case 7:
            color = dk_gruen;
            break;
        case 8:
            color = gk_blau;
            break;
        default:
            color = grau;
            break;
        }
        return color;
    }

    /**
     * Nothing to adapt, because the eight gears are fixed.
     */
    @Override
    public void adjustMax() {
    }
}
