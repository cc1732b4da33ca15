/*
 * Shows text passed in through the "info" intent extra under a fixed title. The extra may be a
 * CharSequence shown as is, or an Integer used as a string resource id; any other type, or no
 * extra, leaves the text as the layout defines it. The close button and the back key both play a
 * click and finish.
 */
package com.valdatia.ddbase;

import app.base.ViewIds;
import base.LayoutIds;
import base.StringIds;

import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Info Activity, zeigt einen per Intent ("info") übergebenen Text an
 */
public class InfoActivity extends BaseActivity {

	private TextView infoText, titleText;
	private Button closeButton;

	@Override
	public void onBackPressed() {
		SoundPlayer.playClick();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(LayoutIds.info);

		titleText = (TextView) findViewById(ViewIds.title);
		titleText.setText(StringIds.infoTitle);
		Typography.applyDefaultTextStyle(titleText);

		infoText = (TextView) findViewById(ViewIds.infoText);
		Typography.applyTextStyle(infoText, 0.05f, false);

		// Knopf zum zurück gehen
		closeButton = (Button) findViewById(ViewIds.backButton);
		closeButton.setTextColor(Color.WHITE);
		Typography.styleButton(closeButton);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View cv) {
				SoundPlayer.playClick();
				finish();
			}
		});

		Intent intent = getIntent();
		if (intent.hasExtra("info")) {
			Object obj = intent.getExtras().get("info");

			// Dispatches on the runtime type, because callers may pass either literal text or a
			// resource id.
			if (obj instanceof CharSequence) {
				infoText.setText((CharSequence) obj);
			} else if (obj instanceof Integer) {
				// An Integer is treated as a string resource id and resolved with getText, which
				// keeps styled text intact.
				infoText.setText(getText((Integer) obj));
			}
		}
	}
}
