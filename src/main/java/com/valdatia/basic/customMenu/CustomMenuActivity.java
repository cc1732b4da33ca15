/*
 * A preference screen that hosts the CM rows. The XML resource id arrives as the "prefXml" extra,
 * and onCreate inflates it below a custom layout that has a close button. Rows start other
 * activities for a result, and onActivityResult closes this menu for every request code except 3.
 * Rows that use code 3 therefore keep the menu open, while code 2 closes it on return. Missing
 * extras end the activity before any layout is set.
 */
package com.valdatia.basic.customMenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.ui.AttrIds;
import app.ui.LayoutIds;
import app.ui.SoundPlayer;
import app.ui.Typography;
import app.ui.ViewIds;

public class CustomMenuActivity extends PreferenceActivity {

	Button closeButton;
	BroadcastReceiver receiver;

	/**
	 * Uses startActivity, so no result comes back to the caller when this menu closes.
	 */
	public static void launch(Activity activity, int prefXmlId){
		Intent i = new Intent(activity,CustomMenuActivity.class);
		i.putExtra("prefXml",prefXmlId);
		activity.startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// request code 3 keeps the menu open, any other request code closes it
		if (requestCode != 3) {
			// Any request code other than 3, such as 2 from CMClick or CMClickEasy, closes this
			// menu with the custom animation.
			finish();
			overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
		}
	}

	@Override
	public void onBackPressed() {
	    SoundPlayer.playClick();
	    super.onBackPressed();
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hardware volume keys then adjust the music stream while this menu is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//Bundle::
		Bundle bundle = getIntent().getExtras();
		if(bundle == null) {
			Log.e("test", "CustomMenu called without Bundle");
			finish();
			return;
		}
		if(!bundle.containsKey("prefXml"))
		{
			Log.e("test", "CustomMenu called without XML info");
			finish();
			return;
		}
		//::Bundle

		setContentView(LayoutIds.customMenuLayout);

		closeButton = ((Button) findViewById(ViewIds.closeButtonId));
		Typography.applyTextSize(closeButton,0.07f);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
			    SoundPlayer.playClick();
			    finish();
				overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation);
			}
		});

		// The checks above guarantee the extras exist and hold "prefXml".
		addPreferencesFromResource(getIntent().getExtras().getInt("prefXml"));
	}

	@Override
	protected void onPause() {
		if (this.isFinishing())
			receiver = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Window window = getWindow();
		View view = window.getDecorView();
		// Applied again on each resume to hide the navigation bar; in sticky mode a swipe only
		// shows it for a short time.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
