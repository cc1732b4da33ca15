package compat;

import android.content.Context;

/**
 * Colour lookups that work on every API level.
 */
public final class ColorUtils {
	private ColorUtils() {
	}

	public static int getColor(Context context, int colorId) {
		return context.getResources().getColor(colorId, context.getTheme());
	}
}
