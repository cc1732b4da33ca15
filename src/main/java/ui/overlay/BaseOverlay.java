package ui.overlay;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.valdatia.trackdrive.TDMapView;

import java.util.ArrayList;

import app.analysis.TrackCursor;
import app.analysis.TripRecorder;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import overlay.Overlay;
import overlay.OverlayManager;
import overlay.TouchOverlay;

/**
 * Base of the drive screen's overlays (one per mode). It draws its layers in the order they were
 * added and hands touches to its touch layers; the first touch layer that takes a touch-down gets
 * the rest of the gesture.
 */
public abstract class BaseOverlay {

	/**
	 * What an overlay may use of the drive screen.
	 */
	public interface OverlayContext {
		OverlayManager getOverlayManager();

		TDMapView getMapView();

		MapToolbar getToolbar();

		TripRecorder getRecorder();

		TrackCursor getStartCursor();

		TrackCursor getEndCursor();

		int getStartIndex();

		int getEndIndex();

		/** Switches to the overlay of the given mode (0 to 9). */
		void setMode(int mode);

		/** Returns to the mode shown before the current one. */
		void restoreMode();

		/** Opens the settings menu of the given preference XML. */
		void openMenu(int xmlId);

		/** Asks whether to save, discard or cancel the drive. */
		void onExitRequested();

		/** Asks whether to cancel the recording. */
		void onPrepared();

		/** Computes the statistics between the two cursors. */
		void onProcessTrack();

		void onStartIndexChanged(int index);

		void onEndIndexChanged(int index);

		/** Shows the message of the given string id. */
		void showStatus(int messageId);
	}

	/** Movement in pixels below which a gesture still counts as a tap: 2.5% of the long side. */
	protected static final int TOUCH_SLOP = (int) (DisplayInfo.getLongSide() * 0.025f);

	/** Set before the stats overlay opens, so its back button returns to segment (true) or analyse. */
	static boolean segmentStats;

	protected final OverlayContext context;
	private final String name;
	private final ArrayList<Overlay> layers = new ArrayList<>();
	private final ArrayList<TouchOverlay> touchLayers = new ArrayList<>();
	private TouchOverlay touchedLayer;

	public BaseOverlay(String name, OverlayContext context) {
		this.name = name;
		this.context = context;
	}

	public String getName() {
		return name;
	}

	protected void addLayer(Overlay layer) {
		if (layer != null)
			layers.add(layer);
	}

	/**
	 * Touch layers are drawn too. The order of adding sets both draw order and hit-test priority.
	 */
	protected void addTouchLayer(TouchOverlay layer) {
		if (layer == null)
			return;
		layers.add(layer);
		touchLayers.add(layer);
	}

	public void draw(Canvas canvas) {
		onDraw(canvas);
	}

	public boolean handleTouch(MotionEvent event) {
		return onTouchEvent(event);
	}

	protected void onDraw(Canvas canvas) {
		for (Overlay layer : layers)
			layer.draw(canvas);
	}

	protected boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX(), y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			touchedLayer = null;
			for (TouchOverlay layer : touchLayers) {
				if (layer.onTouchDown(x, y)) {
					touchedLayer = layer;
					return true;
				}
			}
			return false;
		} else if (touchedLayer != null && event.getAction() == MotionEvent.ACTION_MOVE) {
			touchedLayer.onTouchMove(x, y);
			return true;
		} else if (touchedLayer != null && event.getAction() == MotionEvent.ACTION_UP) {
			if (touchedLayer.onTouchUp(x, y))
				SoundPlayer.playClick();
			// The next gesture starts with a new hit test.
			touchedLayer = null;
			return true;
		}
		return false;
	}

	protected void switchState(int mode) {
		context.setMode(mode);
	}

	/**
	 * Opens the replay of a stored drive with video; otherwise tells why it cannot.
	 */
	protected void showHint() {
		TripRecorder recorder = context.getRecorder();
		if (!recorder.loaded)
			context.showStatus(app.overlay.OverlayStrings.notWhileRecording);
		else if (!recorder.hasVideo)
			context.showStatus(app.overlay.OverlayStrings.noVideo);
		else
			switchState(8);
	}

	/**
	 * Opens the statistics of a stored drive, for the segment (true) or the whole drive.
	 */
	protected void setClosing(boolean segment) {
		if (context.getRecorder().loaded) {
			segmentStats = segment;
			switchState(7);
		} else
			context.showStatus(app.overlay.OverlayStrings.notWhileRecording);
	}

	/** A tap on the map outside the overlay's layers. */
	public void onHide() {
	}

	public abstract boolean isLocked();

	public abstract void onEnter();

	public abstract void onPrimaryAction();

	public abstract void onExit();

	public abstract void onRefresh();

	public abstract void onShow();

	public abstract void onMenuPressed();

	public abstract void onCancel();
}
