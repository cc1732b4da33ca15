/*
 * Queues popups that close themselves after a delay and shows them one at a time. Each popup from
 * newStandardPopUp is appended to warteschlange and only the head is shown; the shared dismiss
 * listener removes the head and shows the next, so the queue advances whenever a popup closes, by
 * its timer or by close(). closeALLpops clears the queue before closing the head, so the listener
 * then finds nothing left to show.
 */
package com.valdatia.basic.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valdatia.basic.R;
import com.valdatia.basic.ScreenSize;
import com.valdatia.basic.Typo;

import java.util.ArrayList;

public class MaxPopupGenerator {

    private final View rootView;
    private final Context parentContext;
    private LayoutInflater inflater;

    private CustomPopupWindow los;
    private CustomPopupWindow gps;

    final ArrayList<CustomPopupWindow> warteschlange = new ArrayList<>(10);

    /**
     * Runs on every dismissal of a queued popup; the head is taken to be the one that closed, so
     * it is removed before the new head is shown.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (warteschlange.size() > 0)
                warteschlange.remove(0);
            tryToShowNext();
        }
    };

    public MaxPopupGenerator(Context context, View rootView) {
        this.parentContext = context;
        this.rootView = rootView;
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private View createBaseView(String inhalt){
        View popupView = inflater.inflate(R.layout.max_overlay, null, false);
        TextView tv = (TextView)popupView.findViewById(R.id.max_popup_text);
        Typo.setTV(tv, 0.05f, false);
        tv.setText(inhalt);
        return popupView;
    }

    public static float convertPixelsToDp(float px,Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Divides by the density's ratio to 160 dpi: 480 px at 320 dpi gives 240 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    void tryToShowNext() {
        if (warteschlange.size() > 0)
            warteschlange.get(0).show();
    }

    public void newStandardPopUp(String m) {
        // The popup spans the full screen size and carries the shared listener that advances the
        // queue.
        CustomPopupWindow p = new CustomPopupWindow(this.rootView, createBaseView(m), ScreenSize.x(), ScreenSize.y(), dismissListener);
        tryToShow(p);
    }

    //fügt das popupwindow zur warteschlange hinzu und zeigt es ggf. an.
    private void tryToShow(CustomPopupWindow p) {
        // Only an empty queue shows the new popup at once; otherwise it waits until the dismiss
        // listener makes it the head.
        if (warteschlange.size() > 0)
            warteschlange.add(p);
        else {//zeigen
            warteschlange.add(p);
            p.show();
        }
    }

    /**
     * Closing the head fires the dismiss listener, which removes it and shows the next queued
     * popup.
     */
    public void closeAlarmPopup() {
        if (warteschlange.size() > 0)
            warteschlange.get(0).close();
    }

    public void closeALLpops() {
        if (this.gps != null && this.gps.isVisible())
            this.gps.close();

        if (this.los != null && this.los.isVisible())
            this.los.close();

        // Only the head can be showing, so it alone needs closing once the queue is emptied.
        if (warteschlange.size() > 0) {
            CustomPopupWindow head = warteschlange.get(0);
            warteschlange.clear();
            head.close();
        }
    }

    /**
     * Only the head is checked, since no other queued popup is ever shown.
     */
    public boolean isAnyAlarmShowing() {
        return (warteschlange.size() > 0) ? warteschlange.get(0).isVisible() : false;
    }
}
