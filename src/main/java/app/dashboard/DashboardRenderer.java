/*
 * Draws a dashboard overlay for a recorded trip, one frame at a time, into an ARGB bitmap. The
 * constructor sorts the trip's recorded maxima by position and drops duplicates to form an event
 * queue. It lays out every gauge as a fraction of the output size, pre-renders the route into a
 * small bitmap and builds running distances. A caller sets KeyframeState, calls requestFrame and
 * then awaitBitmap; a dedicated render thread runs drawFrame in between, handing off through
 * frameLock and bitmapLock. drawLabels paints the static labels, trip text and route into a bitmap
 * the caller supplies, and release stops the thread and recycles the bitmaps.
 */
package app.dashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import app.analysis.TripRecorder;
import app.application.BaseApplication;
import app.cache.BitmapCache;
import app.maxima.Maximum;
import app.overlay.Drawables;
import app.prefs.PrefRegistry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class DashboardRenderer {

	/**
	 * Replaced by requestFrame on every request so that drawFrame, on the render thread, draws
	 * into the freshly erased frameBitmap.
	 */
	Canvas frameCanvas;
	Bitmap frameBitmap;
	final int width;
	final int height;
	/**
	 * Square route image, one third of the output height per side; drawLabels paints it at the
	 * top-left corner.
	 */
	Bitmap routeBitmap;

	Paint valuePaint;
	Paint labelPaint;
	Paint speedPaint;
	Paint lapPaint;
	Paint numberPaint;
	Paint smallPaint;
	Paint ringPaint;
	/**
	 * Shared by the throttle and brake bars; drawFrame sets the matching gradient shader before
	 * each bar is filled.
	 */
	Paint gaugePaint = new Paint();
	Paint alertPaint = new Paint();
	Paint bitmapPaint;

	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	TripRecorder track;
	String timeText;

	/**
	 * Pixel x,y pairs inside routeBitmap, one pair per recorded point; the pair for segment s sits
	 * at indices 2s and 2s+1.
	 */
	int[] routePoints;
	int[] distances;
	KeyframeState state;
	Context context;
	Maximum current;
	/**
	 * Events are consumed in ascending position order; current holds the head, or null once the
	 * iterator is empty.
	 */
	Iterator<Maximum> events;

	CenteredIcon leftIcon;
	Point labelAnchor1, labelAnchor2;
	CenteredIcon midLeftIcon;
	Point titleAnchor, lapAnchor;
	CenteredIcon midRightIcon;
	Point labelAnchor3, labelAnchor4;
	CenteredIcon rightIcon;
	Point labelAnchor5, labelAnchor6;

	Point gearPos, clutchPos;
	Point brakePos;
	Point throttlePos;
	Point numberPos;
	Point trackNamePos, trackLengthPos, timePos;
	Point lapValuePos, lapTimePos;

	double barScale = 0;
	Rect steeringBar;
	float dotRadius;

	Rect brakeBar;
	Rect throttleBar;
	LinearGradient throttleGradient;
	LinearGradient brakeGradient;

	/**
	 * The suffix follows the event type that a box flashes for: 1 to 4 match directly, and 5 also
	 * serves type 6. The ticks fields count down the remaining frames of each flash.
	 */
	Rect flashBox1, flashBox2, flashBox3, flashBox4, flashBox5;
	float flashValue1, flashValue2, flashValue3, flashValue4, flashValue5;
	int flashTicks1, flashTicks2, flashTicks3, flashTicks4, flashTicks5;

	boolean running = true;
	final Object frameLock = new Object();
	/**
	 * True once drawFrame has finished the requested frame; requestFrame clears it and awaitBitmap
	 * waits for it under bitmapLock.
	 */
	boolean frameReady = false;
	/** Set by requestFrame under frameLock, cleared by the render thread when it takes the request. */
	boolean framePending = false;
	final Object bitmapLock = new Object();
	private final boolean paused;
	/**
	 * When set, the speed and power readouts are hidden, a power flash is still drawn, and the lap
	 * value and time move to the lower corners.
	 */
	private boolean hideExtras;

	/**
	 * Render thread: it sleeps on frameLock until requestFrame() has set framePending, draws one frame into
	 * frameBitmap, then sets frameReady under bitmapLock and wakes awaitBitmap(). This gives one
	 * frame per request.
	 */
	Thread renderThread = new Thread() {

		@Override
		public void run() {

			while (running) {
				synchronized (frameLock) {
					try {
						// Looping on the flag covers spurious wakeups; a request made while a
						// frame was still being drawn is still seen here, so it is not lost.
						while (!framePending)
							frameLock.wait();
						framePending = false;
					} catch (InterruptedException e) {
						// release interrupts this wait, and continue goes back to the while
						// (running) check, which then ends the thread.
						continue;
					}
				}

				// The frame is drawn outside frameLock, so requestFrame can take the lock without
				// waiting for a frame to finish.
				drawFrame();
				synchronized (bitmapLock) {
					frameReady = true;
					bitmapLock.notify();
				}
			}

		}
	};

	public DashboardRenderer(Context context, int width, int height,
			TripRecorder track, KeyframeState state) {
		paused = false;
		this.hideExtras = PrefRegistry.GeneralPrefs.elmEnabled.getValue();

		this.context = context;
		this.state = state;

		// Start the drawing thread.
		renderThread.start();
		renderThread.setName("Bitmap Thread 1");
		renderThread.setPriority(Thread.MAX_PRIORITY);

		this.track = track;
		// Sorts ascending by position; the parameter names are swapped, but the subtraction is
		// first argument minus second.
		Collections.sort(track.maximaTracker.maxima, new Comparator<Maximum>() {

			@Override
			public int compare(Maximum object2, Maximum object1) {
				return object2.getPosition() - object1.getPosition();
			}
			
		});
		// Duplicates by equals are dropped while the sorted order is kept, so each distinct event
		// flashes only once.
		ArrayList<Maximum> newEvents = new ArrayList<Maximum>();
		for (Object m : track.maximaTracker.maxima) {
			if (!newEvents.contains(m))
				newEvents.add((Maximum) m);
		}
		this.events = newEvents.iterator();
		// Loads the first head event so that drawFrame can compare it against the current segment.
		advance();
		
		this.width = width;
		this.height = height;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(track.getStartTime());

		// Combines the locale's date format with the 24-hour HH:mm pattern, giving text such as
		// "3/14/2021, 09:05".
		timeText = String.format("%s, %s", DateFormat.getDateFormat(context)
				.format(new Date(calendar.getTimeInMillis())), timeFormat
				.format(calendar.getTime()));
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);

		ringPaint = new Paint();
		ringPaint.setStrokeWidth(2);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setColor(Color.RED);

		alertPaint.setStyle(Style.FILL);
		alertPaint.setColor(Color.RED);

		// Every frame is drawn into this single bitmap, and requestFrame erases it to transparent
		// before each request.
		this.frameBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);

		this.routeBitmap = renderTrack(height * 0.33f,
				height * 0.33f);

		// Gauge backgrounds are sized from the width; at 1920 pixels wide, d1 is 211 and d2 is
		// 345.
		int d1 = (int) (0.11 * width);
		int d2 = (int) (0.18 * width);

		Bitmap smallIcon = BitmapCache.getBitmap(context.getResources(),
				Drawables.gaugeBackground, d1, d1, true);
		Bitmap mediumIcon = BitmapCache.getBitmap(context.getResources(),
				Drawables.gaugeBackground, d2, d2, true);

		// Each label anchor below shares its icon's center x, so the labels and values are
		// centered under that icon.
		leftIcon = new CenteredIcon(smallIcon, width * 0.21666666666666667,
				height * 0.8898148148148148);
		labelAnchor1 = new Point(leftIcon.center.x,
				(int) (height * 0.9314814814814815));
		labelAnchor2 = new Point(leftIcon.center.x,
				(int) (height * 0.9638888888888889));

		midLeftIcon = new CenteredIcon(mediumIcon, width * 0.3671875,
				height * 0.8277777777777777);

		titleAnchor = new Point(midLeftIcon.center.x,
				(int) (height * 0.8916666666666667));
		lapAnchor = new Point(midLeftIcon.center.x,
				(int) (height * 0.9444444444444444));

		midRightIcon = new CenteredIcon(mediumIcon, width * 0.6328125,
				height * 0.8277777777777777);
		labelAnchor3 = new Point(midRightIcon.center.x,
				(int) (height * 0.8916666666666667));
		labelAnchor4 = new Point(midRightIcon.center.x,
				(int) (height * 0.9444444444444444));

		rightIcon = new CenteredIcon(smallIcon, width * 0.7833333333333333,
				height * 0.8898148148148148);
		labelAnchor5 = new Point(rightIcon.center.x,
				(int) (height * 0.9314814814814815));
		labelAnchor6 = new Point(rightIcon.center.x,
				(int) (height * 0.9638888888888889));

		speedPaint = new Paint();
		speedPaint.setColor(Color.WHITE);
		speedPaint.setAntiAlias(true);
		speedPaint.setTextAlign(Align.CENTER);
		// Text sizes scale with the height; at 1080 pixels high, speedPaint is 18, valuePaint 27,
		// labelPaint 36, lapPaint about 56.8 and numberPaint 67.5.
		speedPaint.setTextSize(height / 60f);
		speedPaint.setTypeface(Typeface.createFromAsset(
				context.getAssets(), "fonts/BMWTABd0.ttf"));

		valuePaint = new Paint(speedPaint);
		valuePaint.setTextSize(height / 40f);

		labelPaint = new Paint(speedPaint);
		labelPaint.setTextSize(height / 30f);

		lapPaint = new Paint(speedPaint);
		lapPaint.setTextSize(height / 19f);

		numberPaint = new Paint(speedPaint);
		numberPaint.setTextSize(height / 16f);

		smallPaint = new Paint(speedPaint);
		smallPaint.setTextSize(height / 35f);

		trackNamePos = new Point((int) (width * 0.01), (int) (height * 0.99));
		trackLengthPos = new Point((int) (width * 0.01), (int) (height * 0.95));
		timePos = new Point((int) (width * 0.01), (int) (height * 0.91));

		lapValuePos = new Point((int) (width * 0.99), (int) (height * 0.91));
		lapTimePos = new Point((int) (width * 0.99), (int) (height * 0.87));
		
		// Overrides the right-aligned positions set just above; both stay right-aligned because
		// drawFrame sets valuePaint to RIGHT.
		if (hideExtras) {
			lapValuePos = new Point((int) (width * 0.24),
					(int) (height * 0.95));
			lapTimePos = new Point((int) (width * 0.8), (int) (height * 0.95));
		}

		brakeBar = new Rect((int) (width * 0.4734375),
				(int) (height * 0.7611111111111111), (int) (width * 0.4942708333333333),
				(int) (height * 0.8907407407407407));
		throttleBar = new Rect((int) (width * 0.5057291666666667),
				(int) (height * 0.7611111111111111), (int) (width * 0.5265625),
				(int) (height * 0.8907407407407407));

		// Both gradients run vertically from the bar bottoms up to the bar tops, dark to bright,
		// and CLAMP holds the end colours past those limits.
		float positions[] = new float[] { 0, 1 };
		int[] greenDist = new int[] { Color.rgb(12, 63, 12),
				Color.rgb(25, 127, 25) };
		int[] redDist = new int[] { Color.rgb(127, 0, 0), Color.rgb(242, 0, 0) };

		throttleGradient = new LinearGradient(brakeBar.left, brakeBar.bottom,
				brakeBar.left, throttleBar.top, greenDist, positions,
				Shader.TileMode.CLAMP);
		brakeGradient = new LinearGradient(brakeBar.left, brakeBar.bottom,
				brakeBar.left, throttleBar.top, redDist, positions,
				Shader.TileMode.CLAMP);

		throttlePos = new Point((int) (width * 0.5161458333333333),
				(int) (height * 0.9120370370370371));
		brakePos = new Point((int) (width * 0.48385416666666664),
				(int) (height * 0.9120370370370371));

		// Value text is drawn right-aligned at gearPos; with the format enabled it ends at the bar
		// center, otherwise at the bar's left edge.
		if (BaseApplication.getVehicleProfile().leanFormat.isEnabled()) {
			gearPos = new Point(throttleBar.centerX(),
					(int) (height * 0.7509259259259259));
		} else {
			gearPos = new Point(throttleBar.left,
					(int) (height * 0.7509259259259259));
		}

		if (BaseApplication.getVehicleProfile().cadenceFormat.isEnabled()) {
			clutchPos = new Point(throttleBar.centerX(), (int) (height * 0.95));
		} else {
			clutchPos = new Point(throttleBar.left, (int) (height * 0.95));
		}

		numberPos = new Point((int) (width * 0.5), (int) (height * 0.6990740740740741));

		flashBox1 = new Rect((int) (width * 0.3359375),
				(int) (height * 0.8981481481481481), (int) (width * 0.3984375),
				(int) (height * 0.9537037037037037));
		flashBox2 = new Rect((int) (width * 0.59375), (int) (height * 0.8981481481481481),
				(int) (width * 0.671875), (int) (height * 0.9537037037037037));
		flashBox3 = new Rect((int) (width * 0.7625), (int) (height * 0.9342592592592592),
				(int) (width * 0.8041666666666667), (int) (height * 0.9703703703703703));
		flashBox4 = new Rect((int) (width * 0.46875),
				(int) (height * 0.9203703703703704), (int) (width * 0.53125),
				(int) (height * 0.9564814814814815));
		flashBox5 = new Rect((int) (width * 0.4661458333333333),
				(int) (height * 0.7212962962962963), (int) (width * 0.5338541666666666),
				(int) (height * 0.7574074074074074));

		// The steering bar grows from the horizontal center by up to barScale pixels, 132 at a
		// width of 1920.
		barScale = width * 0.06875;
		steeringBar = new Rect((int) (width * 0.5), (int) (height * 0.9694444444444444),
				(int) (width * 0.5), (int) (height * 0.9805555555555555));

		dotRadius = width * 0.005f;

		// Must run after track is assigned, because it reads track's point count and altitudes.
		computeDistances();

	}

	private Bitmap renderTrack(float width, float height) {

		// Keeps a 5% margin on each side: for a 356 pixel square the drawing box is 320 pixels and
		// the offset is 17.
		int w = (int) width, h = (int) height;
		int bw = (int) (w * 0.9), bh = (int) (h * 0.9);
		int offset = (int) (w * 0.05);
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		try {
			// Holds two ints per recorded point; getStatus is taken as the point count, so
			// track.points must have at least that many entries.
			int[] coords = new int[track.getStatus() * 2];
			Point temp = new Point();
			// Coordinates are kept relative to the first point, so the first pair is 0,0 and the
			// bounding box always contains the origin.
			projectToPoint(track.points[0], temp);
			int x0 = temp.x, y0 = temp.y;
			int minx = 0, maxx = 0, miny = 0, maxy = 0;
			coords[0] = 0;
			coords[1] = 0;
			for (int i = 2; i < coords.length; i += 2) {
				projectToPoint(track.points[i / 2], temp);
				coords[i] = temp.x - x0;
				coords[i + 1] = temp.y - y0;

				// The else-if is enough because the extremes start at 0: a value cannot be below
				// minx and above maxx at once.
				if (coords[i] < minx) {
					minx = coords[i];
				} else if (coords[i] > maxx) {
					maxx = coords[i];
				}

				if (coords[i + 1] < miny) {
					miny = coords[i + 1];
				} else if (coords[i + 1] > maxy) {
					maxy = coords[i + 1];
				}
			}

			float _w = maxx - minx;
			float _h = maxy - miny;

			// Each ratio is projected units per pixel needed to fit that axis into the drawing
			// box.
			float rw = Math.abs(_w / bw);
			float rh = Math.abs(_h / bh);

			float offx = 0, offy = 0, scale = 0;
			// The larger ratio, padded by 10%, sets one scale for both axes, and the other axis is
			// centered. For example, with bw=bh=320, a 6400 by 3200 span gives rw=20 and rh=10;
			// scale is 22 and offy=(7040-3200)/2-miny.
			if (rh >= rw) {
				scale = rh * 1.1f;
				float _wc = bw * scale;
				offx = (_wc - _w) / 2 - minx;
				offy = -miny;
			} else {
				scale = rw * 1.1f;
				float _hc = bh * scale;
				offx = -minx;
				offy = (_hc - _h) / 2 - miny;
			}

			routePoints = new int[coords.length];
			// The first point is truncated while later ones are rounded; that pair only starts the
			// first line segment.
			routePoints[0] = (int) ((coords[0] + offx) / scale + offset);
			routePoints[1] = (int) ((coords[1] + offy) / scale + offset);

			int oldx = routePoints[0], oldy = routePoints[1];

			paint.setColor(Color.GRAY);
			paint.setStrokeWidth(3);
			for (int i = 2; i < coords.length; i += 2) {
				routePoints[i] = Math
						.round((coords[i] + offx) / scale + offset);
				routePoints[i + 1] = Math.round((coords[i + 1] + offy) / scale
						+ offset);
				// Skips segments whose ends round to the same pixel, so dense recordings don't
				// redraw one spot.
				if (routePoints[i] != routePoints[i - 2]
						|| routePoints[i - 1] != routePoints[i + 1]) {
					canvas.drawLine(oldx, oldy, routePoints[i],
							routePoints[i + 1], paint);
				}

				oldx = routePoints[i];
				oldy = routePoints[i + 1];
			}

		} catch (Exception e) {
			Log.e("test", "EX", e);
		}

		return output;
	}

	/**
	 * distances[i] is the running total of track.altitudes[1..i], truncated to int;
	 * distances[0] is 0.
	 */
	void computeDistances() {
		// The array has one entry per recorded point, so drawFrame can index it by segmentIndex,
		// just as it does dataFlags and routePoints.
		int l = track.getStatus();
		distances = new int[l];
		double total = 0;
		for (int i = 1; i < l; i++) {
			total += track.altitudes[i];
			distances[i] = (int) total;
		}

	}

	boolean released = false;

	public void release() {

		// Guards against a second call, which would recycle the bitmaps again and dereference the
		// fields nulled at the end.
		if (released)
			return;

		released = true;

		// Clearing running under frameLock means the render thread either sees it before waiting
		// or is woken by the interrupt.
		synchronized (frameLock) {
			running = false;
			renderThread.interrupt();
		}

		// Waits for the render thread to finish any frame it is drawing before the bitmaps go.
		boolean interrupted = false;
		// join is retried if this thread is interrupted, and the interrupt is restored afterwards;
		// the bitmaps are recycled only after the render thread has ended.
		while (renderThread.isAlive()) {
			try {
				renderThread.join();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted)
			Thread.currentThread().interrupt();

		// midLeftIcon and midRightIcon share one bitmap, so that bitmap is recycled twice here.
		frameBitmap.recycle();
		frameBitmap = null;
		leftIcon.bitmap.recycle();
		midLeftIcon.bitmap.recycle();
		midRightIcon.bitmap.recycle();
		rightIcon.bitmap.recycle();

		routeBitmap.recycle();

		leftIcon = midLeftIcon = midRightIcon = rightIcon = null;
		events = null;
		track = null;
	}

	final Rect scratchRect = new Rect();

	/**
	 * Runs on the render thread. Each flash block below takes the head event when it is at or
	 * before the current segment and matches its type. It shows that value in a red box for 60
	 * frames, then moves to the next event. Several events on one segment can be used up in one
	 * frame only in the order the blocks are checked.
	 */
	void drawFrame() {

		// frameCanvas must already be set by requestFrame, because this method draws only into
		// that canvas.
		Canvas canvas = this.frameCanvas;
		// Alignments are reset each frame because later steps in this method and drawLabels switch
		// these shared paints to RIGHT or LEFT.
		labelPaint.setTextAlign(Align.CENTER);
		speedPaint.setTextAlign(Align.CENTER);

		// Type 1 flashes the position readout; the comparison uses <=, so an event skipped over by
		// a jump in segmentIndex still fires.
		if (current != null && current.getPosition() <= this.state.segmentIndex
				&& current.getType() == 1) {
			flashTicks1 = 60;
			flashValue1 = current.getValue();
			advance();
		}

		if (flashTicks1 > 0) {
			--flashTicks1;
			canvas.drawRect(flashBox1, ringPaint);
			canvas.drawText(BaseApplication.getVehicleProfile().positionFormat
					.format(flashValue1), lapAnchor.x,
					lapAnchor.y, lapPaint);
		} else {
			canvas.drawText(BaseApplication.getVehicleProfile().positionFormat
					.format(state.scaledPosition), lapAnchor.x,
					lapAnchor.y, lapPaint);
		}

		// Speed is drawn only when extras are shown; its label is skipped the same way in
		// drawLabels.
		if (!hideExtras)
		canvas.drawText(BaseApplication.getVehicleProfile().speedFormat
				.format(state.rawSpeed), labelAnchor2.x,
				labelAnchor2.y, labelPaint);

		if (current != null
				&& current.getPosition() <= this.state.segmentIndex
				&& current.getType() == 2) {
			flashTicks2 = 60;
			flashValue2 = current.getValue();
			advance();
		}

		if (flashTicks2 > 0) {
			--flashTicks2;
			canvas.drawRect(flashBox2, ringPaint);
			canvas.drawText(
					BaseApplication.getVehicleProfile().altitudeFormat.format(flashValue2),
					labelAnchor4.x, labelAnchor4.y,
					lapPaint);
		} else {
			canvas.drawText(
					BaseApplication.getVehicleProfile().altitudeFormat.format(state.rawAltitude),
					labelAnchor4.x, labelAnchor4.y,
					lapPaint);
		}

		if (current != null
				&& current.getPosition() <= this.state.segmentIndex
				&& current.getType() == 3) {
			flashTicks3 = 60;
			flashValue3 = current.getValue();
			advance();
		}

		if (flashTicks3 > 0) {
			--flashTicks3;
			canvas.drawRect(flashBox3, ringPaint);
			canvas.drawText(
					BaseApplication.getVehicleProfile().powerFormat.format(flashValue3),
					labelAnchor6.x, labelAnchor6.y,
					labelPaint);
		} else {
			if (!hideExtras)
			canvas.drawText(
					BaseApplication.getVehicleProfile().powerFormat.format(state.rawPower),
					labelAnchor6.x, labelAnchor6.y,
					labelPaint);
		}

		// Whole seconds are split into minutes and seconds: timeMs 125500 gives 125 s, shown as "2
		// min 05s".
		String elapsedTime = String.format("%d min %02ds",
				(int) (this.state.timeMs / 1000.0) / 60,
				(int) (this.state.timeMs / 1000.0) % 60);
		valuePaint.setTextAlign(Align.RIGHT);
		canvas.drawText(elapsedTime, lapTimePos.x,
				lapTimePos.y, valuePaint);

		// The running distance for the current segment is formatted with its unit, and the text is
		// drawn right-aligned because valuePaint was just set to RIGHT.
		String trackTimeLabel = String.format("%s %s", BaseApplication.getVehicleProfile().distanceFormat.format(distances[state.segmentIndex]), BaseApplication.getVehicleProfile().distanceFormat.unit(distances[state.segmentIndex]));

		canvas.drawText(trackTimeLabel, lapValuePos.x,
				lapValuePos.y, valuePaint);

		scratchRect.set(throttleBar);
		// A throttle of 1 fills the whole bar, and 0.5 fills it from the bottom to half its
		// height.
		scratchRect.top = (int) (throttleBar.bottom - throttleBar.height()
				* this.state.throttle);

		gaugePaint.setShader(throttleGradient);
		canvas.drawRect(scratchRect, gaugePaint);
		canvas.drawText("THR", throttlePos.x, throttlePos.y,
				speedPaint);

		scratchRect.set(brakeBar);
		// Brake fill comes from negative rawLean: -5 fills half the bar, anything at or below -10
		// fills all of it, and values above -2 draw no fill.
		if ((this.state.rawLean <= -2)) {
			gaugePaint.setShader(brakeGradient);
			scratchRect.top = (int) (brakeBar.bottom - brakeBar.height()
					* Math.min(this.state.rawLean / (-10.), 1));
			canvas.drawRect(scratchRect, gaugePaint);
		}
		canvas.drawText("BRK", brakePos.x, brakePos.y,
				speedPaint);

		if (current != null
				&& current.getPosition() <= this.state.segmentIndex
				&& (current.getType() == 5 || current.getType() == 6)) {
			flashTicks5 = 60;
			flashValue5 = current.getValue();
			advance();
		}

		labelPaint.setTextAlign(Align.RIGHT);
		if (flashTicks5 > 0) {
			--flashTicks5;
			canvas.drawRect(flashBox5, ringPaint);
			canvas.drawText(BaseApplication.getVehicleProfile().leanFormat.format(flashValue5),
					gearPos.x, gearPos.y,
					labelPaint);
		} else {

			canvas.drawText(BaseApplication.getVehicleProfile().leanFormat.format(state.rawLean),
					gearPos.x, gearPos.y,
					labelPaint);
		}

		// Cadence is clamped to ±15 and mapped to ±barScale; cadence 7.5 with a barScale of 132
		// gives a 66-pixel bar.
		double pos = Math.max(Math.min(this.state.cadence / 15.0, 1.0), -1.0);
		double w = barScale * pos;
		
		steeringBar.right = (int) (steeringBar.left + w);
		
		canvas.drawRect(steeringBar, alertPaint);
		
		float end = (float) (steeringBar.height());
		
		// The circle at the bar's origin has a radius equal to the bar height, and the marker at
		// its tip is 25% larger.
		canvas.drawCircle((float)steeringBar.left, (float)steeringBar.centerY(), end, alertPaint);
		canvas.drawCircle((float)(steeringBar.left + w), (float)steeringBar.centerY(), end * 1.25f, alertPaint);

		if (current != null
				&& current.getPosition() <= this.state.segmentIndex
				&& current.getType() == 4) {
			flashTicks4 = 60;
			flashValue4 = current.getValue();
			advance();
		}

		labelPaint.setTextAlign(Align.RIGHT);
		if (flashTicks4 > 0) {
			--flashTicks4;
			canvas.drawRect(flashBox4, ringPaint);
			canvas.drawText(
					BaseApplication.getVehicleProfile().cadenceFormat.format(flashValue4),
					clutchPos.x, clutchPos.y,
					labelPaint);
		} else {

			canvas.drawText(
					BaseApplication.getVehicleProfile().cadenceFormat.format(state.cadence),
					clutchPos.x, clutchPos.y,
					labelPaint);
		}

		// A value of 0 or below shows a dash instead of a number.
		int gear = this.track.dataFlags[this.state.segmentIndex];
		if (gear > 0)
			canvas.drawText(Integer.toString(gear), numberPos.x,
					numberPos.y, numberPaint);
		else
			canvas.drawText("-", numberPos.x, numberPos.y,
					numberPaint);

		// Marks the current position on the route with a dot; the coordinates are routeBitmap
		// pixels, which line up because drawLabels paints that bitmap at 0,0.
		int index = this.state.segmentIndex * 2;

		canvas.drawCircle(routePoints[index], routePoints[index + 1], dotRadius,
				alertPaint);

	}

	public void requestFrame(double length) {
		// The bitmap is cleared and the canvas replaced before the request is posted, so the
		// render thread never draws onto a stale frame.
		this.frameBitmap.eraseColor(0);

		this.frameCanvas = new Canvas(this.frameBitmap);

		// Cleared before the request so that awaitBitmap blocks until the new frame is finished,
		// not just the previous one.
		this.frameReady = false;
		synchronized (frameLock) {
			framePending = true;
			frameLock.notify();
		}

	}

	public void drawLabels(Bitmap bmp) {
		Canvas canvas = new Canvas(bmp);

		speedPaint.setTextAlign(Align.CENTER);
		// Draws the fixed labels that drawFrame does not redraw; the labels are centered at the
		// anchors just above each value.
		canvas.drawText(BaseApplication.getVehicleProfile().positionFormat.label(),
				titleAnchor.x, titleAnchor.y, speedPaint);
		if (!hideExtras)
		canvas.drawText(BaseApplication.getVehicleProfile().speedFormat.label(), labelAnchor1.x,
				labelAnchor1.y, speedPaint);
		canvas.drawText(
				BaseApplication.getVehicleProfile().altitudeFormat.label(),
				labelAnchor3.x, labelAnchor3.y,
				speedPaint);
		if (!hideExtras)
		canvas.drawText(BaseApplication.getVehicleProfile().powerFormat.label(), labelAnchor5.x,
				labelAnchor5.y, speedPaint);

		valuePaint.setTextAlign(Align.LEFT);
		String carName = track.car.getName();
		canvas.drawText(carName, trackNamePos.x, trackNamePos.y,
				valuePaint);
		canvas.drawText(this.track.locality, trackLengthPos.x,
				trackLengthPos.y, valuePaint);
		canvas.drawText(this.timeText, timePos.x, timePos.y, valuePaint);

		scratchRect.setEmpty();
		// The height of "O" gives a small gap: units are drawn left-aligned at 0.2 of its width to
		// the right of the right-aligned values at gearPos and clutchPos.
		speedPaint.getTextBounds("O", 0, 1, scratchRect);
		speedPaint.setTextAlign(Align.LEFT);
		canvas.drawText(BaseApplication.getVehicleProfile().leanFormat.label(), gearPos.x
				+ scratchRect.width() * 0.2f, gearPos.y, speedPaint);
		canvas.drawText(BaseApplication.getVehicleProfile().cadenceFormat.label(),
				clutchPos.x + scratchRect.width() * 0.2f, clutchPos.y,
				speedPaint);

		// The route goes in the top-left corner, matching the coordinates drawFrame uses for the
		// position dot.
		canvas.drawBitmap(routeBitmap, 0, 0, bitmapPaint);

	}

	// Spherical Mercator projection, scaled by 10.
	void projectToPoint(LatLng latLng, Point point) {
		double x, y;
		double R;

		R = 6378137;

		// Northing is negated so that north points up on screen, where y grows downward; both axes
		// are rounded to whole units.
		y = Math.log(Math.tan(Math.toRadians(latLng.latitude) / 2.0
				+ 0.7853981633974483)) * R * -10.0;
		x = Math.toRadians(latLng.longitude) * R * 10.0;

		point.y = (int) Math.round(y);
		point.x = (int) Math.round(x);
	}

	/**
	 * Moves the event queue forward one element, and sets current to null at the end so the flash
	 * checks stop.
	 */
	void advance() {
		if (events.hasNext())
			current = events.next();
		else
			current = null;
	}

	public Bitmap awaitBitmap() {

		while (true) {
			synchronized (bitmapLock) {
				// Interrupts are ignored and the wait goes on; the returned bitmap is not touched
				// by the render thread until the next requestFrame.
				if (frameReady)
					return frameBitmap;
				try {
					bitmapLock.wait();
				} catch (InterruptedException e) {
				}
			}
		}

	}

	class CenteredIcon {
		public Bitmap bitmap;
		public Point center;
		public int left, top;

		public CenteredIcon(Bitmap bitmap, double cx, double cy) {
			this.bitmap = bitmap;
			this.center = new Point((int) cx, (int) cy);
			// left and top place the bitmap so its center falls on center; a 211-pixel-wide icon
			// at x=416 gets left=310.
			this.left = (int) (center.x - bitmap.getWidth() * 0.5);
			this.top = (int) (center.y - bitmap.getHeight() * 0.5);
		}

	}

}
