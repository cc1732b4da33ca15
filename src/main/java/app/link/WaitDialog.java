/*
 * Non-blocking wait dialog that builds, positions and shows itself in its constructor, and whose
 * dismiss ignores a window that is already gone.
 */
package app.link;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.Typography;
import ui.dialog.BaseDialog;

public class WaitDialog extends BaseDialog {

	public WaitDialog(Context con, float dX, float dY) {
		super(con);
		// The cast requires con to be an Activity. A finishing activity or a non-main thread
		// leaves the dialog constructed but unshown, and dismiss then does nothing because
		// isShowing is false.
		if (((Activity) con).isFinishing())
			return;

		if (!Thread.currentThread().getName().equals("main")) // Nicht aus Hintergrund starten
			return;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setContentView(Layouts.wait_dialog);

		Typography.applyRegularText((TextView) findViewById(Ids.wait_text), 0.05f);

		// Offsets are fractions of the display, measured from the top-left because of the gravity.
		// Example: dX 0.1 with a long side of 1920 gives x 192.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = (int) (DisplayInfo.getLongSide() * dX);
		lp.y = (int) (DisplayInfo.getShortSide() * dY);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Window window = getWindow();
		// Not focusable and not dimming, so the screen behind stays visible. The key listener
		// returns false and consumes nothing.
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		OnKeyListener kl = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        };
        setOnKeyListener(kl);

		show();
	}

	@Override
	public void dismiss() {
		if (isShowing()) {

			// Android raises IllegalArgumentException when the dialog's window is no longer
			// attached; it is ignored here.
			try {
				super.dismiss();
			} catch (IllegalArgumentException iae) {
			} // Nichts tun
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
