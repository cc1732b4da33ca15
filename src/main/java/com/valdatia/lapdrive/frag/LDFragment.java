package com.valdatia.lapdrive.frag;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.ui.Typography;
import com.valdatia.lapdrive.LapDriveActivity;
import com.valdatia.trackdrive.R;

/**
 * Diese Klasse ist für alle LD-Fragmente
 * 
 * Kern ist das setzen der View in der die Fragmente stehen und die Verwaltung anderer GUI Elemente
 * DD-Typo eingebaut
 *
 */
public abstract class LDFragment extends Fragment {

	/**
	 * The activity must be a LapDriveActivity, or this cast fails. getFragMan and initViews need
	 * this field, so they work only while the fragment is attached.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ldActivity = (LapDriveActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ldActivity = null;
		root = null;
	}

	protected FragmentManager getFragMan() {
		return ldActivity.getSupportFragmentManager();
	}

	LapDriveActivity ldActivity;

	View root;

	@Override
	public void onStart() {
		super.onStart();
		Log.v("test", "Frag onResume "+getTag()+" ["+getClass().getSimpleName()+"]");
		initViews(ldActivity.getRootView());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			initViews(ldActivity.getRootView());
		}
	}
	/**
	 * The buttons and top bar live in the activity's root view and are shared. Whichever fragment
	 * starts or is shown again reconfigures them here and registers itself as the active fragment.
	 */
	public void initViews(View root) {
		this.root=root;

		setButton1((Button) 	root.findViewById(R.id.button1));
		setButton2((Button) 	root.findViewById(R.id.button2));

		Typography.styleButton((Button) root.findViewById(R.id.button1));
		Typography.styleButton((Button) root.findViewById(R.id.button2));

		String s= getHeader();
		if(s==null) {
			root.findViewById(R.id.dd_topbar).setVisibility(View.GONE);
		} else {
			root.findViewById(R.id.dd_topbar).setVisibility(View.VISIBLE);

			TextView tv = 	(TextView) root.findViewById(R.id.header_title);
			Typography.applyDefaultTextStyle(tv);
			tv.setText(s);
		}
		ldActivity.setActiveFragment(this);
	}
	/**
	 * Needs root from an earlier initViews call; root is null again after onDetach.
	 */
	protected void setHeader(String s) {
		TextView tv = 	(TextView) root.findViewById(R.id.header_title);
		tv.setText(s);
	}
	/*
	 * ********************* REQUIRED *****************************************
	 */
	/** setze HEADER in Subklasse. Wenn null, wird kein Topbar dargestellt */
	protected abstract  String 	getHeader  	();
	/** setze Button in Subklasse */
	protected abstract 	void 	setButton1 	(Button b);
	protected abstract 	void 	setButton2 	(Button b);
	/** so kriegen die Fragments mit was der Benutzer mit dem Backbutton sagen wollte... */
	public abstract 	boolean onBackButton();

	

}
