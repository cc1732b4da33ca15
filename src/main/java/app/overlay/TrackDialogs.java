/*
 * Builds and shows the three exit dialogs (confirm, info and retry) using button listeners created
 * once in the constructor. While the last created dialog is still showing, each show method
 * returns early, so dialogs never stack. The listeners act on the MessageDisplay passed in, either
 * closing it or asking it to stop the recording, and then dismiss the dialog.
 */
package app.overlay;

import android.content.Context;
import android.content.DialogInterface;

import ui.dialog.CustomDialog;
import listener.MessageDisplay;

public class TrackDialogs {

    /**
     * The last dialog created, kept so that a second one cannot open over it.
     */
    private CustomDialog dialog = null;
    private final DialogInterface.OnClickListener okListener;
    private final DialogInterface.OnClickListener dismissListener;
    private final DialogInterface.OnClickListener retryListener;

    protected TrackDialogs(final MessageDisplay callback) {
        okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes the display first, then dismisses the dialog.
                callback.close();
                dialog.dismiss();
            }
        };
        retryListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Stops the recording with a null argument before dismissing.
                callback.onRecordingStopped(null);
                dialog.dismiss();
            }
        };
        dismissListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

    public void showConfirmDialog(Context ctx) {
        if (dialog != null && dialog.isShowing()) return;
        final CustomDialog.Builder b = new CustomDialog.Builder(ctx);
        // Positive closes the display through okListener; negative only dismisses.
        b.setTitle(ctx.getString(ViewIds.confirmTitle)).setMessage(ctx.getString(ViewIds.confirmMessage)).setPositiveButton(ctx.getString(ViewIds.positiveButton), okListener).setNegativeButton(ctx.getString(ViewIds.negativeButton), dismissListener);
        this.dialog = b.create();
        dialog.show();
    }

    public void showInfoDialog(Context ctx) {
        if (dialog != null && dialog.isShowing()) return;
        final CustomDialog.Builder b = new CustomDialog.Builder(ctx);
        b.setTitle(ctx.getString(ViewIds.infoTitle)).setMessage(ctx.getString(ViewIds.infoMessage)).setPositiveButton(ctx.getString(ViewIds.positiveButton), okListener).setNegativeButton(ctx.getString(ViewIds.negativeButton), dismissListener);
        this.dialog = b.create();
        dialog.show();

    }

    public void showRetryDialog(Context ctx) {
        if (dialog != null && dialog.isShowing()) return;
        final CustomDialog.Builder b = new CustomDialog.Builder(ctx);
        // Three buttons: positive stops the recording through retryListener, negative closes
        // through okListener, and neutral only dismisses.
        b.setTitle(ctx.getString(ViewIds.retryTitle)).setMessage(ctx.getString(ViewIds.retryMessage)).setPositiveButton(ctx.getString(ViewIds.retryPositiveButton), retryListener).setNegativeButton(ctx.getString(ViewIds.retryNegativeButton), okListener).setNeutralButton(ctx.getString(ViewIds.retryNeutralButton), dismissListener);
        this.dialog = b.create();
        dialog.show();
    }


}
