package app.ralroto.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Classes that handle individual car dialogue pages inherit from this class.
 */
public abstract class BasePage {

    Activity mActivity;
    final View mView;

    public BasePage(final Activity activity, int layoutID,
                    final LinearLayout parent) {
        mActivity = activity;

        // Erzeuge den View aus der XML Datei
        LayoutInflater layoutinflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false. The parent only supplies layout params and the view is
        // not added to it, so the caller must add getView() itself.
        mView = layoutinflater.inflate(layoutID, parent, false);
    }

    public abstract void onBack();

    /**
     * Releases the reference to the activity.
     */
    public void detach() {
        // After detach mActivity is null, so handlers that use it must not run afterwards.
        mActivity = null;
    }

    public abstract void onShow();

    public abstract void onRefresh();

    public abstract void onConfirm();

    public abstract String getTitle();

    public final View getView() {
        return mView;
    }
}
