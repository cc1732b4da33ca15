/*
 * Draws a horizontally scrolling speed graph for the lap pair in a GraphData, which it fetches
 * from its GraphDataProvider on every draw. pos is the sample under the centre line. Dragging
 * inside the graph area shifts pos, reports it through moveMarkers and recentres an attached map,
 * while a tap without movement cycles the zoom. Paints, frames and label positions are built on
 * the first onDraw, after onLayout has set komplettFrame, and the grid is rendered once into a
 * cached bitmap.
 */
package com.valdatia.lapdrive.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import app.ui.DisplayInfo;
import app.ui.SoundPlayer;
import app.ui.Typography;
import app.cache.BitmapCache;
import com.valdatia.lapdrive.Lap;
import com.valdatia.lapdrive.frag.LapTime;
import com.valdatia.trackdrive.R;

public class LapGraphView extends View
{
	/**
	 * Pixels per sample at zoom 1; each sample takes zoomfaktor * STRECKFAKTOR pixels, for example
	 * 8 at the default zoom of 4.
	 */
	public static final int STRECKFAKTOR = 2;

	/**
	 * Supplies the data to draw and receives the sample index whenever pos changes.
	 */
	public interface GraphDataProvider
	{
		public GraphData onGDrequested();

		public void moveMarkers(int pos);
	}

	Paint backgroundPaint = new Paint();

	/** BestLap Linie */
	Paint best_paint = new Paint();
	/** CompLap Linie */
	Paint comp_paint = new Paint();
	/** GraphArea */
	Rect komplettFrame, graphFrame;
	/** Renderbereich für Text */
	Point[] texteLinks = new Point[3];
	Bitmap backgroundBMP;

	Paint simplepaint = new Paint();

	Bitmap graphBitmap_pfeil;

	Paint textPaint;

	GraphDataProvider parent;

	/** Profillinie */
	Paint PROFIL_STRICH = new Paint();
	/** Profillinie für die mittle Linie */
	Paint PROFIL_STRICH_MITTE = new Paint();

