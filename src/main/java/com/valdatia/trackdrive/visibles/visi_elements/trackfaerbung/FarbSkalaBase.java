package com.valdatia.trackdrive.visibles.visi_elements.trackfaerbung;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.Res;
import com.valdatia.trackdrive.track.Track;

/**
 * Regelt in StreckenView die Darstellung der Skala und die Farbgebung in
 * Abhaengigkeit des Index.
 */
public abstract class FarbSkalaBase {

    /** Zeichnet in der Trackview die Farbskala */
    public abstract void drawSkala(Canvas canvas);

    /** Bestimmt die Farbe in Abhaengigkeit des Index und des Tracks */
    public abstract int getColor(Track track, int index);

    /** Setzt das Maximum an neue Gegebenheiten an */
    public abstract void adjustMax();

    /**
     * Shared by every scale and created by the first constructor. Each draw sets its shader again,
     * so it holds only the gradient from the most recent draw.
     */
    private static Paint scalePaint = null;

    // Felder zur Positionierung
    protected final float HOEHE = 0.625f;
    protected final float BREITE = 0.11f;

    /**
     * Button bounds in pixels are fractions of the screen size. With screenMaxY 800 and screenMaxX
     * 1280 this gives OBEN 156, UNTEN 656, LINKS 1132 and RECHTS 1273.
     */
    protected final int OBEN;
    protected final int UNTEN;
    protected final int LINKS;
    protected final int RECHTS;
    
    protected final int TEXT_X;
    protected final int TEXT_X_FCT;

    private final Drawable button;

    protected final int SKALA_LINKS;
    protected final int SKALA_RECHTS;
    protected final int SKALA_UNTEN;
    protected final int SKALA_OBEN;

    protected final int KOPF_TEXT_Y;

    // y-Position der Textmarkierung an der Skala
    protected final int TEXT_Y_MAX;

    protected final int TEXT_Y_MIN;

    protected final int TEXT_Y_MITTE;
    private static LinearGradient gradient_normal;

    public FarbSkalaBase(Context context) {
        // Position des Buttons relativ zur Bildschirmgroesse
        OBEN = (int) (Res.screenMaxY * 0.195f);
        UNTEN = (int) (Res.screenMaxY * 0.82f);

        LINKS = (int) ( Res.screenMaxX * 0.885f);
        RECHTS = (int) ( Res.screenMaxX * 0.995f);

        TEXT_X = (RECHTS + LINKS)/2;
        TEXT_X_FCT = (int) ( LINKS + Res.screenMaxX  * 0.035);

        button = context.getResources().getDrawable(R.drawable.button_zoom);
        button.setBounds(LINKS, OBEN, RECHTS, UNTEN);


        // Position der Farbskala innerhalb des Buttons
        SKALA_LINKS = (int) ( LINKS + Res.screenMaxX  * 0.015);
        SKALA_RECHTS = (int) ( LINKS + Res.screenMaxX  * 0.03);
        SKALA_UNTEN = (int) (UNTEN - Res.screenMaxX * 0.01);
        SKALA_OBEN = (int) (OBEN + Res.screenMaxX  * 0.0625);

        KOPF_TEXT_Y = (int) ( OBEN+ Res.screenMaxY * 0.066);// FIXME hardgecodete verschiebung ist ungut

        // ascent() is negative, so this moves the baseline down until the glyph tops meet the
        // scale top. The descent below moves the lowest label up so it ends at the scale bottom.
        TEXT_Y_MAX = (int) (SKALA_OBEN - Res.SKALA_TEXT_SMALL_WHITE.ascent());
        TEXT_Y_MIN = (int) (SKALA_UNTEN - Res.SKALA_TEXT_SMALL_WHITE.descent());

        TEXT_Y_MITTE = (TEXT_Y_MAX + TEXT_Y_MIN)/2;
        
        // Erster Aufruf
        if (scalePaint == null)
            scalePaint = new Paint();

        // Farben fuer die gradienten setzen
        if (gradient_normal == null) {
            // Built once, using the coordinates of the first instance, and then shared. It runs
            // top to bottom with yellow at the middle.
            gradient_normal = new LinearGradient( SKALA_LINKS, SKALA_OBEN, SKALA_LINKS, SKALA_UNTEN,
                    new int[] {-3394816 , Color.YELLOW, -13408768},
                    new float[] { 0, (float) 0.5, 1 }, Shader.TileMode.CLAMP);
        }
        scalePaint.setShader(gradient_normal);
    }

    /** Prueft ob in AreaY geklickt wurde */
    public boolean isClicked( int x, int y){
        // The bounds are strict, so a touch exactly on the button edge does not count.
        return (y > OBEN && y < UNTEN && x > LINKS && x < RECHTS);
    }
    /** Zeichnet den Hintergrund zur Skala, die Skala, die Beschrieftung, sowie den Button */
    protected void drawself(Canvas canvas, LinearGradient lingrad, String buttontext){
        drawButton(canvas,buttontext);
        // Each subclass passes its own gradient, so the shared paint must be reset on every draw.
        scalePaint.setShader( lingrad );
        canvas.drawRect( SKALA_LINKS, SKALA_OBEN, SKALA_RECHTS, SKALA_UNTEN, scalePaint);
    }

    /** drawself(canvas, gradient_normal, buttontext) */
    protected void drawself(Canvas canvas, String buttontext){
        drawself(canvas, gradient_normal, buttontext);
    }
    
    protected void drawButton(Canvas canvas, String buttontext){
        button.draw(canvas);
        canvas.drawText(buttontext, TEXT_X, KOPF_TEXT_Y, Res.BUTTON_TEXT_FARBSKALA);
    }

    /** Gibt farbe anhand der normalen Skala [zusaetzliche Farbwechsel sind nicht enthalten]*/
    protected int getColorStandard(float percent){
        // Maps 0..1 to a colour and clamps inputs below 0 or above 1. Up to 0.5, red goes 55→255
        // and green 105→255; after that, red goes 255→205 and green 255→55. For example, 0 →
        // (55,105,0), 0.25 → (155,180,0), 0.5 → (255,255,0) and 1 → (205,55,0).
        int color = 0;
        
        if ( percent < 0.5  ){
            
            // Fehlerkorrektur
            if (  percent < 0 )   percent = 0;
            
            color= Color.argb( 255, (int) (400f * percent) + 55 , (int) (300f * percent)  + 105, 0 );
        }
        else {
            
            // Fehlerkorrektur
            if (  percent > 1 )   percent = 1;
            
            color= Color.argb( 255, (305 - (int) (100f * percent)) ,455 - (int) (400f * percent), 0 );
        }
        return color;
    }
}
