package ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.LayoutIds;
import app.ui.Typography;
import app.ui.ViewIds;

import java.util.ArrayList;

/**
 * Queue for managing all popups.
 * The queue uses the onDismiss
 * listener of the PopupWindow to trigger the next
 * popup to show.
 */

public class PopupQueue {

    /**
     * Index 0 is the popup that is showing or about to show; later entries wait their turn.
     */
    final ArrayList queue = new ArrayList(10);
    private final Context context;
    private LayoutInflater inflater;
    private final View anchorView;

    private DelayedPopup currentPopup;

    private DelayedPopup lastPopup;

    public PopupQueue(Context c, View anchorView) {
        this.context = c;
        this.anchorView = anchorView;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Each dismissal drops the head and shows the next entry, so popups appear strictly one at a
     * time.
     */
    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        public void onDismiss() {
            if (queue.size() > 0) {
                queue.remove(0);
            }
            showNext();
        }
    };

    /**
     * Inflater for the popup view layout
     *
     * @return the inflated view
     */
    private View createPopupView(String text) {
        View v = inflater.inflate(LayoutIds.popupLayout, null, false);
        final TextView tv = v.findViewById(ViewIds.popupText);
        Typography.applyTextStyle(tv, 0.05f, false);
        tv.setText(text);
        return v;
    }

    /**
     * Only a popup added to an empty queue is shown at once. Others start when the one before them
     * is dismissed.
     */
    private void enqueue(DelayedPopup p) {
        if (queue.size() > 0) {
            queue.add(p);
        } else {
            queue.add(p);
            p.show();
        }
    }

    void showNext() {
        if (queue.size() > 0) {
            // just show the first item
            DelayedPopup p = (DelayedPopup) queue.get(0);
            p.show();
        }
    }

    /**
     * Dismiss all pop ups immediately. DismissListeners will be called.
     */
    public void dismissAll() {
        //dismiss currentPopup
        if (currentPopup != null && currentPopup.isShowing()) {
            currentPopup.dismissNow();
        }
        //dismiss lastPopup
        if (lastPopup != null && lastPopup.isShowing()) {
            lastPopup.dismissNow();
        }
        //drain queue
        if (queue.size() > 0) {
            DelayedPopup head = (DelayedPopup) queue.get(0);
            // Only the head can be showing, so it alone is dismissed once the queue is emptied.
            queue.clear();
            head.dismissNow();
        }
    }

    /**
     * Show the provided text in a pop up.
     * After 3 seconds the pop up will be dismissed
     * automatically.
     */
    public void show(String text) {
        // The popup is sized to the full display: long side as width, short side as height.
        enqueue(new DelayedPopup(anchorView, createPopupView(text), DisplayInfo.getLongSide(), DisplayInfo.getShortSide(), dismissListener));
    }

}
