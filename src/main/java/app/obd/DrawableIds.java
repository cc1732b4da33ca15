/*
 * Gathers drawable resource IDs as constants. Two are fixed integer literals and the rest come
 * from the generated R class, so only the latter follow resource changes automatically.
 */
package app.obd;

import com.valdatia.bmw.R;

public abstract class DrawableIds {
	
	public static final int primaryIconId = 2130837504;
	
	public static final int currencySymbols = 2130837505;
	
	public static final int button_background = R.drawable.button_background;
	public static final int button_text_color = R.drawable.button_text_color;
	public static final int correctionImage = R.drawable.correction_image;
	public static final int hudStatusOn = R.drawable.dd_hud_on;
	public static final int hudStatusOff = R.drawable.dd_hud_off;
	public static final int hudStatusBackground = R.drawable.dd_hud_background;
}
