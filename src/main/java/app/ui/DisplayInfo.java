/*
 * Keeps the display's long side, short side and density in static fields, filled either from the
 * real display metrics or by setScreenSize. Because the sides are sorted by size, readings do not
 * depend on orientation.
 */
package app.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class DisplayInfo {

    /**
     * Defaults of 1 keep getAspectRatio dividing by a non-zero value before any update.
     */
    private static float density = 1;
    private static int longSide = 1;
    private static int shortSide = 1;

    public static float getAspectRatio() {
        return (float) longSide / shortSide;
    }

    public static float getDensity() {
        return density;
    }

    public static boolean isSmallScreen() {
        // Example: 1280 by 800 gives 1.6, which is not small; 1024 by 768 gives about 1.33, which
        // is small.
        return getAspectRatio() < 1.5;
    }

    /**
     * Leaves density unchanged.
     */
    public static void setScreenSize(int width, int height) {
        longSide = Math.max(width, height);
        shortSide = Math.min(width, height);
    }

    public void updateFromDisplay(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.
                getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // getRealMetrics reports the full display including system bars, not only the app window.
        display.getRealMetrics(metrics);
        longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        density = metrics.density;
    }

    public static int getLongSide() {
        return longSide;
    }

    public static int getShortSide() {
        return shortSide;
    }
}
