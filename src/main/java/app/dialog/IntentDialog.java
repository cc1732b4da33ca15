/*
 * Builds, shows and styles a dialog as soon as it is constructed, with a title, an inflated
 * content layout and an OK button. The message view is looked up after show(), so setMessage and
 * setMessageRes only change text on an already visible dialog. OK runs the caller's dismissAction
 * before closing. dismissAndStart closes the dialog without running that action and launches the
 * held intent from the held activity.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.ui.Typography;

import ui.dialog.CustomDialog;

import app.link.ChartStrings;
import app.link.Layouts;
import app.link.ViewIds;

public class IntentDialog {

    final Runnable dismissAction;

    final Intent intent;

    Activity activity;

    CustomDialog dialog;

    TextView messageView;

    public IntentDialog(Intent intent, Runnable dismissAction, Activity activity) {
        this.intent = intent;
        this.dismissAction = dismissAction;
        this.activity = activity;


        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(Layouts.intentDialog,null);

        dialog = new CustomDialog.Builder(activity)
                .setTitleRes(ChartStrings.intentDialogTitle)
                .setContentView(view)
                .setPositiveButtonRes(ChartStrings.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The caller's action runs before the dialog goes away, so it still sees
                        // the dialog as open.
                        dismissAction.run();
                        dialogInterface.dismiss();
                    }
                })
                .create();

        // Back and outside touches cannot close the dialog; only the OK button or dismissAndStart
        // can.
        dialog.setCancelable(false);
        dialog.show();

        // Looked up on the shown dialog, after setContentView placed the inflated layout in it.
        messageView = (TextView) dialog.findViewById(ViewIds.message);

        Typography.applyTextStyle(messageView, 0.05f, false);
    }

    /**
     * Dismisses the dialog and starts the activity for the intent.
     */
    public void dismissAndStart() {
        // dismissAction is not run on this path; only the OK button triggers it.
        dialog.dismiss();
        activity.startActivity(intent);
    }

    /**
     * Sets the dialog text message from Resources.
     */
    public void setMessageRes(int resId) {
        setMessage(activity.getString(resId));
    }

    /**
     * Sets the dialog text message.
     */
    public void setMessage(String message) {
        messageView.setText(message);
        messageView.invalidate();
    }
}
