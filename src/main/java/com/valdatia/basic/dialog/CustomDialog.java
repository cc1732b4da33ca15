/*
 * Builds a themed, dimmed dialog from an inflated layout with a title, either a text message or a
 * custom content view, and up to three buttons. Builder collects texts, listeners and
 * close-after-click flags, and create() applies them to the layout, sizing views as fractions of
 * the screen height from ScreenSize. Each button click plays Sound.click(), calls its listener
 * with the dialog and a positive, negative or neutral button code, then dismisses unless its flag
 * was cleared. Back presses play the same click before the default handling.
 */
package com.valdatia.basic.dialog;

import android.app.Dialog;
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
import android.widget.TextView;

import com.valdatia.basic.R;
import com.valdatia.basic.ScreenSize;
import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		Sound.click();
		super.onBackPressed();
	}

	/**
	 * Dim amount behind the dialog, applied in show(); the window takes values from 0 (no dim) to
	 * 1 (fully dark).
	 */
	static final float DIM = 0.8f;

	@Override
	public void show() {
		// The dim is written into the window attributes before super.show(), so the dialog appears
		// already dimmed.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.dimAmount = CustomDialog.DIM;
		this.getWindow().setAttributes(lp);
		super.show();
	}

	public static class Builder {

		private Context context = null;

		private String title = null;
		private String message = null;

		/**
		 * Only consulted when a message is shown; false switches the message to left gravity.
		 */
		private boolean align_msg_center = true;

		private View contentView = null;

		private String leftButtonText;
		private String rightButtonText;
		private String bottomButtonText;

		DialogInterface.OnClickListener leftButtonClickListener;
		DialogInterface.OnClickListener rightButtonClickListener;
		DialogInterface.OnClickListener bottomButtonClickListener;

		/**
		 * Changed only by the three-argument button setters; the default true dismisses the dialog
		 * right after the listener runs.
		 */
		boolean closeAfterClickLeft = true;
		boolean closeAfterClickRight = true;
		boolean closeAfterClickBottom = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			// Resource-id overloads resolve the string through the builder's context and delegate
			// to the String setters.
			return this.setTitle(context.getString(title));
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			return this.setMessage((String) context.getString(message));
		}

		public Builder setMessageAlignCenter(boolean center) {
			align_msg_center = center;
			return this;
		}

		public Builder setContentView(View v) {
			contentView = v;
			return this;
		}

		/**
		 * The close flag is stored before delegating, because the two-argument overloads leave it
		 * as it was.
		 */
		public Builder setButtonLeft(int buttonText, DialogInterface.OnClickListener listener, boolean close) {
			this.closeAfterClickLeft = close;
			return this.setButtonLeft(context.getString(buttonText), listener);
		}

		public Builder setButtonLeft(int buttonText, DialogInterface.OnClickListener listener) {
			return this.setButtonLeft(context.getString(buttonText), listener);
		}

		public Builder setButtonLeft(String buttonText, DialogInterface.OnClickListener listener) {
			leftButtonText = buttonText;
			leftButtonClickListener = listener;
			return this;
		}

		public Builder setButtonRight(int buttonText, DialogInterface.OnClickListener listener, boolean close) {
			this.closeAfterClickRight = close;
			return setButtonRight(context.getString(buttonText), listener);
		}

		public Builder setButtonRight(int buttonText, DialogInterface.OnClickListener listener) {
			return setButtonRight(context.getString(buttonText), listener);
		}

		public Builder setButtonRight(String buttonText, DialogInterface.OnClickListener listener) {
			rightButtonText = buttonText;
			rightButtonClickListener = listener;
			return this;
		}

		public Builder setButtonBottom(int buttonText, DialogInterface.OnClickListener listener, boolean close) {
			this.closeAfterClickBottom = close;
			return setButtonBottom(context.getString(buttonText), listener);
		}

		public Builder setButtonBottom(int buttonText, DialogInterface.OnClickListener listener) {
			return setButtonBottom(context.getString(buttonText), listener);
		}

		public Builder setButtonBottom(String buttonText, DialogInterface.OnClickListener listener) {
			bottomButtonText = buttonText;
			bottomButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The dialog gets R.style.Dialog and no title bar; the title is shown by the layout's
			// own TextView instead.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			View layout = inflater.inflate(R.layout.dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			// Width is derived from the screen height: with a 1080 px height, tablets get 1296 px
			// and other devices 1512 px.
			if (ScreenSize.isTab())
				dialog.getWindow().getAttributes().width = (int) (ScreenSize.y() * 1.2);
			else
				dialog.getWindow().getAttributes().width = (int) (ScreenSize.y() * 1.4);

			// Title
			TextView titel = ((TextView) layout.findViewById(R.id.dialog_title));
			titel.setText(title);
			// Title and buttons share a minimum height of 12.5% of the screen height, 135 px at
			// 1080.
			titel.setMinHeight((int) (ScreenSize.y() * 0.125));
			Typo.setTextSizeBold(titel, 0.064f);

			// Message/Content
			TextView messageTV = (TextView) layout.findViewById(R.id.dialog_message);
			// A message takes precedence, so a content view set alongside it is ignored; with
			// neither set, create() throws.
			if (message != null) {
				messageTV.setText(message);
				// The padding unit is 1% of the screen height truncated to an int: 1080 px gives
				// 10, so 50 px at the sides and 40 px at top and bottom.
				int pad = (int) (ScreenSize.y() * 0.01);
				messageTV.setPadding(5 * pad, 4 * pad, 5 * pad, 4 * pad);
				messageTV.setMinHeight((int) (ScreenSize.y() * 0.25));
				Typo.setTV(messageTV, 0.05f, false);
				if (!align_msg_center)
					messageTV.setGravity(Gravity.LEFT);
			} else if (contentView != null) {
				LinearLayout content = (LinearLayout) layout.findViewById(R.id.dialog_content);
				// Any views already in the content container are removed before the caller's view
				// is added at half the screen height.
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) (ScreenSize.y() * 0.5)));
			} else {
				throw new IllegalArgumentException("CustomDialog braucht entweder Message oder ContentView");
			}

			// Button Left
			Button leftButton = (Button) layout.findViewById(R.id.dialog_leftButton);
			leftButton.setMinHeight((int) (ScreenSize.y() * 0.125));
			// The left button is always shown, falling back to R.string.ok, and without a listener
			// a click just dismisses the dialog.
			if (leftButtonText != null)
				leftButton.setText(leftButtonText);
			else
				leftButton.setText(R.string.ok);
			Typo.setTV(leftButton, 0.064f, false);
			leftButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sound.click();
					// The listener runs before the dismiss, so it still sees the dialog open and
					// may leave it open by having been set with close false.
					if (leftButtonClickListener != null)
						leftButtonClickListener.onClick(dialog, Dialog.BUTTON_POSITIVE);
					if (closeAfterClickLeft)
						dialog.dismiss();
				}
			});

			// Button Right(Cancel)
			Button rightButton = (Button) layout.findViewById(R.id.dialog_rightButton);
			rightButton.setMinHeight((int) (ScreenSize.y() * 0.125));
			// The right and bottom buttons appear only when their text is set; otherwise they are
			// hidden with GONE and get no click handler.
			if (rightButtonText != null) {
				rightButton.setText(rightButtonText);
				Typo.setTV(rightButton, 0.064f, false);
				rightButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.click();
						if (rightButtonClickListener != null)
							rightButtonClickListener.onClick(dialog, Dialog.BUTTON_NEGATIVE);
						if (closeAfterClickRight)
							dialog.dismiss();
					}
				});
			} else
				rightButton.setVisibility(View.GONE);

			// Button Bottom
			Button bottomButton = (Button) layout.findViewById(R.id.dialog_bottomButton);
			bottomButton.setMinHeight((int) (ScreenSize.y() * 0.125));
			if (bottomButtonText != null) {
				bottomButton.setVisibility(View.VISIBLE);
				bottomButton.setText(bottomButtonText);
				Typo.setTV(bottomButton, 0.064f, false);
				bottomButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Sound.click();
						if (bottomButtonClickListener != null)
							bottomButtonClickListener.onClick(dialog, Dialog.BUTTON_NEUTRAL);
						if (closeAfterClickBottom)
							dialog.dismiss();
					}
				});
			} else {
				bottomButton.setVisibility(View.GONE);
			}
			layout.requestLayout();
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
