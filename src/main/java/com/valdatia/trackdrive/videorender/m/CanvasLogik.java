/*
 * Renders a telemetry overlay for a recorded drive into video-sized bitmaps, one frame per call,
 * on a dedicated high-priority thread. The constructor works out every layout position as a
 * fraction of the frame size, loads paints and needle images, draws the route map once and builds
 * the cumulative distance table. run() then draws into bmp1 and bmp2 in turn, advancing the frame
 * timestamp by frametick, and marks each buffer ready under mSyncObject. A consumer takes the
 * buffers in the same alternating order through getNewBitmap() and hands each back with done().
 * end() stops the loop, and run() then recycles the bitmaps.
 */
package com.valdatia.trackdrive.videorender.m;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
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

import com.google.android.maps.GeoPoint;
import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.commons.main.system.DDApp;
import com.valdatia.trackdrive.R;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.Maxima;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.ListIterator;

public class CanvasLogik extends Thread
{
	final static boolean debugLogging = false;
	
	// max_merke
	static final int MAX_TIME_FRAMES = 60;
	/**
	 * Frames left during which a just-passed maximum stays on screen with a red frame; set to
	 * MAX_TIME_FRAMES when the matching maximum is consumed and lowered by one per drawn frame.
	 */
	int max_count_kmh;
	int max_count_rpm;
	int max_count_ps;
	int max_count_gq;
	int max_count_gl;

	/**
	 * Value shown in place of the live reading while the matching counter is above zero.
	 */
	float max_wert_kmh;
	float max_wert_rpm;
	float max_wert_ps;
	float max_wert_gq;
	float max_wert_gl;
	
	/**
	 * gbarPaint (red fill) draws the lateral-g bar, its circles and the map position dot;
	 * shaderpaint gets the green or red gradient for each vertical bar.
	 */
	Paint gbarPaint = new Paint();
	Paint shaderpaint = new Paint();

	// alles bezogen auf die gesamte Strecke
	int [] strecke;

	// Position auf der Strecke
	int [] trackpos;

	/**
	 * Supplies the time part of the date label.
	 */
	private final SimpleDateFormat hour_minute_format = new SimpleDateFormat("HH:mm");

	/**
	 * Output frame size in pixels; every layout position below is derived from it.
	 */
	final int width;
	final int height;

	/**
	 * Maxima are consumed strictly in list order: only nextMax is compared each frame, and it is
	 * taken once its position is reached and the check for its type runs. It is null when the list
	 * is exhausted.
	 */
	ListIterator<Maxima> maxIter;
	Maxima nextMax;

	/**
	 * Milliseconds added to every frame timestamp before sample lookup, clamped to 0..5000.
	 */
	int time_offset;

	// skins...
	Paint textpaint8;
	/**
	 * Text sizes are fractions of the height; with h=1080, textpaint18 is 27 px and textpaint46 is
	 * 67.5 px.
	 */
	Paint textpaint18;
	Paint textpaint24;
	Paint textpaint38;
	Paint textpaint46;
	Paint textpainttimes;

	/**
	 * The two frame buffers, drawn alternately by run().
	 */
	Bitmap bmp1, bmp2;

	/**
	 * Route map drawn once in the constructor, 0.33*h square, copied into the top left of each
	 * frame.
	 */
	Bitmap trackPic;

	/**
	 * Each gauge has a needle bitmap positioned by its centre, a point for the unit label and a
	 * point for the value text.
	 */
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
	 * Anchor points for the trip text: vehicle name, location and date on the left, distance and
	 * elapsed time on the right.
	 */
	Point p_fzg_name;
	Point p_ort;
	Point p_datum;
	Point p_strecke;

	Point p_zeit;

	/**
	 * Vertical bars for longitudinal g and throttle, sharing the same top and bottom.
	 */
	Rect rect_glangs;
	Rect rect_thr;

	Point p_thr;
	Point p_glangs_einh_unten;

	Point p_glangs_oben_kombi;
	Point p_gquer_unten_kombi;
	Point p_gang;

	/**
	 * Red outline rectangles drawn around a value while its maximum is being shown.
	 */
	Rect rect_max_kmh;
	Rect rect_max_rpm;
	Rect rect_max_ps;
	Rect rect_max_gq;
	Rect rect_max_gl;
	Rect rect_gbar;

	/**
	 * Radius of the position dot on the map, 0.5% of the width.
	 */
	float mapkringelradius;

	/**
	 * Bitmap filtering and antialiasing, so that rotated needles and the map stay smooth.
	 */
	Paint filter;
	Paint maxPaint;

	/**
	 * Vertical gradients running from the bars' bottom to their top.
	 */
	LinearGradient gradient_green;
	LinearGradient gradient_rot;

	/**
	 * Date label in the form "date, HH:mm", built once in the constructor.
	 */
	String datum;

	Track mTrack;

	Context context;

	/**
	 * Milliseconds per frame, 1001/framerate; at 30 fps that is 33.3667 ms, slightly longer than
	 * 1000/30.
	 */
	double frametick;

	ThreadProfiler prof = new ThreadProfiler(new String[]{"sync wait"});

