/*
 * Main measurement menu screen: builds the layout, hides every mode button except the first,
 * optionally adds a HUD status icon, and registers itself as the DDMenuPanel listener. onSelect
 * opens the archive for index 5. For any other index it checks free storage, sets test index and
 * mode on the shared TrackController, and starts DD_MessungNEW through the Bluetooth manager. The
 * static testSession is set in onCreate, nulled in onDestroy and refetched whenever it is found
 * null. Both back paths reset MeasurementState.
 */
package com.valdatia.testdrive;

import app.measure.LayoutIds;
import app.measure.MenuIds;
import app.measure.StringIds;
import app.measure.ViewIds;

import app.application.BaseApplication;
import app.application.StorageUtils;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Toasts;
import app.ui.Typography;
import bmw.hud.wifi.ConnectionManager;
import bmw.hud.wifi.Packet;
import bmw.hud.wifi.StatusIcon;
import ui.dialog.PopupQueue;
import controller.TrackController;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.commons.hud.HUDSettingsActivity;
import com.valdatia.testdrive.archiv.DD_Archiv;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Hauptfenster von TestDrive
 */
public class DynamicDrive extends BaseActivity implements DDMenuPanel.OnSelectListener
{
	/**
	 * Shared static controller. It is set in onCreate, nulled in onDestroy and fetched again in
	 * onStart and, if another instance nulled it, in onSelect.
	 */
	public static TrackController testSession = null;
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	private PopupQueue buttonPanel;
	private View menuPanel;

	/**
	 * Strictly greater: exactly 50 MB free fails the check for 50.
	 */
	private boolean hasFreeSpace(int needed_mb) { return StorageUtils.getFreeSpaceMb(StorageUtils.getExternalDir()) > needed_mb; }

	/**
	 * Joins the locale's short date from the application context with 24-hour HH:mm, separated by
	 * ", ".
	 */
	public static String formatDateTime(long timestamp, int flags ) {
		Calendar tmp = Calendar.getInstance();
		tmp.setTimeInMillis(timestamp);
		String sdate = DateFormat.getDateFormat(BaseApplication.getAppContext()).format(new Date(tmp.getTimeInMillis()));
		String stime = timeFormat.format(tmp.getTime());
		return sdate + ", " + stime;
	}

	/**
	 * Runs on every onResume, so menu click preferences start fresh each time the screen returns.
	 */
	public void clearSelection() { PrefRegistry.ClickPrefs.reset(); }

	/* Messung starten per Index:
	 * 0 = Beschleunigung
	 * 1 = Elastizitaet
	 * 2 = Quartermile
	 * 3 = Verzögerung
	 * 4 = Challenge
	 * 5 = Archiv
	 */

	@Override
	public void onSelect(int index)
	{
		// The archive skips the storage check; REORDER_TO_FRONT brings an existing archive
		// activity forward instead of stacking another.
		if (index == 5) { // Archiv durchsuchen
			Intent dynamicDrive = new Intent(this, DD_Archiv.class);
			dynamicDrive.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(dynamicDrive);
			SoundPlayer.playClick();
		} else { // Voraussetzung prüfen -> DD_MessungNEW starten
			if (hasFreeSpace(50)) {
				// Refetched because another instance's onDestroy may have nulled the shared
				// static.
				if (testSession == null) testSession = MeasurementState.getController();
				// The test index is the menu index plus one (0→1 … 4→5); the default case only
				// sets index 1 and leaves the previous mode unchanged.
				switch (index) {
					case 0 -> { // Beschleunigung
						testSession.setTestIndex(1);
						testSession.setTestMode(MeasurementState.TestMode.BESCHLEUNIGUNG);
					}
					case 1 -> { // Elastizität
						testSession.setTestIndex(2);
						testSession.setTestMode(MeasurementState.TestMode.ELASTIZITAET);
					}
					case 2 -> { // Viertelmeile
						testSession.setTestIndex(3);
						testSession.setTestMode(MeasurementState.TestMode.QUARTERMILE);
					}
					case 3 -> { // Verzögerung
						testSession.setTestIndex(4);
						testSession.setTestMode(MeasurementState.TestMode.VERZOEGERUNG);
					}
					case 4 -> { // Challenge
						testSession.setTestIndex(5);
						testSession.setTestMode(MeasurementState.TestMode.CHALLENGE);
					}
					default -> testSession.setTestIndex(1);
				}
				Intent dynamicDrive = new Intent(this, DD_MessungNEW.class);
				dynamicDrive.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The intent goes to the Bluetooth manager together with this activity instead of
				// startActivity.
				BaseApplication.getBluetoothManager().launch(dynamicDrive, this);
				SoundPlayer.playClick();
			} else {
				Toasts.showShortToast(this, getString(StringIds.insufficient_free_space));
	}	}	}

