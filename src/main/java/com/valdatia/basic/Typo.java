/*
 * Holds the app-wide number formats, text-size constants and typefaces. Each size constant is a
 * fraction of the screen's shorter side, in pixels. init, called from Initializer, computes that
 * side once into screeny and sets up the decimal formats. The setters then apply size, colour and
 * typeface to views, using whichever typefaces setStandardTypeface last put in.
 */
package com.valdatia.basic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * schrift-groessen für alle orte
 */
public final class Typo {

    /**
     * init turns grouping off on all four formats and gives df1 to df3 a '.' decimal separator; df
     * keeps the locale symbols, since it prints no decimals.
     */
    public static final DecimalFormat df = new DecimalFormat("0");
    public static final DecimalFormat df1 = new DecimalFormat("0.0");
    public static final DecimalFormat df2 = new DecimalFormat("0.00");
    public static final DecimalFormat df3 = new DecimalFormat("0.000");
    
    /**
     * Every size is multiplied by screeny: with a shorter side of 1080 px, HEADER 0.053 gives
     * 57.24 px.
     */
    public static final float HEADER = 0.053f; // fenster titel
    
    public static final float STANDARD_BIGTEXT = 0.07f;
    public static final float STANDARD_TEXT = 0.05f;
    public static final float STANDARD_TINYTEXT = 0.04f;

    public static final float BUTTON = 0.064f;
    
    /**
     * The nested classes only group size fractions by screen area; they hold no state.
     */
    public static class Menues {
        public static final float AKKU         = 0.050f;
        public static final float UHR           = 0.050f;
        public static final float BARTITEL        = 0.0563f;
        public static final float MAXTITEL        = 0.0530f;
        public static final float BUTTON        = 0.0640f;
        public static final float ICONSTEXT     = 0.0423f;
        
        public static final float ZOOM_MINUS    = 0.12f;
        public static final float ZOOM_BUTTONS  = 0.09f;
    }
    
    public static class CoverFlow {
        public static final float CF_COVERS     = 0.5225f;
        public static final float CF_CAR        = 0.0381f;
        public static final float CF_STRECKE    = 0.0522f;
        public static final float CF_COVER_TEXT = 0.0881f;
        public static final float CF_DATUM      = 0.0522f;
        public static final float CF_ORT        = 0.0381f;
        
    }
    public static class Popup {
        public static final float PP_Titel          = 0.0429f;
        public static final float PP_Text           = 0.0522f;
        public static final float PP_Buttton_Txt    = 0.058f;
    }
    public static class Status {
        public static final float ST_Titel          = 0.0429f;
        public static final float ST_Text           = 0.0522f;
        public static final float ST_Buttton_Txt    = 0.06f;
        public static final float ST_Fenster_Txt    = 0.0429f;

    }

    
    /**
     * A nested constants class that shares its name with com.valdatia.basic.DDToast; bigToast
     * reads BIGTEXT from here.
     */
    public static class DDToast {
        public static final float BIGTEXT  = 0.07f;
        public static final float SMALLTEXT  = 0.07f;
    }
    
    
    
    /**
     * Package-private, so it is reached through Initializer. Before API 13 it falls back to
     * getWidth and getHeight; either way screeny is the smaller of the two sides.
     */
    void init(Context context){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (android.os.Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            screeny = Math.min(size.x, size.y);
        } else {
            // Pre API Level 13
            screeny = Math.min(display.getWidth(), display.getHeight());
        }

        // Punkt als Dezimaltrenner für DecimalFormat
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The symbols start from the default locale, and only the decimal separator is replaced.
        dfs.setDecimalSeparator('.');

        df.setGroupingUsed(false);
        
        df1.setDecimalFormatSymbols(dfs);
        df1.setGroupingUsed(false);

        df2.setDecimalFormatSymbols(dfs);
        df2.setGroupingUsed(false);

        df3.setDecimalFormatSymbols(dfs);
        df3.setGroupingUsed(false);
    }

    //- -----------------------------------------------------------------------
    
    /**
     * screeny wird oben im init einmal errechnet
     */
    private static int screeny;


    
    // Font für alles
    static Typeface tf_regular = Typeface.DEFAULT;
    /**
     * These defaults stay in use until setStandardTypeface is called.
     */
    static Typeface tf_bold    = Typeface.DEFAULT_BOLD;
    static Typeface tf_number  = Typeface.DEFAULT_BOLD;

    /**
     * Only views styled after this call get the new typefaces; views already styled keep the old
     * ones.
     */
    public static void setStandardTypeface(Typeface regular, Typeface bold , Typeface number ){
        tf_regular = regular;
        tf_bold    = bold;
        tf_number  = number;
    }

    public static Typeface getTypeface(){
        return tf_regular;
    }

    public static Typeface getTypefaceBold(){
        return tf_bold;
    }

    public static Typeface getTypefaceNumber(){
        return tf_number;
    }

    /**
     * Views that are not TextViews, Button included in the TextView case, are ignored silently.
     */
    public static void setTV ( View v , float id , boolean bold) {
        if ( v instanceof TextView) {
            TextView tv = (TextView) v;
            // Size is set in raw pixels, so the system font scale does not change it.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePixel(id));
            tv.setTextColor(Color.WHITE);
            if ( bold ) tv.setTypeface(tf_bold);
            else tv.setTypeface(tf_regular);
        }
    }
    
    /**
     * Setzt Größe und weiße Schriftfarbe
     */
    public static void setTextSizeAndColor (View v, float id) {
        setTV(v , id , false);
    }
    
    /**
     * Unlike setTV, it leaves the text colour unchanged and always uses the regular face.
     */
    public static void setTextSize (View v , float id) {
        if ( v instanceof TextView) {
            TextView tv = ( TextView)v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePixel(id));
            tv.setTypeface(tf_regular);
        }
    }
    
    public static void setTextSizeBold (View v , float id) {
        if ( v instanceof TextView) {
            TextView tv = ( TextView)v;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSizePixel(id));
            tv.setTypeface(tf_bold);
        }
    }
    
    /**
     * Textgröße in Pixeln, relativ zur kleineren Bildschirmseite
     */
    public static  float getTextSizePixel(float id){
        // Returns 0 until init has set screeny; for example, 0.05 * 1080 = 54 px.
        return screeny * id;
    }
    
    /**
     * Titel-Bar immer gleich
     */
    public static void setHeader(View v) {
        setTV ( v , HEADER , false);
    }

    /**
     * Sizes the text through setTextSize, which already sets the regular face; the background is
     * then replaced and the text colour comes from a colour state list.
     */
    public static void setButtonText (Button b){
        setTextSize (b , BUTTON);

        // Standard-Font
        b.setTypeface(tf_regular);

        // Hintergrund
        b.setBackground(b.getResources().getDrawable(R.drawable.button_confirm));

        b.setTextColor(b.getResources().getColorStateList(R.drawable.button_text));


    }
}
