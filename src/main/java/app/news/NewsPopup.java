/*
 * Dialog that shows a news text with a close button, which stays disabled while it counts down.
 * The window is sized from DisplayInfo, and show dims the screen behind the dialog.
 */
package app.news;

import app.base.LayoutIds;
import app.base.StringIds;
import app.base.ViewIds;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;
import ui.dialog.BaseDialog;

public class NewsPopup extends BaseDialog {
	public NewsPopup(Context context, String message) {
		super(context);

		final Button button;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(LayoutIds.newsPopup, null);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		addContentView(layout,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));

		// Landscape uses 0.9 of the short side as height and 0.8 of the long side as width; on a
		// 1920 by 1080 display that is 972 by 1536 pixels.
		if (DisplayInfo.getLongSide() > DisplayInfo.getShortSide()) {
			// Landscape
			getWindow().getAttributes().height = (int) (DisplayInfo
					.getShortSide() * 0.9f);
			getWindow().getAttributes().width = (int) (0.8f * DisplayInfo
					.getLongSide());
		} else {
			// Portrait
			getWindow().getAttributes().height = (int) (DisplayInfo
					.getShortSide() * 0.5f);
			getWindow().getAttributes().width = (int) (0.9f * DisplayInfo
					.getLongSide());
		}

		((TextView) layout.findViewById(ViewIds.newsText))
				.setText(message);

		Typography.applyTextSize(layout.findViewById(ViewIds.newsText),
				0.053f);

		button = (Button) layout.findViewById(ViewIds.closeButton);
		button.setText("3");
		Typography.applyTextSize(button, 0.064f);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsPopup.this.dismiss();
				SoundPlayer.playClick();
			}
		});
		button.setEnabled(false);

		// The button starts at 3, and messages 2, 1 and 0 then arrive a second apart, each showing
		// its number. Message 0 switches to the close text and enables the button, about three
		// seconds after construction.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what > 0) {
					button.setText("" + msg.what);
					sendEmptyMessageDelayed(msg.what - 1, 1000);
				} else {
					button.setText(StringIds.close);
					button.setEnabled(true);
				}
			}
		};
		handler.sendEmptyMessageDelayed(2, 1000); // start value

	}

	@Override
	public void show() {
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// A dim amount of 0.9 darkens the content behind the dialog almost completely. The
		// attributes are set before super.show so they apply when the window appears.
		wmlp.dimAmount = 0.9f;
		getWindow().setAttributes(wmlp);

		super.show();
	}
}
