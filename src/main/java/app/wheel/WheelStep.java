package app.wheel;

import android.app.Activity;
import android.widget.TextView;

import com.valdatia.basic.wheel.WheelView;
import com.valdatia.cardataservice.fahrzeugerkennung.neu.Erkennung;

import app.ui.SoundPlayer;
import app.wheel.adapter.ColoredWheelAdapter;
import app.wheel.adapter.WheelChangeListener;

/**
 * One choice of the vehicle detection on the shared wheel: it builds its items from the engine
 * database, tracks the chosen index and writes the choice into the detection state on commit.
 */
public abstract class WheelStep {

	final Activity activity;
	final WheelView wheel;
	final TextView info;
	final Erkennung.DetectionState vehicle;

	ColoredWheelAdapter adapter;
	String[] infos;
	int position = 0;
	boolean clickSound = true;

	final WheelChangeListener changeListener = new WheelChangeListener() {
		@Override
		public void onChanged(WheelView w, int oldValue, int newValue) {
			if (clickSound)
				SoundPlayer.playClick();
			position = newValue;
			showInfo();
		}
	};

	public WheelStep(Activity activity, WheelView wheel, TextView info, Erkennung.DetectionState vehicle) {
		this.activity = activity;
		this.wheel = wheel;
		this.info = info;
		this.vehicle = vehicle;
	}

	/** Shown going forward: the items are rebuilt when what they depend on changed. */
	public final void show() {
		if (!isCurrent()) {
			position = 0;
			adapter = new ColoredWheelAdapter(activity, buildItems());
			infos = buildInfos();
		}
		showInfo();
		refresh();
	}

	/** Shown again going back, with the earlier choice. */
	public final void enter() {
		showInfo();
		refresh();
	}

	public final void exit() {
		wheel.removeChangingListener(changeListener);
	}

	void showInfo() {
		info.setText(infos == null || position >= infos.length ? "" : infos[position]);
	}

	void refresh() {
		clickSound = false;
		wheel.removeChangingListener(changeListener);
		wheel.addChangingListener(changeListener);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(position);
		wheel.requestLayout();
		clickSound = true;
	}

	/** False makes the page skip this step. */
	public abstract boolean isAvailable();

	public abstract boolean canAdvance();

	/** Writes the choice into the detection state. */
	public abstract void commit();

	/** True while the built items still fit the earlier choices. */
	abstract boolean isCurrent();

	abstract String[] buildItems();

	/** Info line per item, or null. */
	abstract String[] buildInfos();
}
