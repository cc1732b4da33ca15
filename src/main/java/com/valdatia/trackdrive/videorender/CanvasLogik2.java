/*
 * Builds a transparent overlay bitmap for each video frame from driving data: speed, rpm, torque
 * and power values, throttle/brake and longitudinal g bars, a lateral g bar, gear, elapsed time,
 * distance and a dot on a track map. The constructor sorts and de-duplicates the track's maxima,
 * lays out every position as a fraction of the output width and height, renders the track map once
 * and sums distances. drawStatics paints the parts that never change onto a separate mask. Per
 * frame, the caller calls drawBitmap2 to wake the worker thread, which runs draw2 using the
 * current values in calc, then calls waitForThreads to get the finished bitmap. close stops the
 * worker and recycles the bitmaps.
 */
package com.valdatia.trackdrive.videorender;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.Maxima;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class CanvasLogik2 {

	/**
	 * Holds a bitmap with its centre, and stores x,y as the top-left corner that centres it there;
	 * a 100 px bitmap centred at (300, 200) gets x=250, y=150.
	 */
	class PositionedBitmap {
		public Bitmap bmp;
		public Point center;
		public int x;
		public int y;

		public PositionedBitmap(Bitmap bmp, double centerx, double centery) {
			this.bmp = bmp;
			this.center = new Point((int) centerx, (int) centery);
			this.x = (int) (center.x - bmp.getWidth() * 0.5);
			this.y = (int) (center.y - bmp.getHeight() * 0.5);
		}
	}

	/**
	 * Solid red fill shared by the lateral g bar, its two circles and the position dot on the
	 * track map.
	 */
	Paint gbarPaint = new Paint();

	/**
	 * Its shader is switched between the green and red gradients before each bar is drawn in
	 * draw2.
	 */
	Paint shaderpaint = new Paint();

	/**
	 * Number of draw2 calls for which a reached maximum stays frozen in its gauge with a red box,
	 * instead of the live value.
	 */
	final static int MAX_TIME_FRAMES = 60;

	private final SimpleDateFormat hour_minute_format = new SimpleDateFormat("HH:mm");

	/**
	 * Pixel length of the lateral g bar at full scale (|gq| of 15 or more), set to w * 0.06875.
	 */
	double gbarSize = 0;

	/**
	 * Cleared by close so that the worker loop ends.
	 */
	boolean thread2_run = true;

	Object thread2_lock = new Object();

	/**
	 * Set by the worker under readylock after draw2 finishes; drawBitmap2 resets it and
	 * waitForThreads returns once it is true.
	 */
	boolean t2_ready = false;

	/**
	 * Set by drawBitmap2 under thread2_lock; the worker clears it before drawing, so each request
	 * yields one draw2 call.
	 */
	boolean t2_requested = false;

	Object readylock = new Object();

	/**
	 * Worker loop: waits on thread2_lock for a request, draws outside the lock, then signals
	 * readylock.
	 */
	Thread thread2 = new Thread() {

		@Override
		public void run() {

			while (thread2_run) {

				synchronized (thread2_lock) {
					try {
						while (!t2_requested) thread2_lock.wait();
						t2_requested = false;
					} catch (InterruptedException e) {
						// Rechecks thread2_run, so the interrupt sent by close ends the loop;
						// otherwise the worker simply waits again.
						continue;
					}
				}
				draw2();

				synchronized (readylock) {
					t2_ready = true;
					readylock.notify();
				}
			}
		}
	};

	/**
	 * Scratch rectangle reused by draw2 for bar shapes and text bounds, so no rectangle is
	 * allocated per frame.
	 */
	Rect tempRect = new Rect();

	boolean closed = false;

	Context context;
	/**
	 * Bitmaps der Strecke und der Nadeln
	 **/
	Bitmap trackPic;
	PositionedBitmap nadel_nm;
	Point nm_einh;
	Point nm_wert;
	PositionedBitmap nadel_kmh;
	Point kmh_einh;
	Point kmh_wert;
	PositionedBitmap nadel_rpm;
	Point rpm_einh;
	Point rpm_wert;
	PositionedBitmap nadel_ps;
	Point ps_einh;
	Point ps_wert;

	/**
	 * allg. Textpaint Objekte
	 **/
	Paint textpaint8;
	Paint textpaint18;
	Paint textpaint24;
	Paint textpaint38;
	Paint textpaint46;
	Paint textpainttimes;
	/**
	 * allg. Textpositionen
	 **/
	Point p_fzg_name;
	Point p_ort;
	Point p_datum;

	Point p_strecke;
	Point p_zeit;
	/**
	 * Thr, G-Längs, G-Quer und Gang
	 **/
	Rect rect_glangs;
	Rect rect_thr;
	LinearGradient gradient_green;
	LinearGradient gradient_rot;
	Point p_thr;
	Point p_glangs_einh_unten;
	Point p_glangs_oben_kombi;
	Point p_gquer_unten_kombi;
	Point p_gang;

	/** MAXIMA - Darstellung **/
	int max_count_kmh;
	float max_wert_kmh;
	int max_count_rpm;
	float max_wert_rpm;
	int max_count_ps;
	float max_wert_ps;
	int max_count_gl;
	float max_wert_gl;
	int max_count_gq;
	float max_wert_gq;
	Rect rect_max_kmh;
	Rect rect_max_rpm;
	Rect rect_max_ps;
	Rect rect_max_gq;
	Rect rect_max_gl;
	/**
	 * Its left edge stays at half the width; draw2 moves only its right edge each frame.
	 */
	Rect rect_gbar;
	/**
	 * Radius of the position dot on the track map, 0.5% of the width.
	 */
	float mapkringelradius;

	/**
	 * x,y pixel pairs for each track point, filled by drawTrack; point wp is at [wp*2] and
	 * [wp*2+1]. drawStatics draws trackPic at the origin, so draw2 uses these coordinates without
	 * shifting them.
	 */
	int[] trackpos;

	/**
	 * Whole-unit cumulative distance per track point, indexed by calc.wp.
	 */
	int[] strecke;

	WertCalculator calc;

	Iterator<Maxima> maxIter;
	/**
	 * Next maximum in position order that has not been shown yet; null once the list is used up.
	 */
	Maxima nextMax;

	/**
	 * Canvas on bmp; a new one is made in each drawBitmap2 and read by draw2 on the worker thread.
	 */
	Canvas canvas2;

	Track mTrack;

	final int width;
	final int height;

	/**
	 * Date and time text, computed once in the constructor with the track id taken as epoch
	 * milliseconds.
	 */
	String datum;

	Paint filter;

	Paint maxPaint;

	/**
	 * Full-size frame bitmap; it is cleared on each request and returned by waitForThreads.
	 */
	Bitmap bmp;

	/**
	 * Advances the maxima cursor; a null result stops every maximum highlight, since each check in
	 * draw2 first tests nextMax != null.
	 */
	void nextMax() {
		if (maxIter.hasNext()) {
			nextMax = maxIter.next();
		} else {
			nextMax = null;
		}
	}

	void calcStrecke() {
		// Needs mTrack to be set, so the constructor calls this last.
		int ds = mTrack.getDrawSize();
		strecke = new int[ds];

		// Distance is accumulated with fractions and only the running total is cut to whole units.
		// For distances 0, 2.7 and 2.7 this gives 0, 2 and 5. data_distances[0] is never
		// read, and strecke[0] stays 0.
		double summe = 0;
		for (int i = 1; i < ds; i++) {
			summe += mTrack.data_distances[i];
			strecke[i] = (int) summe;
		}
	}

	public CanvasLogik2(Context c, int w, int h, Track track, WertCalculator calc) {

		this.context = c;
		this.calc = calc;

		// The worker starts before any field is set, but it only waits until drawBitmap2 is
		// called, and by then the constructor has finished.
		thread2.start();
		thread2.setName("Bitmap Thread 1");
		thread2.setPriority(Thread.MAX_PRIORITY);

		mTrack = track;

		/* Maxima nach Position sortieren */
		Collections.sort(track.maxMan.maximas, new Comparator<Maxima>() {

			@Override
			public int compare(Maxima o1, Maxima o2) {
				return o1.getPosition() - o2.getPosition();
			}
		});

		// Temporär generierte Liste ohne Duplikate
		ArrayList<Maxima> cleanList = new ArrayList<Maxima>();
		// Duplicates, as judged by Maxima.equals, are dropped so that each maximum triggers its
		// highlight only once.
		for (Maxima m : track.maxMan.maximas) {
			if (!cleanList.contains(m)) cleanList.add(m);
		}

		maxIter = cleanList.iterator();
		// Loads the first maximum so that draw2 can test it right away.
		nextMax();

		width = w;
		height = h;

		/* Datum String Vorberechnen */
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mTrack.getTrackID());
		String _datum = DateFormat.getDateFormat(c).format(new Date(calendar.getTimeInMillis()));
		String _uhrzeit = hour_minute_format.format(calendar.getTime());

		// Gives the locale's date format followed by HH:mm, separated by a comma.
		datum = String.format("%s, %s", _datum, _uhrzeit);

		/** Paintobjekte die immer gleich sind **/
		filter = new Paint();
		filter.setFilterBitmap(true);
		filter.setAntiAlias(true);

		maxPaint = new Paint();
		maxPaint.setStrokeWidth(2);
		maxPaint.setStyle(Paint.Style.STROKE);
		maxPaint.setColor(Color.RED);

		gbarPaint.setStyle(Paint.Style.FILL);
		gbarPaint.setColor(Color.RED);

		bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The track map is a square whose side is one third of the output height.
		trackPic = drawTrack(h * 0.33f, h * 0.33f);

		// Square needle bitmaps at 11% of the width for torque and power, and 18% for speed and
		// rpm; nadel_nm and nadel_ps share one Bitmap object, and nadel_kmh and nadel_rpm share
		// the other.
		Bitmap zeigernadel_klein = BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.zeigernadel_porsche,
				(int) (w * 0.11), (int) (w * 0.11), true);
		Bitmap zeigernadel_gross = BitmapHelper.getCachedBitmap(c.getResources(), R.drawable.zeigernadel_porsche,
				(int) (w * 0.18), (int) (w * 0.18), true);

		// All positions are fractions of w and h, so the layout scales with the output size; for
		// w=1000 the speed needle centre lands at x=367.
		nadel_nm = new PositionedBitmap(zeigernadel_klein, w * 0.21666666666666667, h * 0.8898148148148148);
		nm_einh = new Point((int) (0.21666666666666667 * w), (int) (h * 0.9314814814814815));
		nm_wert = new Point((int) (0.21666666666666667 * w), (int) (h * 0.9638888888888889));

		nadel_kmh = new PositionedBitmap(zeigernadel_gross, w * 0.3671875, h * 0.8277777777777777);
		kmh_einh = new Point((int) (0.3671875 * w), (int) (h * 0.8916666666666667));
		kmh_wert = new Point((int) (0.3671875 * w), (int) (h * 0.9444444444444444));

		nadel_rpm = new PositionedBitmap(zeigernadel_gross, w * 0.6328125, h * 0.8277777777777777);
		rpm_einh = new Point((int) (0.6328125 * w), (int) (h * 0.8916666666666667));
		rpm_wert = new Point((int) (0.6328125 * w), (int) (h * 0.9444444444444444));

		nadel_ps = new PositionedBitmap(zeigernadel_klein, w * 0.7833333333333333, h * 0.8898148148148148);
		ps_einh = new Point((int) (0.7833333333333333 * w), (int) (h * 0.9314814814814815));
		ps_wert = new Point((int) (0.7833333333333333 * w), (int) (h * 0.9638888888888889));

		// Base text paint; the others copy it and change only the size, so later alignment changes
		// to textpaint8 do not reach them. At h=1080 the sizes run from 18 px (textpaint8) to 67.5
		// px (textpaint46).
		textpaint8 = new Paint();
		textpaint8.setColor(Color.WHITE);
		textpaint8.setAntiAlias(true);
		textpaint8.setTextAlign(Paint.Align.CENTER);
		textpaint8.setTextSize(h / 60.0f);
		textpaint8.setTypeface(Typeface.createFromAsset(c.getAssets(), "fonts/BMWTABd0.ttf"));

		textpaint18 = new Paint(textpaint8);
		textpaint18.setTextSize(h / 40.0f);

		textpaint24 = new Paint(textpaint8);
		textpaint24.setTextSize(h / 30.0f);

		textpaint38 = new Paint(textpaint8);
		textpaint38.setTextSize(h / 19.0f);

		textpaint46 = new Paint(textpaint8);
		textpaint46.setTextSize(h / 16.0f);

		textpainttimes = new Paint(textpaint8);
		textpainttimes.setTextSize(h / 35.0f);

		// Left-hand text lines sit at 91, 95 and 99% of the height; right-hand lines sit at 87 and
		// 91%.
		p_fzg_name = new Point((int) (w * 0.01), (int) (h * 0.99));
		p_ort = new Point((int) (w * 0.01), (int) (h * 0.95));
		p_datum = new Point((int) (w * 0.01), (int) (h * 0.91));

		p_strecke = new Point((int) (w * 0.99), (int) (h * 0.91));
		p_zeit = new Point((int) (w * 0.99), (int) (h * 0.87));

		// The longitudinal g bar and the throttle bar share the same top and bottom, so one
		// vertical gradient fits both.
		rect_glangs = new Rect((int) (w * 0.4734375), (int) (h * 0.7611111111111111), (int) (w * 0.4942708333333333),
				(int) (h * 0.8907407407407407));
		rect_thr = new Rect((int) (w * 0.5057291666666667), (int) (h * 0.7611111111111111), (int) (w * 0.5265625),
				(int) (h * 0.8907407407407407));

		float[] pos = new float[] { 0f, 1f };

		int[] colorsGreen = new int[] { Color.rgb(12, 63, 12), Color.rgb(25, 127, 25) };
		int[] colorsRed = new int[] { Color.rgb(127, 0, 0), Color.rgb(242, 0, 0) };

		// Both gradients run straight up from the bars' bottom to their top, dark at the bottom
		// and bright at the top, and are clamped beyond that range.
		gradient_green = new LinearGradient(rect_glangs.left, rect_glangs.bottom, rect_glangs.left, rect_thr.top,
				colorsGreen, pos, Shader.TileMode.CLAMP);
		gradient_rot = new LinearGradient(rect_glangs.left, rect_glangs.bottom, rect_glangs.left, rect_thr.top,
				colorsRed, pos, Shader.TileMode.CLAMP);

		p_thr = new Point((int) (w * 0.5161458333333333), (int) (h * 0.9120370370370371));
		p_glangs_einh_unten = new Point((int) (w * 0.48385416666666664), (int) (h * 0.9120370370370371));
		p_glangs_oben_kombi = new Point(rect_thr.centerX(), (int) (h * 0.7509259259259259));
		p_gquer_unten_kombi = new Point(rect_thr.centerX(), (int) (h * 0.95));
		p_gang = new Point((int) (w * 0.5), (int) (h * 0.6990740740740741));

		rect_max_kmh = new Rect((int) (w * 0.3359375), (int) (h * 0.8981481481481481), (int) (w * 0.3984375),
				(int) (h * 0.9537037037037037));
		rect_max_rpm = new Rect((int) (w * 0.59375), (int) (h * 0.8981481481481481), (int) (w * 0.671875),
				(int) (h * 0.9537037037037037));
		rect_max_ps = new Rect((int) (w * 0.7625), (int) (h * 0.9342592592592592), (int) (w * 0.8041666666666667),
				(int) (h * 0.9703703703703703));
		rect_max_gq = new Rect((int) (w * 0.46875), (int) (h * 0.9203703703703704), (int) (w * 0.53125),
				(int) (h * 0.9564814814814815));
		rect_max_gl = new Rect((int) (w * 0.4661458333333333), (int) (h * 0.7212962962962963),
				(int) (w * 0.5338541666666666), (int) (h * 0.7574074074074074));
		gbarSize = w * 0.06875;
		// Starts with zero width, with left and right both at the horizontal centre.
		rect_gbar = new Rect((int) (w * 0.5), (int) (h * 0.9694444444444444), (int) (w * 0.5),
				(int) (h * 0.9805555555555555));
		mapkringelradius = w * 0.005f;

		calcStrecke();

	}

	/**
	 * Blocks until the worker finishes the requested draw2, then returns bmp. The loop handles
	 * interrupts and spurious wake-ups; calling it before any drawBitmap2 blocks until a frame is
	 * drawn.
	 */
	public Bitmap waitForThreads() {
		while (true) {
			synchronized (readylock) {
				if (t2_ready) return bmp;
				try {
					readylock.wait();
				} catch (InterruptedException e) {
					continue;
				}
			}
		}
	}
	
	
	/** das bitmap vom canvas2 kann nun entweder von der activity entnommen oder auf einen Bildschirm gemalt werden **/
	public void drawBitmap2(double timestamp) {
		// Runs on the caller's thread and writes to bmp, so the previous frame must have been
		// collected through waitForThreads before the next request.
		bmp.eraseColor(Color.TRANSPARENT);
		canvas2 = new Canvas(bmp);
		// Resets the flag before signalling, so waitForThreads cannot return the previous frame.
		t2_ready = false;
		synchronized (thread2_lock) {
			t2_requested = true;
			thread2_lock.notify();
		}
	}

	/**
	 * Paints the unit labels, car name, start location, date, lateral g unit and track map onto
	 * the given mask, to be drawn once rather than per frame. Alignments are set here because
	 * draw2 changes them on the shared paints.
	 */
	public void drawStatics(final Bitmap maske) {
		Canvas canvas = new Canvas(maske);

		/* die Einheiten */
		textpaint8.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(DDApp.units().speed.getEinheit(), kmh_einh.x, kmh_einh.y, textpaint8);
		canvas.drawText(DDApp.units().drehmo.getEinheit(), nm_einh.x, nm_einh.y, textpaint8);
		canvas.drawText(DDApp.units().drehzahl.getEinheit(), rpm_einh.x, rpm_einh.y, textpaint8);
		canvas.drawText(DDApp.units().leistung.getEinheit(), ps_einh.x, ps_einh.y, textpaint8);

		// ab hier die übrigen statischen Teile

		textpaint18.setTextAlign(Paint.Align.LEFT);

		/* Fahrzeugname */
		String fzg = mTrack.car.getFahrzeugName();
		canvas.drawText(fzg, p_fzg_name.x, p_fzg_name.y, textpaint18);

		/* OA_Startpunkt und Datum */
		final String ort = mTrack.oa_startpunkt;
		canvas.drawText(ort, p_ort.x, p_ort.y, textpaint18);
		canvas.drawText(datum, p_datum.x, p_datum.y, textpaint18);
		textpaint8.setTextAlign(Paint.Align.LEFT);
		// Left-aligned at the anchor where draw2 right-aligns the lateral g value, so the value
		// and unit sit side by side.
		canvas.drawText(DDApp.units().g_quer.getEinheit(), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y, textpaint8);

		canvas.drawBitmap(trackPic, 0, 0, filter);

	}

	/**
	 * Each gauge checks whether the head maximum has been reached (position <= calc.wp) and
	 * matches its type. Only the head is tested, so a maximum waits until all earlier ones are
	 * consumed, and several can go in one call if their types follow the order of the checks. For
	 * example, a speed maximum at point 120 freezes its value in a red box for the 60 calls after
	 * wp reaches 120.
	 */
	void draw2() {
		Canvas canvas = canvas2;

		textpaint24.setTextAlign(Paint.Align.CENTER);
		// Resets to CENTER because drawStatics leaves textpaint8 left-aligned.
		textpaint8.setTextAlign(Paint.Align.CENTER);

		// ---------------------------------------------------------------------------
		// GESCHWINDIGKEIT
		// ---------------------------------------------------------------------------
		if (nextMax != null && nextMax.getPosition() <= calc.wp && nextMax.getType() == Maxima.SPEED) {
			max_count_kmh = MAX_TIME_FRAMES;
			max_wert_kmh = nextMax.getWert();
			nextMax();
		}
		if (max_count_kmh > 0) {
			max_count_kmh--;
			canvas.drawRect(rect_max_kmh, maxPaint);
			canvas.drawText(DDApp.units().speed.getWert(max_wert_kmh), kmh_wert.x, kmh_wert.y, textpaint38);
		} else {
			canvas.drawText(DDApp.units().speed.getWert(calc.kmh), kmh_wert.x, kmh_wert.y, textpaint38);
		}

		// ---------------------------------------------------------------------------
		// DREHMOMENT
		// ---------------------------------------------------------------------------
		canvas.drawText(DDApp.units().drehmo.getWert(calc.nm), nm_wert.x, nm_wert.y, textpaint24);

		// ---------------------------------------------------------------------------
		// DREHZAHL
		// ---------------------------------------------------------------------------
		if (nextMax != null && nextMax.getPosition() <= calc.wp && nextMax.getType() == Maxima.RPM) {
			max_count_rpm = MAX_TIME_FRAMES;
			max_wert_rpm = nextMax.getWert();
			nextMax();
		}
		if (max_count_rpm > 0) {
			max_count_rpm--;
			canvas.drawRect(rect_max_rpm, maxPaint);
			canvas.drawText(DDApp.units().drehzahl.getWert(max_wert_rpm), rpm_wert.x, rpm_wert.y, textpaint38);
		} else {
			canvas.drawText(DDApp.units().drehzahl.getWert(calc.rpm), rpm_wert.x, rpm_wert.y, textpaint38);
		}

		// ---------------------------------------------------------------------------
		// LEISTUNG
		// ---------------------------------------------------------------------------
		if (nextMax != null && nextMax.getPosition() <= calc.wp && nextMax.getType() == Maxima.PS) {
			max_count_ps = MAX_TIME_FRAMES;
			max_wert_ps = nextMax.getWert();
			nextMax();
		}
		if (max_count_ps > 0) {
			max_count_ps--;
			canvas.drawRect(rect_max_ps, maxPaint);
			canvas.drawText(DDApp.units().leistung.getWert(max_wert_ps), ps_wert.x, ps_wert.y, textpaint24);
		} else {
			canvas.drawText(DDApp.units().leistung.getWert(calc.ps), ps_wert.x, ps_wert.y, textpaint24);
		}

		// ---------------------------------------------------------------------------
		// ZEIT
		// ---------------------------------------------------------------------------
		int zeit_sek = (int) (calc.timestamp / 1000.0);
		// For a timestamp of 125300 ms this gives 125 s, shown as "2 min 05s".
		final String zeit = String.format("%d min %02ds", zeit_sek / 60, zeit_sek % 60);
		textpaint18.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(zeit, p_zeit.x, p_zeit.y, textpaint18);

		// ---------------------------------------------------------------------------
		// STRECKE
		// ---------------------------------------------------------------------------
		float strecke_m = strecke[calc.wp];
		canvas.drawText(
				String.format("%s %s", DDApp.units().strecke.getWert(strecke_m),
						DDApp.units().strecke.getEinheit(strecke_m)), p_strecke.x, p_strecke.y, textpaint18);

		// ---------------------------------------------------------------------------
		// THR BRK
		// ---------------------------------------------------------------------------
		String sThr = "THR";
		tempRect.set(rect_thr);
		// A longitudinal g below -2 counts as braking: the label reads BRK and the red bar keeps
		// its full height; otherwise the green bar height is proportional to calc.thr, so 0.5
		// fills half.
		if (calc.glangs < -2.0f) {
			sThr = "BRK";
			shaderpaint.setShader(gradient_rot);
		} else {
			tempRect.top = (int) (rect_thr.bottom - rect_thr.height() * calc.thr);
			shaderpaint.setShader(gradient_green);
		}
		canvas.drawRect(tempRect, shaderpaint);
		canvas.drawText(sThr, p_thr.x, p_thr.y, textpaint8);

		// ---------------------------------------------------------------------------
		// GLANGS BALKEN
		// ---------------------------------------------------------------------------
		tempRect.set(rect_glangs);
		// Negative g is scaled against 15 and positive g against 10; for example, -7.5 and 5 both
		// fill half of the bar, in red and green respectively.
		if (calc.glangs < 0.0f) {
			shaderpaint.setShader(gradient_rot);
			tempRect.top = (int) (rect_glangs.bottom - rect_glangs.height() * calc.glangs / (-15.0));
		} else {
			shaderpaint.setShader(gradient_green);
			tempRect.top = (int) (rect_glangs.bottom - rect_glangs.height() * calc.glangs / 10.0);
		}
		canvas.drawRect(tempRect, shaderpaint);

		canvas.drawText(DDApp.units().g_langs.getEinheit(), p_glangs_einh_unten.x, p_glangs_einh_unten.y, textpaint8);
		// ---------------------------------------------------------------------------
		// GLANGS WERT OBEN
		// ---------------------------------------------------------------------------
		if (nextMax != null && nextMax.getPosition() <= calc.wp
				&& (nextMax.getType() == Maxima.GLACC || nextMax.getType() == Maxima.GLDEC)) {
			max_count_gl = MAX_TIME_FRAMES;
			max_wert_gl = nextMax.getWert();
			nextMax();
		}

		final String wert_string;
		if (max_count_gl > 0) {
			max_count_gl--;
			canvas.drawRect(rect_max_gl, maxPaint);
			wert_string = DDApp.units().g_langs.getWert(max_wert_gl);
		} else {
			wert_string = DDApp.units().g_langs.getWert(calc.glangs);
		}

		final String einh_str = DDApp.units().g_langs.getEinheit();

		float sharedWidth = 0.0f;
		tempRect.setEmpty();
		textpaint24.getTextBounds(wert_string, 0, wert_string.length(), tempRect);
		sharedWidth += tempRect.width();
		final int wertWidth = tempRect.width();
		// This call overwrites tempRect, so the value's width is kept in wertWidth for the unit's
		// x position below.
		textpaint8.getTextBounds(einh_str, 0, einh_str.length(), tempRect);
		sharedWidth += tempRect.width();

		final float abstand = sharedWidth * 0.1f;
		// For a 40 px value and a 20 px unit: abstand is 6 and the half width is 30.5. The value
		// is centred 30.5 px left of the anchor, and the unit is placed 6 + 40 px right of that.
		sharedWidth = (sharedWidth + 1.05f) / 2;

		textpaint24.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(wert_string, p_glangs_oben_kombi.x - sharedWidth, p_glangs_oben_kombi.y, textpaint24);
		textpaint8.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(einh_str, (p_glangs_oben_kombi.x - sharedWidth + abstand + wertWidth),
				p_glangs_oben_kombi.y, textpaint8);

		// ---------------------------------------------------------------------------
		// GQUER BALKEN
		// ---------------------------------------------------------------------------

		double gqpc = Math.max(Math.min(calc.gq / 15.0, 1.0), -1.0);
		double barwidth = gbarSize * gqpc;
		rect_gbar.right = (int) (rect_gbar.left + barwidth);
		canvas.drawRect(rect_gbar, gbarPaint);
		// The centre dot's radius equals the bar height, and the end dot is 1.25 times larger.
		final float mitte_radius = rect_gbar.height();
		canvas.drawCircle(rect_gbar.left, rect_gbar.centerY(), mitte_radius, gbarPaint);
		final float kringel_radius = mitte_radius * 1.25f;
		canvas.drawCircle((float) (rect_gbar.left + barwidth), rect_gbar.centerY(), kringel_radius, gbarPaint);

		// ---------------------------------------------------------------------------
		// GQUER WERT UNTEN
		// ---------------------------------------------------------------------------
		if (nextMax != null && nextMax.getPosition() <= calc.wp && nextMax.getType() == Maxima.GQ) {
			max_count_gq = MAX_TIME_FRAMES;
			max_wert_gq = nextMax.getWert();
			nextMax();
		}
		// Right-aligned so that the value ends where drawStatics started the unit text.
		textpaint24.setTextAlign(Paint.Align.RIGHT);
		if (max_count_gq > 0) {
			max_count_gq--;
			canvas.drawRect(rect_max_gq, maxPaint);
			canvas.drawText(DDApp.units().g_quer.getWert(max_wert_gq), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y,
					textpaint24);
		} else {
			canvas.drawText(DDApp.units().g_quer.getWert(calc.gq), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y,
					textpaint24);
		}

		// ---------------------------------------------------------------------------
		// GANG
		// ---------------------------------------------------------------------------

		final int gang = mTrack.data_gang[calc.wp];
		// Gear 0 or below is shown as a dash.
		if (gang > 0) {
			canvas.drawText(Integer.toString(gang), p_gang.x, p_gang.y, textpaint46);
		} else {
			canvas.drawText("-", p_gang.x, p_gang.y, textpaint46);
		}

		// ---------------------------------------------------------------------------
		// STRECKENKARTE
		// ---------------------------------------------------------------------------

		// aktuelle Position auf der Streckenkarte markieren
		int pos = calc.wp * 2;
		// The dot is drawn on the frame bitmap at the precomputed map pixel for the current point.
		canvas.drawCircle(trackpos[pos], trackpos[pos + 1], mapkringelradius, gbarPaint);

	}

	/** berechnet ein Bitmap mit dem Streckenverlauf */
	private Bitmap drawTrack(float sizex, float sizey) {
		int bitmap_width = (int) sizex;
		int bitmap_height = (int) sizey;

		int track_width = (int) (bitmap_width * 0.9);
		int track_height = (int) (bitmap_height * 0.9);
		// The margin comes from the width for both axes; the constructor passes a square size.
		int offset = (int) (bitmap_width * 0.05);

		Bitmap bmp = Bitmap.createBitmap(bitmap_width, bitmap_height, Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(bmp);

		Paint trackpaint = new Paint();
		trackpaint.setColor(Color.GRAY);
		trackpaint.setStrokeWidth(3.0f);
		trackpaint.setAntiAlias(true);

		try {
			int size = mTrack.getDrawSize();
			int[] tempWP = new int[size * 2];

			// The bounds start at 0, which is the first point's relative position, so they always
			// include it.
			int minX = 0;
			int maxX = 0;
			int minY = 0;
			int maxY = 0;

			Point point = new Point();

			/* punkte generieren und Grenzen herausfinden */
			mercator(mTrack.data_geos[0], point);
			int x_ref = point.x;
			int y_ref = point.y;
			tempWP[0] = 0;
			tempWP[1] = 0;
			for (int i = 2; i < size * 2; i += 2) {
				mercator(mTrack.data_geos[i / 2], point);
				tempWP[i] = point.x - x_ref;
				tempWP[i + 1] = point.y - y_ref;
				if (tempWP[i] < minX)
					minX = tempWP[i];
				else if (tempWP[i] > maxX) maxX = tempWP[i];
				if (tempWP[i + 1] < minY)
					minY = tempWP[i + 1];
				else if (tempWP[i + 1] > maxY)
					maxY = tempWP[i + 1];
			}

			/* Korrektur-Faktoren herausfinden */
			float faktor_x = Math.abs((maxX - minX) / (float) track_width);
			float faktor_y = Math.abs((maxY - minY) / (float) track_height);

			float faktor;
			float xOff;
			float yOff;

			if (faktor_y >= faktor_x) {
				faktor = faktor_y * 1.1f;
				// The narrower axis is centred: the minimum maps to half the track width minus
				// half the scaled span. The wider axis starts at the margin, with its minimum
				// mapped to offset.
				xOff = ((track_width * faktor) - (maxX - minX)) / 2f - minX;
				yOff = -minY;
			} else {
				faktor = faktor_x * 1.1f;
				xOff = -minX;
				yOff = ((track_height * faktor) - (maxY - minY)) / 2f - minY;
			}

			/* alles speichern und malen */
			trackpos = new int[tempWP.length];
			trackpos[0] = (int) ((tempWP[0] + xOff) / faktor + offset);
			trackpos[1] = (int) ((tempWP[1] + yOff) / faktor + offset);

			for (int i = 2; i < tempWP.length; i += 2) {
				trackpos[i] = (int) ((tempWP[i] + xOff) / faktor + offset);
				trackpos[i + 1] = (int) ((tempWP[i + 1] + yOff) / faktor + offset);
				// Skips segments whose ends round to the same pixel.
				if (trackpos[i] != trackpos[i - 2] || trackpos[i - 1] != trackpos[i + 1]) {
					cvs.drawLine(trackpos[i - 2], trackpos[i - 1], trackpos[i], trackpos[i + 1], trackpaint);
				}
			}

		} catch (Exception e) {
			Log.e("test", "EX", e);
		}

		return bmp;
	}

	/** mercator */
	public final static double RADIUS = 6378137;

	/**
	 * Spherical Mercator projection, with latitude and longitude in millionths of a degree and the
	 * radius in metres. Longitude 1° gives x of about 111319, and latitude 0 gives y of 0. y is
	 * negated so that north points up on screen.
	 */
	void mercator(GeoPoint gp, Point point) {
		point.y = -(int) (Math.log(Math.tan(Math.PI / 4.0 + Math.toRadians(gp.getLatitudeE6() / 1000000.0)
				/ 2.0)) * RADIUS);
		point.x = (int) (Math.toRadians(gp.getLongitudeE6() / 1000000.0) * RADIUS);
	}

	/**
	 * Only the first call has any effect. Clearing thread2_run and interrupting under the lock
	 * wakes a waiting worker and ends its loop, and then the bitmaps are recycled.
	 */
	public void close() {
		if (!closed) {
			closed = true;
			synchronized (thread2_lock) {
				thread2_run = false;
				thread2.interrupt();
			}

			bmp.recycle();
			bmp = null;

			nadel_nm.bmp.recycle();
			nadel_kmh.bmp.recycle();
			nadel_rpm.bmp.recycle();
			nadel_ps.bmp.recycle();
			trackPic.recycle();
			
			nadel_nm = null;
			nadel_kmh = null;
			nadel_rpm = null;
			nadel_ps = null;
			maxIter = null;
			mTrack = null;
		}
	}
	
	/**
	 * Rotates by angle degrees about the bitmap's centre, draws it, and restores the canvas so
	 * that the rotation does not affect later drawing.
	 */
	void drawRotate(Canvas c, PositionedBitmap pbmp, float angle) {
		c.save();
		c.rotate(angle, pbmp.x + pbmp.bmp.getWidth() * 0.5f, pbmp.y + pbmp.bmp.getHeight() * 0.5f);
		c.drawBitmap(pbmp.bmp, pbmp.x, pbmp.y, filter);
		c.restore();
	}

}
