/*
 * Sizes and styles text relative to the screen's short side and holds the shared typefaces and
 * number formats. init must run before scaling gives useful sizes: it stores the short side and
 * sets the decimal formats to a '.' separator without grouping. The apply methods act only on
 * TextViews, setting a pixel size from scale and a typeface; they differ in whether they also set
 * white text and in which typeface they use. setTypefaces swaps the typefaces for later calls
 * only.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public final class Typography {
    /**
     * These are shared instances, and init changes them in place for every user.
     */
    public static final DecimalFormat integerFormat = new DecimalFormat("0");
    public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");
    public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");
    public static final DecimalFormat threeDecimalFormat = new DecimalFormat("0.000");

    static Typeface defaultTypeface = Typeface.DEFAULT;
    static Typeface secondaryTypeface = Typeface.DEFAULT_BOLD;
    static Typeface boldTypeface = Typeface.DEFAULT_BOLD;
    /**
     * Short side of the real display in pixels. It is 0 until init runs, which makes every scaled
     * size 0.
     */
    private static int screenSize;

    /**
     * Example: a short side of 720 and 0.053 give 38.16 px.
     */
    public static float scale(float pctWidth) {
        return screenSize * pctWidth;
    }

    public static Typeface getDefaultTypeface() {
        return defaultTypeface;
    }

    public static Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }

    public static Typeface getBoldTypeface() {
        return boldTypeface;
    }

    public static void styleButton(Button button) {
        // Sets the text to 6.4% of the short side, then applies a drawable background and a color
        // state list for the text.
        Typography.applyTextSize(button, 0.064f);
        button.setTypeface(Typography.defaultTypeface);
        button.setBackground(button.getResources().getDrawable(ButtonResIds.buttonBackground));
        button.setTextColor(button.getResources().getColorStateList(ButtonResIds.buttonTextColor));
    }


    public static void applyDefaultTextStyle(View view) {
        applyTextStyle(view, 0.053f, false);
    }

    /**
     * Views and paints that already took a typeface keep it; only later calls pick up the new
     * ones.
     */
    public static void setTypefaces(Typeface defaultTypeface, Typeface secondaryTypeface, Typeface boldTypeface) {
        Typography.defaultTypeface = defaultTypeface;
        Typography.secondaryTypeface = secondaryTypeface;
        Typography.boldTypeface = boldTypeface;
    }

    /**
     * Views that are not TextViews are ignored, and bold picks secondaryTypeface.
     */
    public static void applyTextStyle(View view, float textPct, boolean bold) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        // Uses pixel units, since scale already returns pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textPct));
        textView.setTextColor(Color.WHITE);
        if (bold) {
            textView.setTypeface(secondaryTypeface);
        } else {
            textView.setTypeface(defaultTypeface);
        }
    }

    void init(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point screenSize = new Point();
        display.getRealSize(screenSize);
        // Uses the smaller dimension so sizes do not change with orientation.
        Typography.screenSize = Math.min(screenSize.x, screenSize.y);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // A fixed '.' separator makes formatted numbers such as 12.5 independent of the device
        // locale, and turning grouping off avoids separators such as 1,234.
        symbols.setDecimalSeparator('.');
        // integerFormat has no fraction part, so only grouping is turned off.
        integerFormat.setGroupingUsed(false);
        oneDecimalFormat.setDecimalFormatSymbols(symbols);
        oneDecimalFormat.setGroupingUsed(false);
        twoDecimalFormat.setDecimalFormatSymbols(symbols);
        twoDecimalFormat.setGroupingUsed(false);
        threeDecimalFormat.setDecimalFormatSymbols(symbols);
        threeDecimalFormat.setGroupingUsed(false);
    }

    public static void applyTextSize(View view, float textPct) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textPct));
        // Unlike applyTextStyle, this leaves the text color unchanged.
        textView.setTypeface(defaultTypeface);
    }

    public static void applyRegularText(View view, float textPct) {
        applyTextStyle(view, textPct, false);
    }

    public static void applyMediumText(View view, float textPct) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView textView = (TextView) view;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textPct));
        // Uses the secondary typeface, the same one that bold selects in applyTextStyle, and keeps
        // the existing color.
        textView.setTypeface(secondaryTypeface);
    }
}
