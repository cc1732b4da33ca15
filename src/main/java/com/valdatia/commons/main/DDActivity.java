/*
 * Base activity that places each screen inside the shared dd_activity frame. Subclasses put their
 * content in the centre with setLayoutCenter, or use setFullscreenLayout to skip the frame; the
 * plain setContentView overloads throw. The frame's back and settings buttons call onBackPressed
 * and startSettings, and startSettings opens CustomMenuActivity with the configured preference XML
 * id. Unless the header is static, onStart registers the activity as status listener with
 * DDApp.getCDS(), and the header then shows the car's name unless the app mode is LOCKED.
 */
package com.valdatia.commons.main;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.Sound;
import com.valdatia.basic.Typo;
import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.CarObject.CarObject;
import com.valdatia.commons.R;
import com.valdatia.commons.main.system.DDApp;

public class DDActivity extends Activity implements CDSStatusListener  {
	private final static boolean LOG_LIFECYCLE = false;

	private int settings_menu_id = 0;
	private int default_header_id = 0;
	private boolean static_header = false;
	private boolean backbutton_enabled = true;
	
	/**
	 * The framework creates activities through a no-argument constructor, so a subclass provides
	 * one that passes its default header id here.
	 */
	public DDActivity(int default_header_id) {
		super();
		setHeaderDefaultID(default_header_id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the volume keys control the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Calls super.setContentView directly, so it avoids the overrides below that throw.
	 */
	protected void setFullscreenLayout(int layoutResID) {
		super.setContentView(layoutResID);
	}
	
	/**
	 * Each call replaces the whole frame, so bottom-bar buttons added earlier are lost. Call this
	 * before addTextButtonToCenterBottomBar or setLayoutCenterBottomBar.
	 */
	protected void setLayoutCenter(int centerID) {
		super.setContentView(R.layout.dd_activity);
		
		View v = findViewById(R.id.backbutton);
		if (v != null) v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		v = findViewById(R.id.settingsbutton);
		if (v != null) v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSettings();
			}
		});
		
