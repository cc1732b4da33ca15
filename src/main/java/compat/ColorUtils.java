package compat;

import android.content.Context;
import android.os.Build;

/**
 * Colour lookups that work on every API level.
 */
public final class ColorUtils {
	private ColorUtils() {
	}

	public static int getColor(Context context, int colorId) {
		if (Build.VERSION.SDK_INT < 23) {
			return context.getResources().getColor(colorId);
		}
		return context.getResources().getColor(colorId, context.getTheme());
	}
}
