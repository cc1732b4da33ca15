/*
 * Shows app-styled toasts from a string or a string resource. Every public method first checks for
 * the main thread and silently drops the request otherwise, so callers on other threads get
 * neither a toast nor an error. Plain messages go through showShortOrLongToast with a simple
 * layout and the chosen duration. showStyledToast uses a popup layout spread over the screen and
 * always shows for the long duration.
 */
package app.ui;

import android.content.Context;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class Toasts {

    public static void showToastResource(Context context, int id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        // Resource messages here use the styled popup, not the plain short toast.
        String text = context.getString(id);
        showStyledToast(context, text);
    }

    public static void showShortToast(Context context, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        showShortOrLongToast(context, message, false);
    }

    private static void showShortOrLongToast(Context context, String message, boolean longDuration) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Toast toast = new Toast(context);
        // Inflated without a parent, because the toast attaches the view itself.
        View layout = inflater.inflate(Layouts.simpleToast, null);
        TextView toastText = (TextView) layout.findViewById(ViewIds.simpleToastText);
        toastText.setText(message);
        // Text height is 5% of the screen's short side with the default typeface, and the color
        // stays as the layout sets it.
        Typography.applyTextSize(toastText, 0.05f);
        toast.setView(layout);
        if (longDuration) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showStyledToast(Context context, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(Layouts.popupToast, null, false);
        TextView textView = (TextView) layout.findViewById(ViewIds.popupToastText);
        // Sets the text to 7% of the short side, in white, with the default typeface.
        Typography.applyTextStyle(textView, 0.07f, false);
        textView.setText(message);
        Toast toast = new Toast(context);
        // The fill flags stretch the toast across both axes with zero offsets, and the center
        // flags place its content in the middle.
        toast.setGravity(
                Gravity.FILL_HORIZONTAL
                        | Gravity.FILL_VERTICAL
                        | Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL,
                0, 0);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showShortResource(Context context, int id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        String message = context.getString(id);
        // A null string ends the call without a toast.
        if (message == null) {
            return;
        }
        showShortOrLongToast(context, message, false);
    }

    public static void showLongToast(Context context, String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        showShortOrLongToast(context, message, true);
    }
}
