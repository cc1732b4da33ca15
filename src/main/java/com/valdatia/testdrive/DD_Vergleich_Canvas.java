/*
 * Draws a two-column comparison table into an offscreen bitmap and installs that bitmap as the
 * view's background. Each column has a header and a date, and the table has three labelled rows of
 * values. onSizeChanged derives all geometry and text sizes from the view size and renders at
 * once. The setters only store text, so a caller must follow them with requestRedraw, which sets a
 * flag that onDraw turns into one fresh render before delegating to View. drawGrid is the single
 * drawing entry point: it draws lines, then dates, headers, row labels with their values, and the
 * best values.
 */
package com.valdatia.testdrive;

import app.measure.StringIds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import app.ui.Typography;

public class DD_Vergleich_Canvas extends View {

	private Paint linePaint 	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint headerPaint 	= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint valueTextPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint labelPaint 	= new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Every text starts as "-", so a render before the setters run shows dashes; the setters
	 * ignore null, so null keeps the previous text.
	 */
	private String headerLeft = "-";
	private String headerRight = "-";
	private String datum1 = "-";
	private String datum2 = "-";
	private String zeit = "-";
	private String strecke = "-";
	private String max_verz = "-";
	private String w_zeit = "-";
	private String w_zeit_best = "-";
	private String w_strecke = "-";
	private String w_strecke_best = "-";
	private String w_verz = "-";
	private String w_verz_best = "-";

	/**
	 * All geometry is zero until the first onSizeChanged fills it in from the view size.
	 */
	private float rowHeight;
	private float columnWidth;
	private float labelWidth;
	private float topMargin;
	private float textSize;
	private float bigTextSize;
	private float dateTextSize;
	private float textOffset;

	private int viewWidth, viewHeight;

	/**
	 * Set by requestRedraw and cleared by onDraw, so several requests before one frame cause a
	 * single render.
	 */
	private boolean pendingRedraw = false;

	public DD_Vergleich_Canvas(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		linePaint.setStrokeWidth(1);
		linePaint.setColor(Color.WHITE);

		headerPaint.setColor(Color.WHITE);
		headerPaint.setTextAlign(Align.CENTER);

		valueTextPaint.setColor(Color.WHITE);
		valueTextPaint.setTextAlign(Align.CENTER);

		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextAlign(Align.LEFT);

		dateTextPaint.setColor(Color.WHITE);
		dateTextPaint.setTextAlign(Align.CENTER);

		headerLeft = context.getString( StringIds.header_left);
		headerRight = context.getString( StringIds.header_right);
		datum1 = "-";
		datum2 = "-";
		zeit = context.getString( StringIds.label_zeit);
		strecke = context.getString( StringIds.label_strecke);
		max_verz = context.getString( StringIds.label_max_verz);
	}

	private void drawDates( Canvas canvas) 
	{
		// The baseline stacks margin, header size, date size and part of the offset: with h=400
		// that is 8+28.8+24+30.72 = 91.52, centred over the first column.
		canvas.drawText( datum1, labelWidth+columnWidth/2, topMargin + textSize + dateTextSize+0.8f*textOffset, dateTextPaint);
		canvas.save();
		// Shifting by labelWidth+columnWidth moves the same x into the second column, which starts
		// at 2*labelWidth+columnWidth, as in drawGrid.
		canvas.translate(labelWidth+columnWidth, 0);
			canvas.drawText( datum2,labelWidth+columnWidth/2, topMargin + textSize  + dateTextSize+0.8f*textOffset, dateTextPaint);
		canvas.restore();
	}