	@Override
	public void onBackPressed()
	{
		SoundPlayer.playClick();
		this.finish();
		// Measurement state is cleared both here and by the on-screen back button.
		MeasurementState.reset();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(LayoutIds.dynamic_drive);

		// The icon goes to position 0 of the HUD container and is attached to the connection
		// manager; onDestroy detaches under the same condition.
		if(HUDSettingsActivity.isHudEnabled()){
			StatusIcon dataView =  new StatusIcon(this);
			dataView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			LinearLayout container = findViewById(ViewIds.hud_container);
			container.addView(dataView, 0);
			ConnectionManager.getInstance().attach(dataView);
		}

		buttonPanel = new PopupQueue(this, findViewById(ViewIds.button_panel));
		testSession = MeasurementState.getController();

		menuPanel = findViewById(ViewIds.menu_panel);
		// The listener is static on DDMenuPanel and is cleared in onDestroy so the panel stops
		// calling a destroyed activity.
		DDMenuPanel.setListener(this);

		TextView title = findViewById(ViewIds.title);
		title.setText(StringIds.dynamic_drive_title);
		Typography.applyTextStyle(title, 0.053f, false);

		Button mode0 = findViewById(ViewIds.mode_button_0);
		// mode0 is styled with empty text, and modes 1 to 4 are hidden below, so it is the only
		// mode button shown.
		mode0.setText("");
		Typography.styleButton(mode0);

		Button mode1 = findViewById(ViewIds.mode_button_1);
		Typography.styleButton(mode1);
		mode1.setVisibility(View.GONE);

		Button mode2 = findViewById(ViewIds.mode_button_2);
		Typography.styleButton(mode2);
		mode2.setVisibility(View.GONE);

		Button mode3 = findViewById(ViewIds.mode_button_3);
		Typography.styleButton(mode3);
		mode3.setVisibility(View.GONE);

		ImageButton mode4 = findViewById(ViewIds.mode_button_4);
		mode4.setVisibility(View.GONE);

		ImageButton menu = findViewById(ViewIds.menu_button);
		menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CustomMenuActivity.launch(DynamicDrive.this, MenuIds.dynamic_drive_menu);
				SoundPlayer.playClick();
			}
		});
		ImageButton zurueck = findViewById(ViewIds.back_button);
		zurueck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SoundPlayer.playClick();
				MeasurementState.reset();
				DynamicDrive.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		((DDMenuPanel) menuPanel).clearListener();
		testSession = null;
		if(HUDSettingsActivity.isHudEnabled())
			ConnectionManager.getInstance().detach();
		super.onDestroy();
	}


	@Override
	protected void onPause() {
		// Pending popups are dismissed so none stay up while the activity is paused.
		if(buttonPanel != null) buttonPanel.dismissAll();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		DynamicDrive.this.clearSelection();
		super.onResume();
	}

	@Override
	protected void onStart() {
		// Runs on every start, re-attaching this activity as the controller's context even when
		// the instance already exists.
		if (testSession == null) testSession = MeasurementState.getController();
		testSession.attachContext(this);
		if(HUDSettingsActivity.isHudEnabled()){
			// Each start sends the HUD a progress packet with value 0.01.
			Packet.PacketBuilder builder = new Packet.PacketBuilder(true);
			builder.setProgress(.01f);
			ConnectionManager.getInstance().sendPacket(builder.build());
		}
		super.onStart();
	}
}