	/**
	 * Pixel length of the lateral-g bar at full scale on either side of its centre.
	 */
	double gbarSize = 0;

	/**
	 * Cleared by end(); decides whether an interrupted wait in run() ends the loop or throws.
	 */
	boolean run = true;

	/**
	 * Guarded by mSyncObject: true from the moment run() finishes a buffer until done() is called
	 * for it.
	 */
	boolean buffer1Ready = false;
	boolean buffer2Ready = false;

	/**
	 * Timeline position in ms of the next frame to draw, starting at 0.
	 */
	double nexttimestamp = 0;

	/**
	 * Buffer getNewBitmap() hands out next: 0 means bmp1 and 1 means bmp2, matching run()'s
	 * drawing order.
	 */
	int next = 0;

	float lastgrab = 0;

	/**
	 * Lock for the ready flags and for the wait/notify handshake between run() and the consumer.
	 */
	private Object mSyncObject = new Object();

	public CanvasLogik(final Context ctx, int w, int h, Track track, int framerate)
	{
		super();
		setName("CanvasThread");
		setPriority(MAX_PRIORITY);

		// Stored as ms per frame and added to nexttimestamp after each drawn frame.
		frametick = 1001.0 / framerate;
		context = ctx;
		mTrack = track;
		// For example, a video start 7000 ms after the first sample gives 5000, and a start before
		// the first sample gives 0.
		time_offset = (int) Math.min(Math.max(0, mTrack.vidstarttime - mTrack.data_timestamps[0]), 5000);
		// Preloads nextMax so that the first frame can already compare against it.
		maxIter = track.maxMan.maximas.listIterator();
		nextMax();

		width = w;
		height = h;

		// Datum formatieren (Ohne Sek.)
		Calendar calendar = Calendar.getInstance();
		// The track ID is used as epoch milliseconds for the date label.
		calendar.setTimeInMillis(mTrack.getTrackID());
		// Date part follows the device's locale date format.
		String _datum = DateFormat.getDateFormat(ctx).format(new Date(calendar.getTimeInMillis()));

		String _uhrzeit = hour_minute_format.format(calendar.getTime());
		datum = String.format("%s, %s", _datum, _uhrzeit);

		this.filter = new Paint();
		filter.setFilterBitmap(true);
		filter.setAntiAlias(true);
		
		this.maxPaint = new Paint();
		maxPaint.setStrokeWidth(2);
		maxPaint.setStyle(Style.STROKE);
		maxPaint.setColor(Color.RED);
		gbarPaint.setStyle(Style.FILL);
		gbarPaint.setColor(Color.RED);

		// Bitmap-Buffer
		bmp1 = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		// Both buffers are full-frame ARGB_8888; at 1920x1080 each takes about 8.3 MB.
		bmp2 = Bitmap.createBitmap(w, h, Config.ARGB_8888);

		// Skaliere Images
		trackPic = drawTrack((float) (h*0.33F), (float) (h*0.33F));

		// One needle drawable scaled twice: 11% of the width for torque and power, 18% for speed
		// and rpm. Each size is shared by two gauges.
		Bitmap zeigernadel_klein = BitmapHelper.getCachedBitmap(ctx.getResources(), R.drawable.zeigernadel_porsche, (int) (w * 0.11), (int) (w * 0.11), true);
		Bitmap zeigernadel_gross = BitmapHelper.getCachedBitmap(ctx.getResources(), R.drawable.zeigernadel_porsche, (int) (w * 0.18), (int) (w * 0.18), true);

		// M
		nadel_nm = new PositionedBitmap(zeigernadel_klein, w * 0.21666666666666667, h * 0.8898148148148148);
		// Positions are fractions of the frame size so the layout scales; at w=1920 this x is 416
		// px.
		nm_einh = new Point((int) (w * 0.21666666666666667), (int) (h * 0.9314814814814815));
		nm_wert = new Point((int) (w * 0.21666666666666667), (int) (h * 0.9638888888888889));

		// KMH
		nadel_kmh = new PositionedBitmap(zeigernadel_gross, w * 0.3671875, h * 0.8277777777777777);
		kmh_einh = new Point((int) (w * 0.3671875), (int) (h * 0.8916666666666667));
		kmh_wert = new Point((int) (w * 0.3671875), (int) (h * 0.9444444444444444));

		// RPM
		nadel_rpm = new PositionedBitmap(zeigernadel_gross, w * 0.6328125, h * 0.8277777777777777);
		rpm_einh = new Point((int) (w * 0.6328125), (int) (h * 0.8916666666666667));
		rpm_wert = new Point((int) (w * 0.6328125), (int) (h * 0.9444444444444444));

		// PS
		nadel_ps = new PositionedBitmap(zeigernadel_klein, w * 0.7833333333333333, h * 0.8898148148148148);
		ps_einh = new Point((int) (w * 0.7833333333333333), (int) (h * 0.9314814814814815));
		ps_wert = new Point((int) (w * 0.7833333333333333), (int) (h * 0.9638888888888889));

		// Base paint; the other text paints copy it and change only the size, so they share
		// colour, typeface and antialiasing.
		textpaint8 = new Paint();
		textpaint8.setColor(Color.WHITE);
		textpaint8.setAntiAlias(true);
		textpaint8.setTextAlign(Align.CENTER);
		textpaint8.setTextSize(h / 60.0f);
		textpaint8.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "fonts/BMWTABd0.ttf"));

		textpaint18 = new Paint(textpaint8);
		textpaint18.setTextSize(h / 40.0f);

		textpaint24 = new Paint(textpaint8);
		textpaint24.setTextSize(h / 30.0f);

		textpaint38 = new Paint(textpaint8);
		textpaint38.setTextSize(h / 19.0f);

		textpaint46 = new Paint(textpaint8);
		textpaint46.setTextSize(h / 16.0f);

		textpainttimes = new Paint(textpaint8);
		textpainttimes.setTextSize(h / 35f);

		// Baselines of the text rows; at h=1080 they are 1069, 1026 and 982, and the right-hand
		// rows reuse 982 and 939.
		int oben_z1 = (int) (h * 0.99);
		int oben_z2 = (int) (h * 0.95);
		int oben_z3 = (int) (h * 0.91);
		int unten_z1 = (int) (h * 0.91);
		int unten_z2 = (int) (h * 0.87);

		// 1% margins; left texts are drawn LEFT-aligned and right texts RIGHT-aligned at these x
		// values.
		int links = (int) (w * 0.01);
		int rechts = (int) (w * 0.99);

		p_fzg_name = new Point(links, oben_z1);
		p_ort = new Point(links, oben_z2);
		p_datum = new Point(links, oben_z3);

		p_strecke = new Point(rechts, unten_z1);
		p_zeit = new Point(rechts, unten_z2);

		// Longitudinal-g bar on the left of the centre line and throttle bar on the right, with
		// the same vertical span.
		rect_glangs = new Rect((int) (w * 0.4734375), (int) (h * 0.7611111111111111), (int) (w * 0.4942708333333333), (int) (h * 0.8907407407407407));
		rect_thr = new Rect((int) (w * 0.5057291666666667), (int) (h * 0.7611111111111111), (int) (w * 0.5265625), (int) (h * 0.8907407407407407));

		// GRADIENT
		float[] pos = new float[] { 0.0f, 1f };
		int[] colorsgreen = new int[] { Color.rgb(12, 63, 12), Color.rgb(25, 127, 25) };
		int[] colorsred = new int[] { Color.rgb(127, 0, 0), Color.rgb(242, 0, 0) };
		// The gradient runs from the bars' bottom up to their shared top, and CLAMP holds the end
		// colours beyond it.
		gradient_green = new LinearGradient(rect_glangs.left, rect_glangs.bottom, rect_glangs.left, rect_thr.top, colorsgreen, pos, Shader.TileMode.CLAMP);
		gradient_rot = new LinearGradient(rect_glangs.left, rect_glangs.bottom, rect_glangs.left, rect_thr.top, colorsred, pos, Shader.TileMode.CLAMP);
		p_thr = new Point((int) (w * 0.5161458333333333), (int) (h * 0.9120370370370371));

		p_glangs_einh_unten = new Point((int) (w * 0.48385416666666664), (int) (h * 0.9120370370370371));

		// The combined g value/unit text and the lateral-g text both use the throttle bar's
		// horizontal centre.
		p_glangs_oben_kombi = new Point(rect_thr.centerX(), (int) (h * 0.7509259259259259));

		p_gquer_unten_kombi = new Point(rect_thr.centerX(), (int) (h * 0.95));

		p_gang = new Point((int) (w * 0.5), (int) (h * 0.6990740740740741));

		// max positions

		rect_max_kmh = new Rect((int) (w * 0.3359375), (int) (h * 0.8981481481481481), (int) (w * 0.3984375), (int) (h * 0.9537037037037037));
		rect_max_rpm = new Rect((int) (w * 0.59375), (int) (h * 0.8981481481481481), (int) (w * 0.671875), (int) (h * 0.9537037037037037));
		rect_max_ps = new Rect((int) (w * 0.7625), (int) (h * 0.9342592592592592), (int) (w * 0.8041666666666667), (int) (h * 0.9703703703703703));
		rect_max_gq = new Rect((int) (w * 0.46875), (int) (h * 0.9203703703703704), (int) (w * 0.53125), (int) (h * 0.9564814814814815));
		rect_max_gl = new Rect((int) (w * 0.4661458333333333), (int) (h * 0.7212962962962963), (int) (w * 0.5338541666666666), (int) (h * 0.7574074074074074));
		// At w=1920 the lateral bar reaches up to 132 px; rect_gbar starts with zero width at the
		// centre, and its right edge is set every frame.
		gbarSize = w * 0.06875;
		rect_gbar = new Rect((int) (w * 0.5), (int) (h * 0.9694444444444444), (int) (w * 0.5), (int) (h * 0.9805555555555555));

		// At w=1920 the radius is 9.6 px.
		mapkringelradius = w * 0.005f;

		// strecke neu berechnen
		calcStrecke();
	}

	/**
	 * Linear interpolation; pc 0.25 between 100 and 200 gives 125.
	 */
	float interp(double pc, float start, float end)
	{
		return (float) (pc * (end - start) + start);
	}

	/**
	 * Equatorial earth radius in metres, used by mercator().
	 */
	public static final double RADIUS = 6378137;
	/**
	 * Needles sweep from -110° to +110°, so a fraction of 0 points to -110° and 1 points to +110°.
	 */
	static final int winkel_min = -110;
	static final int winkel_range = 220;

	/**
	 * These getters read samples wp and wp+1, so wp must not exceed draw size minus 2; drawBitmap
	 * clamps it.
	 */
	float getNM(double pc, int wp)
	{
		return interp(pc, mTrack.data_drehmoment[wp], mTrack.data_drehmoment[wp + 1]);
	}

	float getKMH(double pc, int wp)
	{
		return interp(pc, mTrack.data_speed[wp], mTrack.data_speed[wp + 1]);
	}

	float getRPM(double pc, int wp)
	{
		return interp(pc, mTrack.data_rpm[wp], mTrack.data_rpm[wp + 1]);
	}

	float getPS(double pc, int wp)
	{
		return interp(pc, mTrack.data_leistung[wp], mTrack.data_leistung[wp + 1]);
	}

	float getTHR(double pc, int wp)
	{
		return interp(pc, mTrack.data_throttle[wp], mTrack.data_throttle[wp + 1]);
	}

	float getGL(double pc, int wp)
	{
		return interp(pc, mTrack.data_g_langs[wp], mTrack.data_g_langs[wp + 1]);
	}

	float getGQ(double pc, int wp)
	{
		return interp(pc, mTrack.data_g_quer[wp], mTrack.data_g_quer[wp + 1]);
	}

	/**
	 * Advances to the next maximum, or sets null once none are left.
	 */
	void nextMax()
	{
		if (maxIter.hasNext())
			nextMax = maxIter.next();
		else
			nextMax = null;
	}

	/**
	 * Cumulative driven distance per sample, truncated to int. strecke[0] is 0 and
	 * data_distances[0] is not used.
	 */
	void calcStrecke()
	{
		// The table has one entry per drawn sample and is indexed by the same wp as the data
		// arrays; distances 5.4 and 5.4 give entries 5 and 10.
		int ds = mTrack.getDrawSize();
		strecke = new int[ds];
		double summe = 0;
		for (int i = 1; i < ds; i++)
		{
			summe += mTrack.data_distances[i];
			strecke[i] = (int) summe;
		}
	}

	/**
	 * Draws one complete frame for a timeline position in ms; the buffer is erased first because
	 * the two buffers are reused for every frame.
	 */
	void drawBitmap(Bitmap bmp, double timestamp)
	{
		bmp.eraseColor(Color.TRANSPARENT);

		Canvas canvas = new Canvas(bmp);

		mTrack.getDrawSize();

		// Shifts the video time onto the sample timeline.
		final long corrected_time = (long) (time_offset + timestamp);

		// Samples are 200 ms apart: 1234 ms gives wp 6 and pc 0.17 towards sample 7.
		int wp = (int) (corrected_time / 200);
		double pc = (corrected_time % 200) / 200.0;

		// wp um 1 senken da ich für die Berechnung immer wp+1 benötige
		if (wp > mTrack.getDrawSize() - 2)
		{
			// Past the end, the frame holds at the second-to-last sample; with 100 samples, wp 150
			// becomes 98 with pc 0.
			wp = mTrack.getDrawSize() - 2;
			pc = 0;
		}

		// Alignment is reset because later steps in the same frame switch these shared paints to
		// LEFT or RIGHT.
		textpaint24.setTextAlign(Align.CENTER);
		textpaint8.setTextAlign(Align.CENTER);
		/* Nadel M */
		final float nm = getNM(pc, wp);

		// Fraction of the car's maximum torque, turned into an angle in the -110°..+110° sweep.
		final float nm_pc = nm / mTrack.car.getMaxDrehmo();
		drawRotate(canvas, nadel_nm, winkel_min + winkel_range * nm_pc);
		canvas.drawText(DDApp.units().drehmo.getEinheit(), nm_einh.x, nm_einh.y, textpaint8);
		canvas.drawText(DDApp.units().drehmo.getWert(nm), nm_wert.x, nm_wert.y, textpaint24);

		float winkel_temp;
		/* Nadel KMH */
		final float kmh = getKMH(pc, wp);
		float kmh_pc;

		// The speed dial uses 75% of the sweep for 0..180 km/h (or 0..120 mph), reaching 55°, and
		// 55° more for 180..320 km/h (120..200 mph). For example, 90 km/h gives -27.5° and 250
		// km/h gives 82.5°.
		if (!DDApp.units().speed.isKMH())
		{
			final float mph = (float) DDApp.units().speed.kmhTOmph(kmh);
			if (mph < 120)
			{
				kmh_pc = mph / 120;
				winkel_temp = winkel_min + (winkel_range * 0.75f) * kmh_pc;
			}
			else
			{
				kmh_pc = (mph - 120) / 80;
				winkel_temp = 55 + 55 * kmh_pc;
			}
		}
		else
		{
			if (kmh < 180)
			{
				kmh_pc = kmh / 180;
				winkel_temp = winkel_min + (winkel_range * 0.75f) * kmh_pc;
			}
			else
			{
				kmh_pc = (kmh - 180) / 140;
				winkel_temp = 55 + 55 * kmh_pc;
			}
		}

		drawRotate(canvas, nadel_kmh, winkel_temp);
		canvas.drawText(DDApp.units().speed.getEinheit(), kmh_einh.x, kmh_einh.y, textpaint8);

		// A maximum is taken once playback reaches its sample position and its type matches this
		// gauge; its value is then shown for 60 frames instead of the live value.
		if (nextMax != null && nextMax.getPosition() <= wp && nextMax.getType() == Maxima.SPEED)
		{
			max_count_kmh = MAX_TIME_FRAMES;
			max_wert_kmh = nextMax.getWert();
			nextMax();
		}
		if (max_count_kmh > 0)
		{
			max_count_kmh--;
			canvas.drawRect(rect_max_kmh, maxPaint);
			canvas.drawText(DDApp.units().speed.getWert(max_wert_kmh), kmh_wert.x, kmh_wert.y, textpaint38);
		}
		else
			canvas.drawText(DDApp.units().speed.getWert(kmh), kmh_wert.x, kmh_wert.y, textpaint38);

		/* Nadel RPM */
		final float rpm = getRPM(pc, wp);
		// Full scale is 8000 rpm, so 4000 rpm points straight up at 0°.
		final float rpm_pc = rpm / 8000;

		drawRotate(canvas, nadel_rpm, winkel_min + winkel_range * rpm_pc);
		canvas.drawText(DDApp.units().drehzahl.getEinheit(), rpm_einh.x, rpm_einh.y, textpaint8);

		if (nextMax != null && nextMax.getPosition() <= wp && nextMax.getType() == Maxima.RPM)
		{
			max_count_rpm = MAX_TIME_FRAMES;
			max_wert_rpm = nextMax.getWert();
			nextMax();
		}
		if (max_count_rpm > 0)
		{
			max_count_rpm--;
			canvas.drawRect(rect_max_rpm, maxPaint);
			canvas.drawText(DDApp.units().drehzahl.getWert(max_wert_rpm), rpm_wert.x, rpm_wert.y, textpaint38);
		}
		else
			canvas.drawText(DDApp.units().drehzahl.getWert(rpm), rpm_wert.x, rpm_wert.y, textpaint38);

		/* Nadel PS */
		final float ps = getPS(pc, wp);
		// Fraction of the car's maximum power.
		final float ps_pc = ps / mTrack.car.getMaxLeistung();

		drawRotate(canvas, nadel_ps, winkel_min + winkel_range * ps_pc);
		canvas.drawText(DDApp.units().leistung.getEinheit(), ps_einh.x, ps_einh.y, textpaint8);

		if (nextMax != null && nextMax.getPosition() <= wp && nextMax.getType() == Maxima.PS)
		{
			max_count_ps = MAX_TIME_FRAMES;
			max_wert_ps = nextMax.getWert();
			nextMax();
		}
		if (max_count_ps > 0)
		{
			max_count_ps--;
			canvas.drawRect(rect_max_ps, maxPaint);
			canvas.drawText(DDApp.units().leistung.getWert(max_wert_ps), ps_wert.x, ps_wert.y, textpaint24);
		}
		else
			canvas.drawText(DDApp.units().leistung.getWert(ps), ps_wert.x, ps_wert.y, textpaint24);

		// Strecke/Zeit...
		// Zeit
		int zeit_sek = (int) (timestamp / 1000);
		// Zeit bis jetzt
		String zeit = String.format("%d min %02ds", zeit_sek / 60, zeit_sek % 60);

		// Elapsed time uses the raw timestamp without time_offset; 125000 ms is shown as "2 min
		// 05s".
		textpaint18.setTextAlign(Align.RIGHT);
		canvas.drawText(zeit, p_zeit.x, p_zeit.y, textpaint18);

		// gefahrene Strecke
		float strecke_m = strecke[wp];
		// Distance is taken from the cumulative table at wp and is not interpolated.
		canvas.drawText(String.format("%s %s", DDApp.units().strecke.getWert(strecke_m), DDApp.units().strecke.getEinheit(strecke_m)), p_strecke.x, p_strecke.y, textpaint18);

		// Daten der Fahrt

		textpaint18.setTextAlign(Align.LEFT);
		// Vehicle, location and date go in the left column, LEFT-aligned.
		String fzg = mTrack.car.getFahrzeugName();
		canvas.drawText(fzg, p_fzg_name.x, p_fzg_name.y, textpaint18);

		String ort = mTrack.oa_startpunkt;
		canvas.drawText(ort, p_ort.x, p_ort.y, textpaint18);
		canvas.drawText(datum, p_datum.x, p_datum.y, textpaint18);

		// Read before the throttle bar because a value below -2 replaces the throttle display with
		// braking.
		float glangs = getGL(pc, wp);

		/* THR / Balken */
		float thr = getTHR(pc, wp);
		// The throttle sample is treated as a percentage, 0..100.
		float thr_pc = (thr / 100f);

		String sThr = "THR";
		// Works on a copy so rect_thr keeps its full size. When braking, the full-height bar is
		// red with "BRK"; otherwise it is green and scaled by throttle, so 50% of a 140 px bar
		// puts the top 70 px above the bottom.
		Rect temp = new Rect(rect_thr);
		if (glangs < -2)
		{
			sThr = "BRK";
			shaderpaint.setShader(gradient_rot);
		}
		else
		{
			/* THR Balken */
			temp.top = (int) (rect_thr.bottom - (rect_thr.height()) * thr_pc);
			shaderpaint.setShader(gradient_green);
		}

		canvas.drawRect(temp, shaderpaint);
		canvas.drawText(sThr, p_thr.x, p_thr.y, textpaint8);

		/* GLAngs Balken */
		temp = new Rect(rect_glangs);
		// Deceleration fills the bar red at 15 per full height and acceleration fills it green at
		// 10; the value is not clamped, so -7.5 fills half the bar.
		if (glangs < 0)
		{

			shaderpaint.setShader(gradient_rot);
			temp.top = (int) (rect_glangs.bottom - rect_glangs.height() * glangs / -15.0);
		}
		else
		{
			shaderpaint.setShader(gradient_green);
			temp.top = (int) (rect_glangs.bottom - rect_glangs.height() * glangs / 10.0);
		}
		canvas.drawRect(temp, shaderpaint);
		canvas.drawText(DDApp.units().g_langs.getEinheit(), p_glangs_einh_unten.x, p_glangs_einh_unten.y, textpaint8);

		if (nextMax != null && nextMax.getPosition() <= wp && (nextMax.getType() == Maxima.GLACC || nextMax.getType() == Maxima.GLDEC))
		{
			max_count_gl = MAX_TIME_FRAMES;
			max_wert_gl = nextMax.getWert();
			nextMax();
		}
		final String wert_string;
		if (max_count_gl > 0)
		{
			max_count_gl--;
			canvas.drawRect(rect_max_gl, maxPaint);
			wert_string = DDApp.units().g_langs.getWert(max_wert_gl);
		}
		else
			wert_string = DDApp.units().g_langs.getWert(glangs);

		final String einh_str = DDApp.units().g_langs.getEinheit();

		// Sizes value and unit as one group: with widths 60 and 20, abstand is 4 and the half
		// width is 42. The value is then centred at x-42 and the unit at x+22.
		float shared_width = 0;
		Rect bounds = new Rect();
		textpaint24.getTextBounds(wert_string, 0, wert_string.length(), bounds);
		shared_width += bounds.width();
		final float wert_width = bounds.width();

		textpaint8.getTextBounds(einh_str, 0, einh_str.length(), bounds);
		shared_width += bounds.width();

		// 5 Prozent der Länge als Abstand
		float abstand = shared_width * 0.05f;
		shared_width = (shared_width * 1.05f) / 2f;
		textpaint24.setTextAlign(Align.CENTER);
		canvas.drawText(wert_string, (float) (p_glangs_oben_kombi.x - shared_width), p_glangs_oben_kombi.y, textpaint24);

		textpaint8.setTextAlign(Align.CENTER);
		canvas.drawText(einh_str, (float) (p_glangs_oben_kombi.x - shared_width + abstand + wert_width), p_glangs_oben_kombi.y, textpaint8);

		/* GQuer Balken */
		float gq = getGQ(pc, wp);

		// Clamped to ±15 and scaled to ±1, so negative values grow the bar to the left; 7.5 with a
		// 132 px bar gives 66 px to the right.
		double gqpc = Math.max(Math.min(gq / 15.0, 1.0), -1.0);
		double barwidth = (gbarSize * gqpc);

		// Only the right edge changes each frame; the left edge stays at the centre line.
		rect_gbar.right = (int) (rect_gbar.left + barwidth);
		canvas.drawRect(rect_gbar, gbarPaint);
		// A dot of bar height marks the centre, and a larger dot of 1.25 times that marks the tip.
		final float mitte_radius = rect_gbar.height();
		canvas.drawCircle(rect_gbar.left, rect_gbar.centerY(), mitte_radius, gbarPaint);
		final float kringel_radius = mitte_radius*1.25f;
		canvas.drawCircle((float) (rect_gbar.left + barwidth), rect_gbar.centerY(), kringel_radius, gbarPaint);

		textpaint8.setTextAlign(Align.LEFT);
		canvas.drawText(DDApp.units().g_quer.getEinheit(), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y, textpaint8);

		if (nextMax != null && nextMax.getPosition() <= wp && nextMax.getType() == Maxima.GQ)
		{
			max_count_gq = MAX_TIME_FRAMES;
			max_wert_gq = nextMax.getWert();
			nextMax();
		}

		// The value is RIGHT-aligned and ends at the same x where the LEFT-aligned unit starts.
		textpaint24.setTextAlign(Align.RIGHT);
		if (max_count_gq > 0)

		{
			max_count_gq--;
			canvas.drawRect(rect_max_gq, maxPaint);
			canvas.drawText(DDApp.units().g_quer.getWert(max_wert_gq), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y, textpaint24);
		}
		else
			canvas.drawText(DDApp.units().g_quer.getWert(gq), p_gquer_unten_kombi.x, p_gquer_unten_kombi.y, textpaint24);

		/* Gänge */
		int gang = mTrack.data_gang[wp];
		// Gear values of zero or less are shown as "-".
		if (gang > 0)
		{
			canvas.drawText(Integer.toString(gang), p_gang.x, p_gang.y, textpaint46);
		}
		else
			canvas.drawText("-", p_gang.x, p_gang.y, textpaint46);

		// Streckenkarte oben links
		canvas.drawBitmap(trackPic, 0, 0, filter);

		/* Position auf der Strecke */
		wp = wp * 2;
		// trackpos holds interleaved x,y pairs, so sample wp is at indexes 2wp and 2wp+1.
		canvas.drawCircle(trackpos[wp], trackpos[wp + 1], mapkringelradius, gbarPaint);

	}

	/**
	 * Projects every sample with mercator() relative to the first one and finds the bounding box.
	 * It then scales all points by one factor to fit 90% of the bitmap, offset by a 5% margin, and
	 * draws them as grey segments. As a side effect it fills trackpos, which drawBitmap uses for
	 * the position dot. Exceptions are logged, and the bitmap is returned as far as it was drawn.
	 */
	private Bitmap drawTrack(float sizex, float sizey)
	{

		int bitmap_width = (int) sizex;
		int bitmap_height = (int) sizey;

		int track_width = (int) (bitmap_width * 0.9);
		int track_height = (int) (bitmap_height * 0.9);
		int offset = (int) (bitmap_width * 0.05);

		Bitmap bmp = Bitmap.createBitmap(bitmap_width, bitmap_height, Config.ARGB_8888);

		/* Canvas erzeugen */
		Canvas cvs = new Canvas(bmp);
		Paint trackpaint = new Paint();
		trackpaint.setColor(Color.GRAY);
		trackpaint.setStrokeWidth(3.0f);
		trackpaint.setAntiAlias(true);
		
		try
		{

			// Wegpunkte relativ zum Startpunkt projizieren
			int size = mTrack.getDrawSize();
			// The first point is the origin, so the min/max values starting at 0 already include
			// it.
			int[] tempWP = new int[size * 2];

			// x, y min, max
			int minX = 0, maxX = 0, minY = 0, maxY = 0;
			Point point = new Point();
			mercator(mTrack.data_geos[0], point);
			int x_ref = point.x;
			int y_ref = point.y;
			tempWP[0] = 0;
			tempWP[1] = 0;
			for (int i = 2; i < size * 2; i += 2)
			{
				mercator(mTrack.data_geos[i / 2], point);
				tempWP[i] = point.x - x_ref;
				tempWP[i + 1] = point.y - y_ref;

				if (tempWP[i] < minX)
				{
					minX = tempWP[i];
				}
				else if (tempWP[i] > maxX)
				{
					maxX = tempWP[i];
				}
				if (tempWP[i + 1] < minY)
				{
					minY = tempWP[i + 1];
				}
				else if (tempWP[i + 1] > maxY)
				{
					maxY = tempWP[i + 1];
				}

			}
			// Map units per pixel on each axis; the larger one times 1.1 is used for both axes,
			// and the other axis is centred. For example, spans of 9000 by 4500 over 285 px give
			// 31.6 and 15.8, so faktor is 34.7.
			float faktor_x = Math.abs((float) (maxX - minX) / (float) track_width);
			float faktor_y = Math.abs((float) (maxY - minY) / (float) track_height);

			float faktor;

			float x_off, y_off;
			if (faktor_y >= faktor_x)
			{
				faktor = faktor_y * 1.1f;
				x_off = (track_width * faktor - (maxX - minX)) / 2 - minX;
				y_off = -minY;
			}
			else
			{
				faktor = faktor_x * 1.1f;
				x_off = -minX;
				y_off = (track_height * faktor - (maxY - minY)) / 2 - minY;
			}

			trackpos = new int[tempWP.length];
			trackpos[0] = (int) ((tempWP[0] + x_off) / faktor + offset);
			trackpos[1] = (int) ((tempWP[1] + y_off) / faktor + offset);
			// Each point after the first is scaled, and a line is drawn from the previous point
			// unless both land on the same pixel.
			for (int i = 2; i < trackpos.length; i += 2)
			{
				trackpos[i] = (int) ((tempWP[i] + x_off) / faktor + offset);
				trackpos[i + 1] = (int) ((tempWP[i + 1] + y_off) / faktor + offset);

				// Segmente ohne Länge nicht zeichnen
				if (!(trackpos[i] == trackpos[i - 2] && trackpos[i - 1] == trackpos[i + 1]))
					cvs.drawLine(trackpos[i - 2], trackpos[i - 1], trackpos[i], trackpos[i + 1], trackpaint);
			}

		}
		catch (Exception e)
		{
			Log.e("test", "EX", e);
		}
		
		return bmp;
	}

	/**
	 * Spherical Mercator in metres; y is negated so that north points up in screen coordinates.
	 */
	void mercator(GeoPoint gp, Point point)
	{
		point.y = -((int) (RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(gp.getLatitudeE6() / 1E6) / 2))));
		point.x = ((int) (RADIUS * Math.toRadians(gp.getLongitudeE6() / 1E6)));
	}

	/**
	 * run is cleared before the interrupt, so an interrupted wait in run() leaves the loop instead
	 * of throwing.
	 */
	public void end()
	{
		run = false;
		interrupt();
	}

	/**
	 * Hands out buffers in the order run() draws them, waiting in one-second slices until the
	 * expected one is ready, and throws if interrupted. The buffer stays marked ready until done()
	 * is called for it, so run() will not draw into it meanwhile.
	 */
	public Bitmap getNewBitmap(float timems)
	{
		lastgrab = timems;
		synchronized (mSyncObject)
		{
			if (next == 0)
			{
				while (!buffer1Ready)
				{
					try
					{
						Render.prof.enterSleep(4);
						mSyncObject.wait(1000);
						Render.prof.working();
					}
					catch (InterruptedException e)
					{
						throw new RuntimeException("b1 wait");
					}
				}
				next = 1;

				return bmp1;
			}
			else
			{
				while (!buffer2Ready)
				{
					try
					{
						Render.prof.enterSleep(4);
						mSyncObject.wait(1000);
						Render.prof.working();
					}
					catch (InterruptedException e)
					{
						throw new RuntimeException("b2 wait");
					}
				}
				next = 0;
				return bmp2;
			}
		}
	}

	/**
	 * Releases a buffer for redrawing; any bitmap other than bmp1 clears buffer 2, and waiters are
	 * woken.
	 */
	public void done(Bitmap bmp)
	{

		synchronized (mSyncObject)
		{
			if (bmp == bmp1)
			{
				buffer1Ready = false;
			}
			else
			{
				buffer2Ready = false;
			}
			mSyncObject.notifyAll();
		}
	}

	/**
	 * Draws frames endlessly, alternating bmp1 and bmp2. Before each draw it waits once, for up to
	 * a second, if the consumer still holds that buffer, and it throws if the buffer is still held
	 * after the wait. The loop exits only through an interrupted wait after end(). super.run()
	 * does nothing for a Thread created without a Runnable.
	 */
	@Override
	public void run()
	{
		super.run();

		while (true)
		{
			synchronized (mSyncObject)
			{
				// warten bis das 1 frei ist
				if (buffer1Ready)
				{
					try
					{
						mSyncObject.wait(1000);
					}
					catch (InterruptedException e)
					{
						if (run) throw new RuntimeException("r1i");
						break;
					}
					if (buffer1Ready) throw new RuntimeException("r1t");
				}
			}
			// 1 ist frei
			drawBitmap(bmp1, nexttimestamp);
			// Each frame advances the timeline by one frame period, so frame n is drawn at
			// n*frametick.
			nexttimestamp += frametick;
			synchronized (mSyncObject)
			{
				buffer1Ready = true;
				mSyncObject.notifyAll();
				// warten bis das 2 frei ist
				if (buffer2Ready)
				{
					try
					{
						mSyncObject.wait(1000);
					}
					catch (InterruptedException e)
					{
						if (run) throw new RuntimeException("r2i");
						break;
					}
					if (buffer2Ready) throw new RuntimeException("r2t");
				}
			}

			drawBitmap(bmp2, nexttimestamp);
			nexttimestamp += frametick;
			synchronized (mSyncObject)
			{
				buffer2Ready = true;
				mSyncObject.notifyAll();
			}

		}
		// After the loop, the bitmaps are recycled and references dropped, so this object cannot
		// draw again.
		bmp1.recycle();
		bmp1 = null;
		bmp2.recycle();
		bmp2 = null;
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

	/**
	 * Needle bitmap stored with its top-left corner derived from a desired centre.
	 */
	class PositionedBitmap
	{
		public Bitmap bmp;
		public Point center;
		public int x;
		public int y;

		public PositionedBitmap(Bitmap bmp, double centerx, double centery)
		{
			this.bmp = bmp;
			center = new Point((int) centerx, (int) centery);
			// For example, centre x 416 and bitmap width 211 give x 310.
			x = (int) (center.x - 0.5 * bmp.getWidth());
			y = (int) (center.y - 0.5 * bmp.getHeight());
		}
	}

	/**
	 * Rotates the canvas about the bitmap's centre by the angle in degrees (positive is clockwise)
	 * and draws the needle. save/restore keeps the rotation from affecting later drawing.
	 */
	void drawRotate(Canvas canvas, PositionedBitmap pbmp, float angle)
	{
		canvas.save();

		canvas.rotate(angle, pbmp.x + (pbmp.bmp.getWidth() * (float) 0.5), pbmp.y + (pbmp.bmp.getHeight() * (float) 0.5));
		canvas.drawBitmap(pbmp.bmp, pbmp.x, pbmp.y, filter);

		canvas.restore();
	}

}
