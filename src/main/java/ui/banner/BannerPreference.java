package ui.banner;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Base of the settings menu items that show a title row and act on a click.
 */
public class BannerPreference extends Preference {

	public BannerPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