	private void drawRows( Canvas canvas)
	{
		// Row k is reached by translating k*rowHeight; row 0 is left for header and date, so
		// labels fill rows 1 to 3 at x = 1.2*labelWidth.
		canvas.save();
			canvas.translate(0,rowHeight);
			canvas.drawText( zeit, labelWidth*1.2f, topMargin + textSize  + 1.0f*textOffset, labelPaint);
		canvas.restore();
		canvas.save();
			canvas.translate(0,2*rowHeight);
			canvas.drawText(strecke, labelWidth*1.2f, topMargin + textSize  +1.0f*textOffset, labelPaint);
		canvas.restore();
		canvas.save();
			canvas.translate(0,3*rowHeight);
			canvas.drawText(max_verz, labelWidth*1.2f, topMargin + textSize + 1.0f*textOffset, labelPaint);
		canvas.restore();

		// Values are right-aligned against the first column's right edge; the shared paint goes
		// back to CENTER afterwards because drawBestValues relies on centred text.
		valueTextPaint.setTextAlign(Align.RIGHT);
		canvas.save();
			canvas.translate(0,rowHeight);
			canvas.drawText( w_zeit, labelWidth+columnWidth, topMargin + textSize + 1.0f*textOffset, valueTextPaint);
		canvas.restore();
		canvas.save();
			canvas.translate(0,2*rowHeight);
			canvas.drawText( w_strecke, labelWidth+columnWidth, topMargin + textSize  + 1.0f*textOffset, valueTextPaint);
		canvas.restore();
		canvas.save();
			canvas.translate(0,3*rowHeight);
			canvas.drawText( w_verz, labelWidth+columnWidth, topMargin + textSize + 1.0f*textOffset, valueTextPaint);
		canvas.restore();
		valueTextPaint.setTextAlign(Align.CENTER);	
	}

	private void drawBestValues(Canvas canvas)
	{
		// The outer translate selects the second column and each inner save/restore selects one
		// row, so the matrix is back to identity after the final restore.
		canvas.save();
			canvas.translate(labelWidth+columnWidth,0);
			canvas.save();
				canvas.translate(0,rowHeight);
				canvas.drawText(w_zeit_best, labelWidth+columnWidth/2, topMargin + textSize + 1.0f*textOffset, valueTextPaint);
			canvas.restore();
			canvas.save();
				canvas.translate(0,2*rowHeight);
				canvas.drawText(w_strecke_best, labelWidth+columnWidth/2, topMargin + textSize + 1.0f*textOffset, valueTextPaint);
			canvas.restore();
			canvas.save();
				canvas.translate(0,3*rowHeight);
				canvas.drawText(w_verz_best, labelWidth+columnWidth/2, topMargin + textSize + 1.0f*textOffset, valueTextPaint);
			canvas.restore();
		canvas.restore();
	}

	private void drawGrid( Canvas canvas )
	{
		// One line under each of rows 1 to 3 per column: with w=800, h=400, labelWidth=60 and
		// columnWidth=310 give x 60..370 for the first column and 430..740 for the second.
		for( int i=1; i<=3; i++ )
		{
			canvas.drawLine( labelWidth, topMargin+i*rowHeight, labelWidth+columnWidth, topMargin+i*rowHeight, linePaint );
		}

		for( int i=1; i<=3; i++ )
		{
			canvas.drawLine( labelWidth+columnWidth+labelWidth, topMargin+i*rowHeight, 
							 labelWidth+columnWidth+labelWidth+columnWidth, topMargin+i*rowHeight, linePaint );
		}
		drawDates(canvas);
		drawHeader(canvas);

		drawRows(canvas);
		drawBestValues(canvas);
	}

	private void drawHeader(Canvas canvas) 
	{
		// Headers sit at baseline 2*topMargin+textSize, above the date baseline from drawDates.
		canvas.drawText( headerLeft, labelWidth+columnWidth/2, topMargin*2 + textSize, headerPaint);

		canvas.save();
		canvas.translate(labelWidth+columnWidth, 0);
			canvas.drawText( headerRight, labelWidth+columnWidth/2, topMargin*2 + textSize, headerPaint);
		canvas.restore();
	}

