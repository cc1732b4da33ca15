package com.valdatia.lapdrive;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valdatia.lapdrive.frag.LDFragment;
import com.valdatia.lapdrive.frag.TrackAuswahlFrag;
import com.valdatia.trackdrive.R;

/**
 * Fragments announce themselves through setActiveFragment so that back presses can be delegated to
 * them.
 */
public class LapDriveActivity extends FragmentActivity {

LDFragment activeFragment;

@Override
protected void onCreate(Bundle savedInstanceState) {
	// The fragments take their racetrack in their constructors and can't be rebuilt from saved
	// state, so a rebuilt screen starts again at its first fragment.
	super.onCreate(null);
	setContentView(R.layout.lapdrive_act);

	findViewById(R.id.backbutton).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	});

	// Erster Frag, außer wenn load_id mitgegeben wurde
	if (!getIntent().hasExtra("load_id")) {
		// Skipped when "load_id" is passed, so no fragment is added here in that case.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		ft.replace(R.id.centerContainer, new TrackAuswahlFrag(), "TrackAuswahl");
		ft.commit();
	}
}

/**
 * Beim Drücken von Backbutton oder Actionbartick, weiterleiten an aktiven Fragment. Wenn es true zurück gibt, Activit
 * finishen
 */
@Override
public void onBackPressed() {
	// Without an active fragment, back always finishes. Otherwise it finishes only when the
	// fragment's onBackButton returns true.
	if (activeFragment == null)
		finish();
	else if (activeFragment.onBackButton())
		finish();
}

public View getRootView() {
	return findViewById(R.id.ld_rootview);
}

public void setActiveFragment(LDFragment fragment) {
	activeFragment = fragment;
}
}
