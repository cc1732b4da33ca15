/*
 * A dialog with a dimmed backdrop and a click sound on back, plus a builder that inflates a fixed
 * layout, sizes the window from the screen's sides and wires up to three buttons. Callers set
 * text, content and buttons on Builder, then call create() for each dialog and show() on the
 * result. create() fills either the message view or the content holder, and the message wins when
 * both are set. It then computes the window width and height and attaches click handlers. Those
 * handlers read the builder's listener and dismiss fields when clicked, so changing them on the
 * builder later still affects a dialog already created.
 */
package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.LayoutIds;
import app.ui.SoundPlayer;
import app.ui.Styles;
import app.ui.Typography;
import app.ui.UiStrings;
import app.ui.ViewIds;

public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onBackPressed() {
        // The click sound plays before the default back handling, which cancels the dialog if it
        // is cancelable.
        SoundPlayer.playClick();
        super.onBackPressed();
    }

    @Override
    public void show() {
        // getAttributes() returns the window's own parameter object, so the width and height that
        // create() wrote into it are applied here together with the 0.8 dim amount, just before
        // the dialog is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        super.show();
    }

    /**
     * Builder Class to build Custom Dialog
     */
    public static class Builder {

        private Context context;

        /**
         * Whether each button closes the dialog after its listener runs; all default to true, and
         * the builder offers a setter only for the positive one, setPositiveButtonResDismiss.
         */
        boolean positiveDismiss = true, negativeDismiss = true, neutralDismiss = true;

        /**
         * Optional; a button with a null listener still plays its sound and, depending on its
         * dismiss flag, closes the dialog.
         */
        DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;

        private String title = null;
        private String message = null;
        private boolean centerMessage = true;
        private String positiveText, negativeText, neutralText;
        private View contentView = null;
        /**
         * Fraction of the screen's long side used as the dialog width.
         */
        private float widthRatio = 0.8f;
        /**
         * Layout weight given only to the negative button; the positive and neutral buttons keep
         * the params from the inflated layout.
         */
        private int buttonWeight = 1;

        public Builder(Context context) {
            this.context = context;
        }

        public CustomDialog create() {

            final LayoutInflater inflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final CustomDialog dialog = new CustomDialog(context, Styles.dialogTheme);

            // Must come before setContentView, since Android rejects window features requested
            // after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Inflated with no parent, so the root's XML layout params are dropped and the window
            // size set below governs instead.
            final View layout = inflater.inflate(LayoutIds.dialogLayout, null);

            dialog.setContentView(layout);

            // Example: if getLongSide() returns 1920 and getShortSide() returns 1080, the width is
            // 1920*0.8 = 1536 px and maxHeight is 1080*0.6 = 648 px.
            final int width = (int) (DisplayInfo.getLongSide() * widthRatio);
            dialog.getWindow().getAttributes().width = width;
            final int maxHeight = (int) (DisplayInfo.getShortSide() * 0.6);

            final TextView tvTitle = layout.findViewById(ViewIds.dialogTitle);
            
            // Shared by the title and all three buttons; for a short side of 1080 it is 135 px,
            // and the title is fixed one pixel shorter, at 134 px.
            int buttonHeight = (int) (DisplayInfo.getShortSide() * 0.125);
            
            tvTitle.setText(title);
            tvTitle.setMinHeight(buttonHeight);

            tvTitle.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight - 1));
            Typography.applyMediumText(tvTitle, 0.064f);

            if (message != null) {
                final TextView tvMessage = layout.findViewById(ViewIds.dialogMessage);
                tvMessage.setText(message);
                // One percent of the short side; with 1080 this is 10, giving the message 50 px of
                // padding left and right and 40 px top and bottom.
                int pad = (int) (DisplayInfo.getShortSide() * 0.01);
                tvMessage.setPadding(pad*5, pad*4, pad*5, pad*4);
                Typography.applyTextStyle(tvMessage, 0.05f, false);
                //disable centering if flag set
                if (!centerMessage) tvMessage.setGravity(Gravity.LEFT);
                //// Determine size
                tvMessage.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
                // The AT_MOST spec caps the measured text at maxHeight, and a larger slice of the
                // short side is added when neutral text is set. Example with 1080: text measured
                // at 200 px plus 270 gives 470, below the 540 minimum, so 540 is used; with
                // neutral text it is 200 + 405 = 605.
                int optHeight = tvMessage.getMeasuredHeight() + (int) (DisplayInfo.getShortSide() * (neutralText != null ? 0.375 : 0.25));
                int minHeight = (int) (DisplayInfo.getShortSide() * 0.5);
                //get larger of heights
                int usedHeight = Math.max(optHeight, minHeight);
                dialog.getWindow().getAttributes().height = usedHeight;

            } else if (contentView != null) {
                // The holder is emptied first so it holds only the supplied view; sizing mirrors
                // the message branch, but the minimum is 60% of the short side, 648 px for 1080.
                final LinearLayout viewHolder = layout.findViewById(ViewIds.dialogContent);
                viewHolder.removeAllViews();
                viewHolder.addView(contentView);
                viewHolder.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
                int optHeight = viewHolder.getMeasuredHeight() + (int) (DisplayInfo.getShortSide() * (neutralText != null ? 0.375 : 0.25));
                int minHeight = (int) (DisplayInfo.getShortSide() * 0.6);
                //get larger of heights
                int usedHeight = Math.max(optHeight, minHeight);
                dialog.getWindow().getAttributes().height = usedHeight;
            } else {
                // Reached when neither a message nor a content view was set; the dialog object
                // already exists, but create() returns nothing.
                throw new IllegalArgumentException("CustomDialog braucht entweder Message oder ContentView");
            }

            // set the positive button
            Button btnPositive = layout.findViewById(ViewIds.positiveButton);
            // The positive button is always shown, and it falls back to UiStrings.ok as its label
            // when no text was given.
            btnPositive.setMinHeight(buttonHeight);
            if (positiveText != null) {
                btnPositive.setText(positiveText);
            } else {
                // if no positive button text is provided use the default label
                btnPositive.setText(UiStrings.ok);
            }
            Typography.applyTextStyle(btnPositive, 0.064f, false);
            // The listener runs before the dismiss check and receives BUTTON_POSITIVE as its which
            // argument.
            btnPositive.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SoundPlayer.playClick();
                    if (positiveListener != null)
                        positiveListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    if (positiveDismiss) {
                        dialog.dismiss();
                    }
                }
            });

            // set the negative button
            Button btnNegative = layout.findViewById(ViewIds.negativeButton);
            btnNegative.setMinHeight(buttonHeight);
            if (negativeText != null) {
                btnNegative.setText(negativeText);
                Typography.applyTextStyle(btnNegative, 0.064f, false);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SoundPlayer.playClick();
                        if (negativeListener != null)
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        if (negativeDismiss) {
                            dialog.dismiss();
                        }
                    }
                });
                // A width of 0 with a weight lets the parent LinearLayout split its free width
                // among children by weight.
                btnNegative.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, buttonWeight));

            } else {
                // if no negative button text is provided hide the button
                btnNegative.setVisibility(View.GONE);
            }

            // set the neutral button
            Button btnNeutral = layout.findViewById(ViewIds.neutralButton);
            btnNeutral.setMinHeight(buttonHeight);
            if (neutralText != null) {
                // Shown explicitly when text is given and hidden otherwise, so the result does not
                // depend on the visibility in the inflated layout.
                btnNeutral.setVisibility(View.VISIBLE);
                btnNeutral.setText(neutralText);
                Typography.applyTextStyle(btnNeutral, 0.064f, false);
                btnNeutral.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        SoundPlayer.playClick();
                        if (neutralListener != null)
                            neutralListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                        if (neutralDismiss) {
                            dialog.dismiss();
                        }
                    }
                });

            } else {
                // if no neutral button text is provided hide the button
                btnNeutral.setVisibility(View.GONE);
            }

            // Asks for a fresh layout pass after the visibility and layout param changes above.
            layout.requestLayout();

            return dialog;
        }

        /**
         * Set the Dialog message from resource
         *
         */
        public Builder setMessageRes(int message) {
            // Resolved at once through the builder's context, so the stored string does not follow
            // later resource changes.
            this.message = context.getString(message);
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         */
        public Builder setTitleRes(int title) {
            this.title = context.getString(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         *
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         *
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         *
         */
        public Builder setPositiveButtonRes(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = context
                    .getString(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the positive button resource, it's listener, and dismiss flag
         *
         */
        public Builder setPositiveButtonResDismiss(int positiveButtonText,
                                         DialogInterface.OnClickListener listener, boolean dismiss) {
            // The flag is stored before delegating, and setPositiveButtonRes then sets the text
            // and listener as usual.
            this.positiveDismiss = dismiss;
            return setPositiveButtonRes(positiveButtonText, listener);
        }

        /**
         * Set the positive button text and it's listener
         *
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         *
         */
        public Builder setNegativeButtonRes(int negativeButtonText,
                                            DialogInterface.OnClickListener listener) {
            this.negativeText = context
                    .getString(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the negative button text and it's listener
         *
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Set the button width weight
         *
         */
        public Builder setButtonWeight(int buttonWeight) {
            this.buttonWeight = buttonWeight;
            return this;
        }

        /**
         * Set the neutral button text and it's listener
         *
         */
        public Builder setNeutralButton(String neutralButtonText,
                                        DialogInterface.OnClickListener listener) {
            // Setting neutral text also makes create() add a larger slice of screen height to the
            // dialog.
            this.neutralText = neutralButtonText;
            this.neutralListener = listener;
            return this;
        }

    }

}
