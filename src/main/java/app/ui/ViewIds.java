/*
 * Constant names for view ids: the dialog parts and its three buttons, the popup and toast texts,
 * and the close button, state label, checkbox and seek bar, so code reads the ids through one
 * class.
 */
package app.ui;

import com.valdatia.bmw.R;

public abstract class ViewIds {
    public static final int dialogContent = R.id.dialogContent;
    public static final int dialogMessage = R.id.dialogMessage;
    public static final int dialogTitle = R.id.dialogTitle;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int popupText = R.id.popupText;
    public static final int popupToastText = R.id.popupToastText;
    public static final int positiveButton = R.id.positiveButton;
    public static final int simpleToastText = R.id.simpleToastText;
    public static final int closeButtonId = R.id.closeButton;
    public static final int stateLabelId = R.id.stateLabel;
    public static final int checkBoxId = R.id.checkBox;
    public static final int seekBarId = R.id.seekBar;
}
