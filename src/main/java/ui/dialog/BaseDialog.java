package ui.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Root of the app's dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
}