	public void renderToBackground()
	{
		// Needs a measured view, because Bitmap.createBitmap throws IllegalArgumentException for
		// zero width or height before onSizeChanged has run.
		Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		drawGrid(canvas);
		// Each render replaces the background with a new bitmap; View draws the background itself,
		// so onDraw needs nothing beyond super.
		setBackgroundDrawable( new BitmapDrawable(bitmap));
	}

	public void requestRedraw() { pendingRedraw = true; invalidate(); }

	public String getDatum1() { return datum1; }

	public String getDatum2() { return datum2; }

	public String getMax_verz() {return max_verz;}

	public String getStrecke() { return strecke;}

	public String getW_strecke() {return w_strecke;}

	public String getW_strecke_best() {return w_strecke_best;}

	public String getW_verz() {return w_verz;}

	public String getW_verz_best() {return w_verz_best;}

	public String getW_zeit() {return w_zeit;}

	public String getW_zeit_best() {return w_zeit_best;}

	public String getZeit() {return zeit;}

	@Override
	protected void onDraw( Canvas canvas )
	{
		// The bitmap is rebuilt lazily on the next frame after requestRedraw rather than inside
		// the setter calls.
		if (pendingRedraw) {
			pendingRedraw = false;
			renderToBackground();
		}
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		viewWidth = w;
		viewHeight = h;
		// Margins scale with height: h=400 gives labelWidth 60 and topMargin 8.
		labelWidth = 0.15f * h;
		topMargin = 0.02f*h;
		// Three labelWidths (left edge, gap and right edge) are removed and the rest split in two:
		// (800-180)*0.5 = 310.
		columnWidth = (w - 3*labelWidth) * 0.5f;
		// Four equal rows (header plus three data rows) fill the height minus both margins:
		// (400-16)*0.25 = 96.
		rowHeight = (h - 2*topMargin) * 0.25f;
		dateTextSize = 0.25f * rowHeight;
		textSize = 0.3f * rowHeight;
		bigTextSize = 0.42f * rowHeight;
		textOffset = 0.4f*rowHeight;

		// Sizes and typefaces must be set before renderToBackground, since drawing reads them from
		// the paints.
		headerPaint.setTypeface(Typography.getSecondaryTypeface());
		headerPaint.setTextSize(textSize);
		labelPaint.setTextSize(textSize);
		labelPaint.setTypeface(Typography.getDefaultTypeface());
		dateTextPaint.setTextSize(dateTextSize);
		dateTextPaint.setTypeface(Typography.getDefaultTypeface());
		valueTextPaint.setTypeface(Typography.getSecondaryTypeface());
		valueTextPaint.setTextSize(bigTextSize);
		renderToBackground();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Like every setter here it only stores the text; nothing appears until requestRedraw.
	 */
	public void setDatum1(String datum1) {
		if (datum1 != null) this.datum1 = datum1;
	}

	public void setDatum2(String datum2) {
		if (datum2 != null) this.datum2 = datum2;
	}

	public void setMax_verz(String max_verz) {
		if (max_verz != null) this.max_verz = max_verz;
	}

	public void setStrecke(String strecke) {
		if (strecke != null) this.strecke = strecke;
	}

	public void setW_strecke(String w_strecke) {
		if (w_strecke != null) this.w_strecke = w_strecke;
	}

	public void setW_strecke_best(String w_strecke_best) {
		if (w_strecke_best != null) this.w_strecke_best = w_strecke_best;
	}

	public void setW_verz(String w_verz) {
		if (w_verz != null) this.w_verz = w_verz;
	}

	public void setW_verz_best(String w_verz_best) {
		if (w_verz_best != null) this.w_verz_best = w_verz_best;
	}

	public void setW_zeit(String w_zeit) {
		if (w_zeit != null) this.w_zeit = w_zeit;
	}

	public void setW_zeit_best(String w_zeit_best) {
		if (w_zeit_best != null) this.w_zeit_best = w_zeit_best;
	}

	public void setZeit(String zeit) {
		if (zeit != null) this.zeit = zeit;
	}
}