	/** Anzahl der Pixel, die sich bewegt werden muss, bis das Event ein onMove ist */
	// wert wird in init() auf pixelanzahl zum bewegen gesetzt
	float touchevent_moved_threshold = 10f;
	public LapGraphView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * False: bei diesem Ausführen muss alles initialisiert werden
	 */
	boolean init = false;
	public LapGraphView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		this(context, attrs);
	}

	public LapGraphView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs);
	}

	public void setGraphDataProvider(GraphDataProvider g)
	{
		this.parent = g;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Height is fixed at 42% of the screen's short side regardless of the parent's size; only
		// the measure mode is kept.
		int h = (int) (DisplayInfo.getShortSide() * 0.42);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.getMode(heightMeasureSpec)));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		komplettFrame = new Rect(0, 0, right - left, bottom - top);
	}

	/**
	 * Needs komplettFrame, so it can only run after onLayout; onDraw calls it once, on the first
	 * draw.
	 */
	void init()
	{
		init = true;

		touchevent_moved_threshold = DisplayInfo.getLongSide() * 0.025f;
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAlpha(220);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(0.04f * DisplayInfo.getShortSide());
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typography.getDefaultTypeface());

		// The graph keeps 7% side margins, 12% at the top for the header text and arrow, and 5% at
		// the bottom.
		graphFrame = new Rect(Math.round(komplettFrame.width() * 0.07f),
				Math.round(komplettFrame.height() * 0.12f), Math.round(komplettFrame.width() * 0.93f),
				Math.round(komplettFrame.height() * 0.95f));

		int x = Math.round((graphFrame.left - komplettFrame.left) * 0.5f);
		texteLinks[0] = new Point(x, (int) (graphFrame.top - textPaint.ascent() * 1.1f));
		texteLinks[2] = new Point(x, (int) (graphFrame.bottom - textPaint.descent() * 1.1f));
		texteLinks[1] = new Point(x, (int) ((texteLinks[2].y + texteLinks[0].y) * 0.5f));

		best_paint.setColor(getResources().getColor(R.color.color_selected));
		best_paint.setAntiAlias(true);
		best_paint.setStrokeWidth(5f);
		best_paint.setStyle(Style.STROKE);
		comp_paint.setColor(Color.GREEN);
		comp_paint.setAntiAlias(true);
		comp_paint.setStrokeWidth(2f);
		comp_paint.setStyle(Style.STROKE);

		PROFIL_STRICH.setColor(Color.LTGRAY);
		PROFIL_STRICH.setStyle(Style.STROKE);
		PROFIL_STRICH.setStrokeWidth(3f);
		PROFIL_STRICH.setShadowLayer(3f, 2f, -1f, Color.BLACK);
		PROFIL_STRICH_MITTE.setColor(Color.RED);
		PROFIL_STRICH_MITTE.setStyle(Style.STROKE);
		PROFIL_STRICH_MITTE.setStrokeWidth(3f);
		PROFIL_STRICH_MITTE.setShadowLayer(3f, 2f, -1f, Color.BLACK);

		// The arrow is square with the height of the top margin, so it fits above the graph.
		int size = graphFrame.top;
		graphBitmap_pfeil = BitmapCache.getBitmap(getResources(), R.drawable.dreieck, size, size, false);
	}

	private Bitmap createBackground()
	{
		Paint gitterPaint = new Paint();
		gitterPaint.setColor(Color.LTGRAY);
		gitterPaint.setAlpha(60);
		gitterPaint.setStyle(Style.STROKE);
		gitterPaint.setStrokeWidth(2f);

		Bitmap bg = Bitmap.createBitmap(komplettFrame.width(), komplettFrame.height(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bg);
		canvas.drawPaint(backgroundPaint);

		float xsteps = graphFrame.width() / 40f;
		float ysteps = graphFrame.height() / 10f;

		for (int i = 1; i < 40; i++)
			canvas.drawLine(graphFrame.left + i * xsteps, graphFrame.top, graphFrame.left + i * xsteps,
					graphFrame.bottom, gitterPaint);
		for (int i = 1; i < 10; i++)
			canvas.drawLine(graphFrame.left, graphFrame.bottom - i * ysteps, graphFrame.right, graphFrame.bottom - i
					* ysteps, gitterPaint);
		
		// The middle row line is drawn a second time over the grid, so with alpha 60 it shows
		// brighter as the half-scale line.
		canvas.drawLine(graphFrame.left, graphFrame.bottom - ysteps*5, graphFrame.right, graphFrame.bottom - ysteps*5, gitterPaint);

		return bg;
	}

	private void drawGraph(Canvas canvas, GraphData gd)
	{
		canvas.save();
		canvas.clipRect(graphFrame);
		// Only x is shifted, so y values still use graphFrame.bottom as the baseline.
		canvas.translate(graphFrame.left, 0);

		// maxPos is set only here, so movePos clamps to 0 until the first draw with data.
		maxPos = gd.getMaxPos() - 1;

		int step = zoomfaktor * STRECKFAKTOR;
		int wertespanne = graphFrame.width() / step;

		int height = graphFrame.height();
		// start puts pos in the middle of the window: with an 800 px wide frame and zoom 4, step
		// is 8, 100 samples fit, and start is pos - 50.
		int start = pos - (wertespanne / 2);

		if (gd.comp_pcs != null)
			for (int i = 0; i < wertespanne; i++)
			{
				// Samples before the start of the lap are skipped, and drawing stops when the next
				// sample would be past the last one.
				if (start + i < 0)
					continue;
				if (start + i >= gd.comp_pcs.length - 1)
					break;
				canvas.drawLine(i * step, graphFrame.bottom - (gd.comp_pcs[start + i] * height), (i + 1) * step,
						graphFrame.bottom - (gd.comp_pcs[start + i + 1] * height), comp_paint);
			}
		for (int i = 0; i < wertespanne; i++)
		{
			if (start + i < 0)
				continue;
			if (start + i >= gd.best_pcs.length - 1)
				break;
			canvas.drawLine(i * step, graphFrame.bottom - (gd.best_pcs[start + i] * height), (i + 1) * step,
					graphFrame.bottom - (gd.best_pcs[start + i + 1] * height), best_paint);
		}

		canvas.restore();
	}

	public void reset()
	{
		this.pos = 0;
	}

	private int pos = 0, maxPos = 0;

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (!init)
			init();

		super.onDraw(canvas);

		// Background
		if (backgroundBMP != null)
			canvas.drawBitmap(backgroundBMP, 0, 0, null);
		else
		{
			// The first frame shows no background; invalidate draws again with the freshly built
			// bitmap.
			backgroundBMP = createBackground();
			invalidate();
		}

		if (parent != null)
		{
			GraphData gd = parent.onGDrequested();

			// die eigentlichen Daten
			drawGraph(canvas, gd);

			float yOffset = textPaint.descent() * 1.1f;
			float xOffset = komplettFrame.width() * 0.04f;

			Align align = textPaint.getTextAlign();
			// Time and distance are aligned away from the centre so they flank it; the previous
			// alignment is restored afterwards because the scale labels rely on it.
			textPaint.setTextAlign(Align.RIGHT);
			// pos counts samples, so the elapsed time is pos times Lap.SAMPLE_MS.
			canvas.drawText(LapTime.getTimeString(pos * Lap.SAMPLE_MS) + " sek", komplettFrame.centerX() - xOffset, graphFrame.top - yOffset,
					textPaint);
			textPaint.setTextAlign(Align.LEFT);
			canvas.drawText((int) gd.first.getDistances()[pos] + " m", komplettFrame.centerX() + xOffset, graphFrame.top - yOffset,
					textPaint);
			
			textPaint.setTextAlign(align);
			canvas.drawText(
					"Zoom: " + zoomfaktor + "x",
					graphFrame.centerX() / 2f,
					graphFrame.top - yOffset, textPaint);

			canvas.drawText("km/h", graphFrame.left, graphFrame.top - textPaint.descent() * 1.1f, textPaint);

			canvas.drawText(gd.skala[0], texteLinks[0].x, texteLinks[0].y, textPaint);
			canvas.drawText(gd.skala[1], texteLinks[1].x, texteLinks[1].y, textPaint);
			canvas.drawText(gd.skala[2], texteLinks[2].x, texteLinks[2].y, textPaint);

			// horizontale Profillinie
			canvas.drawLine(graphFrame.left - 1, graphFrame.bottom, graphFrame.right + 3, graphFrame.bottom, PROFIL_STRICH);
			// vertikale Profillinie
			canvas.drawLine(graphFrame.centerX(), graphFrame.top, graphFrame.centerX(), graphFrame.bottom,
					PROFIL_STRICH_MITTE);
			canvas.drawBitmap(graphBitmap_pfeil, graphFrame.centerX() - (graphBitmap_pfeil.getWidth() / 2f) + 1f, 0f, null);
		}

	}

	private void movePos(int diff)
	{
		pos += diff;
		if (pos < 0)
			pos = 0;
		if (pos > maxPos)
			pos = maxPos;

		if (parent != null)
			parent.moveMarkers(pos);
	}

	int xDown, xTemp, yDown;
	boolean touched = false, moved = false;
	GoogleMap map = null;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean result = true;

		int x = (int) event.getX();
		int y = (int) event.getY();
		// Every event requests a redraw, so the graph follows the finger.
		invalidate();

		if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			xDown = x;
			xTemp = x;
			yDown = y;
			moved = false;
			// Only a press inside graphFrame is consumed and starts a drag or tap; other presses
			// go to super.
			if (graphFrame.contains(x, y))
			{
				touched = true;
				return true;
			}
		}
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE && touched)
		{

			if (graphFrame.contains(x, y))
			{
				// Dragging right moves pos backwards. For example, at zoom 4, moving 20 px left
				// gives 20 / 4 / 2 = 2.5, which rounds to 3 samples.
				int diff = Math.round((-(x - xTemp) / (float) zoomfaktor) / STRECKFAKTOR);
				movePos(diff);
				// xTemp advances by the pixels the applied samples stand for, so leftover movement
				// carries into the next event.
				xTemp -= diff * zoomfaktor * STRECKFAKTOR;
				// Kamera der Karte auf die aktuelle Position bewegen
				if (map != null && parent.onGDrequested() != null)
				{
					map.moveCamera(CameraUpdateFactory.newLatLng(parent.onGDrequested().getBestPos(pos)));
				}
			}
			// Once the finger has moved more than the threshold from the press point, measured as
			// x plus y distance, the gesture no longer counts as a tap.
			int tempmove = Math.abs(x - xDown) + Math.abs(y - yDown);
			if (tempmove > touchevent_moved_threshold)
				moved = true;
		}
		// A release inside the graph, after a press there without movement, is a tap and cycles
		// the zoom; any other event is passed to super.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && touched && !moved
				&& graphFrame.contains(x, y))
		{
			iterateZoom();
			touched = false;
			SoundPlayer.playClick();
		}
		else
		{
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/** Aktueller Zoom Level */
	private int zoomfaktor = 4;

	/**
	 * Cycles 4, 1, 2 and back to 4; any other value is left as it is.
	 */
	private void iterateZoom()
	{
		switch (zoomfaktor)
		{
		case 4:
			zoomfaktor = 1;
			break;
		case 1:
			zoomfaktor = 2;
			break;
		case 2:
			zoomfaktor = 4;
			break;
		}
	}

	public void setMap(GoogleMap map)
	{
		this.map = map;
	}
}
