/*
 * Non-modal, untitled popup that shows the bt_con_pop layout and opens itself from the
 * constructor. xpos and ypos are fractions of the screen size measured from the top-left corner,
 * so 0.5 and 0.25 place it at half the width and a quarter of the height. Back presses and outside
 * touches do not cancel it, the window behind is not dimmed and, being not focusable, it leaves
 * key input to that window.
 */
package com.valdatia.cardataservice;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdatia.basic.ScreenSize;
import com.valdatia.basic.Typo;

public class BTPopup extends Dialog {

	public BTPopup(Context context, float xpos, float ypos) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.bt_con_pop);

		final TextView text = (TextView) findViewById(R.id.bttext);
		Typo.setTextSizeAndColor(text, 0.05f);

		// Position:
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		wmlp.x = (int) (ScreenSize.x() * xpos);
		wmlp.y = (int) (ScreenSize.y() * ypos);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return false;
			}
		});
		show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
