/*
 * Shows the time graph of the current measurement with a bottom tab bar leading to analysis and
 * comparison, a menu button, and home and back actions that leave for the measurement or archive
 * screen depending on the shared controller's mode. onCreate links graph and top bar to each other
 * and attaches itself to the controller from MeasurementState; onResume pushes the profile's units
 * to the controller and refreshes the top bar; onDestroy detaches again.
 */
package com.valdatia.testdrive;

import app.measure.ColorIds;
import app.measure.LayoutIds;
import app.measure.MenuIds;
import app.measure.StringIds;
import app.measure.ViewIds;
import app.application.BaseApplication;
import app.prefs.PrefRegistry;
import app.ui.BaseActivity;
import app.ui.SoundPlayer;
import app.ui.Typography;
import controller.TrackController;

import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.valdatia.basic.customMenu.CustomMenuActivity;
import com.valdatia.testdrive.archiv.DD_Archiv;

public class DD_GrafikProZeit extends BaseActivity {
	
	TrackController controller;
	private GraphView graphView;
    private TopButtonView topBar;


    // SWIPE-erkennung
	private GestureDetector gestureDetector;
    /**
     * Treats a fling as a horizontal swipe when it travels more than 500 px sideways, at most 800
     * px vertically and has a vertical speed above 100 px/s; a swipe in either direction only
     * consumes the event.
     */
    class SwipeListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
           try {
        	   float haltepunkt = 100;
              if (Math.abs(e1.getY()-e2.getY())>800) {return false;}
              else if (e1.getX() - e2.getX() > 500 && Math.abs(velocityY) > haltepunkt)  {
               return true;
              }  else if (e2.getX() - e1.getX() > 500  && Math.abs(velocityY) > haltepunkt) {
                 return true;
              }
           } catch (Exception e) {
               // SWIPE ungültig
           }
           // An invalid gesture, such as a fling without a start event, ends up here with false,
           // as does every non-swipe fling.
           return false;
        }
     }


	
	/**
	 * Leaves for the measurement or archive screen according to the controller's mode and finishes
	 * this activity; in any other mode nothing opens, but the click sound still plays.
	 */
	void openSelectedScreen() {
		switch (controller.getMode()) {
		case Messung:
			Intent intentMessung = new Intent(controller.getContext(),DD_MessungNEW.class);
			intentMessung.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intentMessung);
			finish();
			break;
		case Archiv:
			Intent intentArchiv = new Intent(controller.getContext(),DD_Archiv.class);
			intentArchiv.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intentArchiv);
			finish();
			break;
		default: break;
		}
        SoundPlayer.playClick();
	}

	/**
	 * Passes the profile's metric or non-metric choice for braking, speed and distance to the
	 * controller as paired unit codes, then refreshes the graph's top bar so its labels follow the
	 * new units.
	 */
	public void refreshMenuState() {
		// Einheiten:
		if (BaseApplication.getVehicleProfile().braking.isBrakingMetric()){
			controller.setBrakingUnit(110);
		} else {
			controller.setBrakingUnit(111);
		}
		if (BaseApplication.getVehicleProfile().speed.isSpeedMetric()){
			controller.setSpeedUnit(20);
		} else {
			controller.setSpeedUnit(21);
		}
		if (BaseApplication.getVehicleProfile().distance.isDistanceMetric()){
			controller.setDistanceUnit(100);
		} else {
			controller.setDistanceUnit(101);
		}
        PrefRegistry.ClickPrefs.reset();
		graphView.refreshTopBar();
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		return super.dispatchTouchEvent(me);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);		// damit die Lautstärketasten die Medien-Lautstärke ändern
		setContentView(LayoutIds.dd_grafik_pro_zeit);

		// The controller is shared across screens; attaching this activity lets the Intents below
		// use it as their context.
		controller = MeasurementState.getController();
		controller.attachContext(this);
		
		graphView = (GraphView) findViewById(ViewIds.graph_view);
		topBar = (TopButtonView) findViewById(ViewIds.top_bar);
		// Graph and top bar each hold a reference to the other, so both links are set before the
		// labels are first updated.
		graphView.setTopLeiste(topBar);
		topBar.setGraph(graphView);
		topBar.updateLabels();
		graphView.invalidate();
		gestureDetector = new GestureDetector(new SwipeListener());

		// unterer Navigationsbalken:
		Button but2 = (Button) findViewById(ViewIds.nav_button_2);
		but2.setText(StringIds.analysis);
		Typography.styleButton(but2);
		but2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentAnalyse = new Intent(controller.getContext(),DD_Analyse.class);
				intentAnalyse.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentAnalyse);
				finish();
				// Passing 0, 0 turns off the switch animation.
				overridePendingTransition(0, 0);
                SoundPlayer.playClick();
			}
		});
		
		Button but1 = (Button) findViewById(ViewIds.nav_button_1);
		but1.setText(StringIds.graph);
		Typography.styleButton(but1);
		Resources resources = getResources();
		// The graph tab is the current screen, so it is only coloured as active and gets no click
		// listener.
		but1.setTextColor(resources.getColor(ColorIds.active_tab));
		
		Button but3 = (Button) findViewById(ViewIds.nav_button_3);
		but3.setText(StringIds.comparison);
		Typography.styleButton(but3);
		but3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentMessung = new Intent(controller.getContext(),DD_Vergleich.class);
				intentMessung.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentMessung);
				finish();
				overridePendingTransition(0, 0);
                SoundPlayer.playClick();
			}
		});
		
		Button but4 = (Button) findViewById(ViewIds.nav_button_4);
        but4.setVisibility(View.GONE);
		Typography.styleButton(but4);
		
		// Unterer -Navigationsschalter
		ImageButton butMenu = (ImageButton) findViewById(ViewIds.menu_button);
		butMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomMenuActivity.launch(DD_GrafikProZeit.this, MenuIds.testdrive_menu);
                SoundPlayer.playClick();
			}
		});
		ImageButton butHome = (ImageButton) findViewById(ViewIds.home_button);
		butHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openSelectedScreen();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Another screen may have attached its own context meanwhile, so the controller is cleared
		// only if it still points to this activity.
		if (controller != null && controller.getContext() == this) {
			controller.attachContext(null);
		}
		controller = null;
		graphView = null;
		gestureDetector = null;
		topBar = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openSelectedScreen();
		}
		// Returning true marks both volume keys as handled here, so they are not passed on to the
		// default key handling.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		// Units are reapplied on every resume, so the graph follows the profile's current
		// settings.
		refreshMenuState();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity moves the graph's finger position before the swipe
		// check, whether or not a swipe is detected.
		graphView.setFingers(event.getX());
		if (gestureDetector.onTouchEvent(event)) return true;
		return false;
	}
}
