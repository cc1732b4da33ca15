package ui.dialog;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A DelayedPopup is a popup, which is shown
 * on the display for a few seconds and
 * can be dismissed.
 */

public class DelayedPopup {

    /**
     * Always false in this constructor, so every show() schedules an automatic dismissal.
     */
    private final boolean persistent;
    private final Handler handler;
    private final Runnable showRunnable, dismissRunnable;
    final PopupWindow popupWindow;

    /**
     * Create a new DelayedPopup.
     * @param parent View to which the DelayedPopup is anchored to
     * @param popupView
     *            The view to show in the popup window
     * @param width
     *            popup width can be specified in pixels
     * @param height
     *            popup height can be specified in pixels
     * @param listener an {@link PopupWindow.OnDismissListener}
     */
    public DelayedPopup(final View parent, View popupView, int width, int height, PopupWindow.OnDismissListener listener) {
        popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setOnDismissListener(listener);
        persistent = false;

        // A no-arg Handler binds to the constructing thread's Looper, so build this on a thread
        // that has one, e.g. the UI thread.
        handler = new Handler();

        showRunnable = new Runnable() {
            @Override
            public void run() {
                // Pinned to the top of the parent's window with zero offsets.
                popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
            }
        };

        dismissRunnable = new Runnable() {
            @Override
            public void run() {
                popupWindow.dismiss();
            }
        };

    }

    /**
     * Dismiss the pop up immediately. DismissListeners will be called.
     */
    public void dismissNow() {
        // Removes a pending show, so a popup dismissed within its first 100 ms never appears
        // later.
        handler.removeCallbacks(showRunnable);
        if (dismissRunnable != null) {
            handler.removeCallbacks(dismissRunnable);
        }
        popupWindow.dismiss();
    }

    /**
     * Show the popup. If the popup was not specified as ({@link DelayedPopup#persistent}),
     * the popup will be closed after 3 seconds.
     * A new delayedPopup must be created for every time {@link #show()}
     * is called.
     */
    public void show() {
        // Both delays count from this call, so the popup is visible for about 2.9 s (3000 − 100
        // ms).
        handler.postDelayed(showRunnable, 100);
        if (!persistent) {
            handler.postDelayed(dismissRunnable, 3000);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

}