		LinearLayout center = (LinearLayout) findViewById(R.id.centerLinLay);
		if (center != null) {
			center.removeAllViews();
			getLayoutInflater().inflate(centerID, center);
		}
	}
	
	@Deprecated
	@Override
	public void setContentView(int layoutResID) {
		throw new UnsupportedOperationException("use setLayoutCenter()");
	}
	
	@Deprecated
	@Override
	public void setContentView(View view) {
		throw new UnsupportedOperationException("use setLayoutCenter()");
	}
	
	@Deprecated
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		throw new UnsupportedOperationException("use setLayoutCenter()");
	}

	/**
	 * The menu key opens the settings instead, and returning false keeps the options menu from
	 * being shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		startSettings();
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// After enableBackButton(false), both the hardware back key and the frame's back button do
		// nothing.
		if (backbutton_enabled) {
			Sound.click();
			super.onBackPressed();
		}
	}
	
	protected void startSettings() {
		// Zero, the default, means the screen has no settings menu, so nothing starts.
		if (settings_menu_id > 0) {
			Sound.click();
			Intent customMenu = new Intent(this.getApplicationContext(), CustomMenuActivity.class);
			customMenu.putExtra("prefXml", settings_menu_id);
			startActivity(customMenu);
		}
	}

	protected Button addTextButtonToCenterBottomBar(int textid, View.OnClickListener ocl) {
		Button button;
		button = new Button(this);
		button.setSoundEffectsEnabled(false);
		Typo.setTV(button, 0.064f, false);
		button.setPadding(0, 0, 0, 0);
		// setTextAlignment exists only from API 17 and setBackground only from API 16; older
		// devices use gravity and setBackgroundDrawable instead.
		if(android.os.Build.VERSION.SDK_INT >= 17){
			button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
		}else{
			button.setGravity(Gravity.CENTER);
		}
		button.setText(textid);
		button.setOnClickListener(ocl);
		if (Build.VERSION.SDK_INT < 16){
			//noinspection deprecation
			button.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_confirm));
		} else {
			button.setBackground(getResources().getDrawable(R.drawable.button_confirm));
		}
		button.setTextColor(getResources().getColorStateList( R.drawable.button_text));
		addViewToCenterBottomBar(button);
		return button;
	}	
	
	/**
	 * Inflates the layout into the bottom bar and makes the bar visible; it does nothing if the
	 * frame has no bar.
	 */
	protected void setLayoutCenterBottomBar(int id){
		LinearLayout mitte = (LinearLayout) findViewById(R.id.centerbuttonsLinLay);
		if ( mitte !=null) {
			mitte.setVisibility(View.VISIBLE);
			getLayoutInflater().inflate(id, mitte, true);
		}
	}

	protected void addViewToCenterBottomBar(View v){
		ViewGroup mitte = (ViewGroup) findViewById(R.id.centerbuttonsLinLay);
		if ( mitte !=null) {
			mitte.setVisibility(View.VISIBLE);
			// Each view is added at the end with weight 1, so the buttons split the bar's spare
			// width equally.
			mitte.addView(v, mitte.getChildCount(),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		}
	}

	/** makes Back Button visible */
	protected void setBackButtonVisible(int visibility) {
		View v = findViewById(R.id.backbutton);
		if (v != null) v.setVisibility(visibility);
	}
	
	/** makes Settings Button visible */
	protected void setSettingsButtonVisible(int visibility) {
		View v = findViewById(R.id.settingsbutton);
		if (v != null) v.setVisibility(visibility);
	}

	/** for enabling/disabling the standard back / abort button */
	protected void enableBackButton(boolean on) {
		backbutton_enabled = on;
	}
	
	protected void setSettingsMenuID(int id) {
		settings_menu_id = id;
	}

	/** static header will not be updated with car name on onStart() or onCarConnected()  */
	protected void setHeaderStatic(boolean onoff) {
		static_header = onoff;
	}

	protected void setHeaderDefaultID(int id) {
		default_header_id = id;
	}

	protected void setHeader(int resId) {
		// Ids of 0 or less are ignored, so the header text stays as it is.
		if (resId > 0) setHeader(getString(resId));
	}
	
	protected void setHeader(String s) {
		View v = findViewById(R.id.header_title);
		if (v != null && s != null) {
			Typo.setHeader(v);
			((TextView)v).setText( s);
		}
	}
	
	protected void setLogo(int resId) {
		View v = findViewById(R.id.dd_logo_header);
		if (v != null && resId > 0) ((ImageView)v).setImageResource(resId);
	}
	


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!static_header) {
			if (DDApp.getCDS() != null ) {
				DDApp.getCDS().registerStatusListener(this);
				// Null tells refreshHeaderTitle to read the name from the car object of the CDS.
				refreshHeaderTitle( null);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Unregisters even when onStart did not register because the header was static.
		if ( DDApp.getCDS() != null ) DDApp.getCDS().unregisterStatusListener(this);
		super.onStop();
	}

	/**
	 * A static header or LOCKED mode shows default_header_id, or an empty title if that id is 0.
	 * Otherwise the header shows the car name from cob, or from the CDS car object when cob is
	 * null. A null name leaves the header unchanged.
	 */
	private void refreshHeaderTitle(CarObject cob) {
		if ( static_header || DDApp.getMode() == DDApp.DDMode.LOCKED) {
			if ( default_header_id > 0) setHeader(default_header_id);
			else setHeader("");
		} else {
			String fzName;
			if ( cob == null )	fzName = DDApp.getCDS().getCarObj().getFahrzeugName();
			else				fzName = cob.getFahrzeugName(); 
			if ( fzName != null ) setHeader( fzName);
		}
	}

	
	
	/** implements CDSStatusListener */
	@Override
	public void onCarConnected(CarObject cob) {
		refreshHeaderTitle( cob);
	}

	/** implements CDSStatusListener */
	@Override
	public void onCarDisconnected() {	}
	
	/** implements CDSStatusListener */
	@Override
	public void onBTConnectionLoss() {	}
	
	/** implements CDSStatusListener */
	@Override
	public void onBTConnectionRestored() { }

	/** implements CDSStatusListener */
	@Override
	public void onFzStatusChanged(FzStatus status) { }
}
