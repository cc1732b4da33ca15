/*
 * Shows custom toasts, acting only when called on the main thread; calls from any other thread are
 * dropped without a message. The big variant inflates a layout that fills the screen and always
 * stays for the long duration. The small variants go through makeToast, which takes a flag for
 * long or short duration. Text sizes come from Typo, so Typo.init must have run first, or the size
 * is 0 px.
 */
package com.valdatia.basic;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * """toastet"""
 * 
 * grosser toast legt sich über alles
 * kleiner für einzeilige Texte
 * kleiner mit langer Anzeigedauer für mehrzeilige Dinges (zb Warnungen)
 *          
 */

public class DDToast {

	/**
	 * 
	 * Toast für Max-Angaben
	 * Anzeigedauer fest (LONG)
	 */
        
    public static void bigToast ( Context context , int text_r_id ) {
        // Resolves the resource to a string and hands it to the String overload, which checks the
        // thread again.
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            bigToast(context, context.getString(text_r_id));
        }
    }

    public static void bigToast(Context context , String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, because the toast owns the view.
            View ly = inflater.inflate(R.layout.max_overlay, null, false);
            TextView tv = (TextView) ly.findViewById(R.id.max_popup_text);
            // With Typo.DDToast.BIGTEXT = 0.07 and a shorter screen side of 1080 px, the text is
            // 75.6 px, white and regular.
            Typo.setTV(tv, Typo.DDToast.BIGTEXT, false);
            tv.setText(text);

            Toast toast = new Toast(context);
            // Filling both directions stretches the toast over the whole screen, not just a
            // bubble.
            toast.setGravity(Gravity.FILL_HORIZONTAL
                    | Gravity.FILL_VERTICAL, 0, 0);
            toast.setView(ly);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        }
    }
        
        
	/**
	 * 
	 * toastet einen string
	 */
	public static void smallT ( Context c , String t ){
		if (Looper.myLooper() == Looper.getMainLooper()){
                    DDToast.makeToast(c, t, false);
		}
	}
    
    public static void smallT ( Context c , int res_id ){
        if (Looper.myLooper() == Looper.getMainLooper()){
            String t = c.getString(res_id);
            // Only a non-null string produces a toast.
            if ( t != null) DDToast.makeToast(c,t,false);
        }
    }        
	
	public static void smallTLong ( Context c , String t ){
		if (Looper.myLooper() == Looper.getMainLooper()){
                    DDToast.makeToast(c, t, true);
		}
	}    
	
    /**
     * Has no thread check of its own; each public caller makes that check first.
     */
    private static void makeToast ( Context c , String text , boolean timelong ){
    	LayoutInflater inflater = (LayoutInflater)
    		c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	Toast toast = new Toast(c);
    	View v = inflater.inflate(R.layout.custom_toast, null);
    	TextView  t = (TextView) v.findViewById(R.id.toast_text);
    	t.setText(text);
    	
    	// With STANDARD_TEXT = 0.05 and a shorter side of 1080 px, this gives 54 px.
    	Typo.setTextSize(t, Typo.STANDARD_TEXT);
    	toast.setView(v);
    	if (timelong) toast.setDuration(Toast.LENGTH_LONG);
    	else toast.setDuration(Toast.LENGTH_SHORT);
    	toast.show();
    }
    
}
