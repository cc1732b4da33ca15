package ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The app's progress dialog.
 */
public class ProgressDialogCompat extends ProgressDialog {

    public ProgressDialogCompat(Context context) {
        super(context);
    }
}
