/*
 * Dialog-style info screen with a title, a text and an OK button. onCreate drops the title bar,
 * dims what lies behind and goes full screen, then styles the views and lets intent extras replace
 * the default texts. OK and Back both play a click before closing, and the volume keys are
 * swallowed.
 */
package com.valdatia.zeiger.gdrive;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import res.Ids;
import res.Layouts;
import res.Strings;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;

public class GDriveInfo extends BaseActivity {

    private TextView titleText, infoText;
    private Button okButton;

    @Override
    public void onBackPressed() {
        SoundPlayer.playClick();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The platform requires requestWindowFeature before setContentView, and throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(Layouts.gdrive_info);

        titleText = (TextView) findViewById(Ids.title);
        titleText.setText(Strings.info_title);
        Typography.applyRegularText(titleText, 0.053f);

        okButton = (Button) findViewById(Ids.ok_button);
        Typography.styleButton(okButton);
        okButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SoundPlayer.playClick();
                finish();
            }
        });

        infoText = (TextView) findViewById(Ids.info_text);
        Typography.applyTextSize(infoText, 0.053f);

        // "info" and "infotitel" carry texts (a menu XML extra gives the resolved string). Each
        // replaces its default text only when present.
        if (getIntent().hasExtra("info")) {
            infoText.setText(getIntent().getCharSequenceExtra("info"));
        }
        if (getIntent().hasExtra("infotitel")) {
            titleText.setText(getIntent().getCharSequenceExtra("infotitel"));
        }

        // This check runs last, so a version number overrides any "info" text and clears the
        // title, even one set from "infotitel".
        if(getIntent().hasExtra("versionNR")){
            infoText.setText(getIntent().getStringExtra("versionNR"));
            titleText.setText("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks both volume keys as handled, so they skip the default key handling
        // and do nothing on this screen.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return true;
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) return true;
        else return super.onKeyDown(keyCode, event);
    }
}
