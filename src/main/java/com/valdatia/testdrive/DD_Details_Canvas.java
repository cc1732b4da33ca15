/*
 * Draws a two-column summary of drive test results into an offscreen bitmap that becomes the
 * view's background; each row holds a label, a unit and a right-aligned value. onSizeChanged
 * derives every column, row and text metric from the view size and renders once. setValues only
 * replaces strings, so a caller then calls scheduleRedraw, which invalidates and lets onDraw
 * rebuild the bitmap through drawLines, drawTags and drawNumbers.
 */
package com.valdatia.testdrive;

import app.measure.ScaleLabels;
import app.measure.StringIds;
import app.application.BaseApplication;
import app.ui.Typography;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import java.text.NumberFormat;

public class DD_Details_Canvas extends View {
	
	/**
	 * Only colours and alignment are fixed here; text sizes and typefaces depend on the view
	 * height and are set in onSizeChanged. Labels are read once, except the seventh, which
	 * setValues may replace.
	 */
	public DD_Details_Canvas(Context context, AttributeSet attSet) {
		super(context, attSet);
		
		linePaint.setStrokeWidth(1f);
		linePaint.setColor(Color.WHITE);
		leftTextPaint.setColor(Color.WHITE);
		leftTextPaint.setTextAlign(Align.LEFT);
		rightTextPaint.setColor(Color.WHITE);
		rightTextPaint.setTextAlign(Align.RIGHT);
		leftDRAWPaint.setColor(Color.WHITE);
		leftDRAWPaint.setTextAlign(Align.LEFT);
		
		firstLabel =context.getString(StringIds.acceleration_0_100);
		secondLabel =context.getString(StringIds.max_speed);
		thirdLabel =context.getString(StringIds.quarter_mile);
		fourthLabel =context.getString(StringIds.quarter_mile_time);
		fifthLabel =context.getString(StringIds.distance_to_250);
		sixthLabel =context.getString(StringIds.min_speed);
		seventhLabel =context.getString(StringIds.braking_130_0);
		eighthLabel =context.getString(StringIds.measured_distance);
	}

	/**
	 * Three separators per column split the area into four rows of height zeile. With w=1000 and
	 * h=400 the left lines run from x=60 to 470 and the right ones from 530 to 940, at y=104, 200
	 * and 296.
	 */
	private void drawLines (Canvas canvas){
		// Trennlinien der linken Spalte
		for (int i=1; i<=3; i++){
			canvas.drawLine(spalte2, oben+i*1*zeile, spalte2+spalte3, oben+i*1*zeile, linePaint);
		}
		// Trennlinien der rechten Spalte
		for (int i=1; i<=3; i++){
			canvas.drawLine(spalte2*2+spalte3, oben+i*1*zeile, spalte2*2+spalte3*2, oben+i*1*zeile, linePaint);
		}
		drawTags(canvas);
		drawNumbers(canvas);
	}
	
	/**
	 * Pixel metrics, zero until onSizeChanged: spalte2 is the outer margin and the column gap,
	 * spalte3 a column width, oben the top margin and zeile a row height.
	 */
	private float zeile, spalte2, oben, spalte3;
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint leftDRAWPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Each label sits at tagY with its unit lower at unitY, both starting 0.2*spalte2 inside the
	 * column's left edge; later rows are reached by translating the canvas down by multiples of
	 * zeile rather than changing y.
	 */
	private void drawTags (Canvas canvas){
		float x = spalte2*1.2f;
		float tagY = oben+textSizeSmall+2.6f*p5;
		float unitY = oben+textSizeSmall+spaltePos1+p5*3.9f;
		
		canvas.drawText(firstLabel, x, tagY, leftTextPaint);
		canvas.drawText(firstUnit, x, unitY, leftDRAWPaint);
		
		canvas.save();canvas.translate(0, zeile);
		canvas.drawText(secondLabel, x, tagY, leftTextPaint);
		canvas.drawText(secondUnit, x, unitY, leftDRAWPaint);
		canvas.restore();
		
		canvas.save();canvas.translate(0, zeile*2);
		canvas.drawText(thirdLabel, x, tagY, leftTextPaint);
		canvas.drawText(thirdUnit, x, unitY, leftDRAWPaint);
		canvas.restore();
		
		canvas.save();canvas.translate(0, zeile*3);
		canvas.drawText(fourthLabel, x, tagY, leftTextPaint);
		canvas.drawText(fourthUnit, x, unitY, leftDRAWPaint);
		canvas.restore();
		
		// The shift into the right column is saved but not restored here, so the nested saves for
		// rows six and seven add their downward shift to it; the final restore removes it.
		canvas.save();canvas.translate(spalte2+spalte3, 0);
		canvas.drawText(fifthLabel, x, tagY, leftTextPaint);
		canvas.drawText(fifthUnit, x, unitY, leftDRAWPaint);
		
		canvas.save();canvas.translate(0, zeile);
		canvas.drawText(sixthLabel, x, tagY, leftTextPaint);
		canvas.drawText(sixthUnit, x, unitY, leftDRAWPaint);
		canvas.restore();
		
		canvas.save();canvas.translate(0, zeile*2);
		canvas.drawText(seventhLabel, x, tagY, leftTextPaint);
		canvas.drawText(seventhUnit, x, unitY, leftDRAWPaint);
		canvas.restore();
		
		canvas.restore(); // Zurücksetzen der Verschiebung
	}

	private String firstLabel,secondLabel,thirdLabel,fourthLabel,fifthLabel,sixthLabel,seventhLabel, eighthLabel;
	
	/**
	 * Values are right-aligned so they end where the separators end, x=spalte2+spalte3, on the
	 * units' baseline; the right column reuses that x under the same horizontal shift as in
	 * drawTags.
	 */
	private void drawNumbers (Canvas canvas){
		float x = spalte2+spalte3;
		float spaltePos = oben+textSizeSmall+spaltePos1+p5*3.9f;
		canvas.drawText(firstValue,	 x,  spaltePos, rightTextPaint);
		canvas.save();
		canvas.translate(0, zeile);
		canvas.drawText(secondValue, x, spaltePos, rightTextPaint);
		canvas.restore();
		canvas.save();
		canvas.translate(0, zeile*2);
		canvas.drawText(thirdValue,  x, spaltePos, rightTextPaint);
		canvas.restore();
		canvas.save();
		canvas.translate(0, zeile*3);
		canvas.drawText(fourthValue,  x, spaltePos, rightTextPaint);
		canvas.restore();
		canvas.save();
		canvas.translate(spalte2+spalte3, 0);
		canvas.drawText(fifthValue,  x, spaltePos, rightTextPaint);
		
		canvas.save();
		canvas.translate(0, zeile);
		canvas.drawText(sixthValue, x, spaltePos, rightTextPaint);
		canvas.restore();
		
		canvas.save();
		canvas.translate(0, zeile*2);
		canvas.drawText(seventhValue, x, spaltePos, rightTextPaint);
		canvas.restore();
		
		canvas.restore();
	}
	
	// zeichnet Linien und Texte in ein Bitmap und setzt es als Hintergrund
	public void renderToBitmap() {
		// Bitmap.createBitmap rejects a zero width or height, so this may only run after
		// onSizeChanged has stored a real size.
		Bitmap bm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bm);
        
        drawLines(canvas);
        
        BitmapDrawable d = new BitmapDrawable(bm);
		setBackgroundDrawable(d);
	}
	
	private int width, height;
	/**
	 * setValues changes only strings, so this must follow it; the flag makes the next onDraw
	 * rebuild the background bitmap.
	 */
	public void scheduleRedraw() {
		needsRedraw = true;
		invalidate();
		
	}
	
	private boolean needsRedraw = false;
	@Override
	protected void onDraw(Canvas canvas) {
		// The flag is cleared first so one request causes one rebuild.
		if (needsRedraw) {
			needsRedraw = false;
			renderToBitmap();
		}
		super.onDraw(canvas);
	}
	
	/**
	 * With w=1000 and h=400: spalte2=60, spalte3=(1000-180)/2=410, oben=8 and zeile=(400-16)/4=96.
	 * Text sizes scale with the row height, giving 22.08 for labels, 26.88 for units and 40.32 for
	 * values, with p5=4.8 as a small vertical step.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
		height = h;
		
		spalte2 = 0.15f*h;
		spalte3 = (w-3*spalte2)*0.5f;
		oben = h*0.02f;
		zeile = (h-2*oben)*0.25f;
		
		
		// Schriftarten;
		textSizeSmall = zeile*0.23f;
		textSize = zeile*0.28f;
		spaltePos1 = zeile*0.35f;
		textsize3 = zeile*0.42f;
		p5 = zeile*0.05f;
		
		leftTextPaint.setTextSize(textSizeSmall);
		leftDRAWPaint.setTextSize(textSize);
		rightTextPaint.setTextSize(textsize3);

		leftTextPaint.setTypeface(Typography.getDefaultTypeface());
		leftDRAWPaint.setTypeface(Typography.getSecondaryTypeface());
		rightTextPaint.setTypeface(Typography.getSecondaryTypeface());
		
		renderToBitmap();
		
		super.onSizeChanged(w, h, oldw, oldh);	
	}

	private float textSizeSmall;
	private float textSize;
	private float spaltePos1;
	private float textsize3;
	private float p5;
	
	private String firstUnit = "-", 	secondUnit = "-", 	thirdUnit = "-", 	fourthUnit = "-",
				  fifthUnit = "-", 	sixthUnit = "-",	seventhUnit = "-", 	eighthUnit = "-";
	private String firstValue = "-",	secondValue = "-",	thirdValue = "-",	fourthValue = "-",
				   fifthValue = "-",	sixthValue = "-",	seventhValue = "-",	eighthValue = "-";
	
	/**
	 * Formats each measurement through the vehicle profile so values and units follow its current
	 * settings, except the two times, which use two decimals and seconds. Nothing is redrawn here.
	 */
	public void setValues(float bd_a_0_100, float bd_vMax, float bd_m_1_4, float bd_t_1_4, float bd_e_250, float bd_vMin, float bd_kmh_130_0, float bd_mE, boolean a_in_amerika){
		// first:
		NumberFormat nf = Typography.twoDecimalFormat;
		firstValue = nf.format(bd_a_0_100);
		firstUnit = "s";
		
		//second:
		secondValue = BaseApplication.getVehicleProfile().speed.formatSpeed(bd_vMax);
		secondUnit = BaseApplication.getVehicleProfile().speed.getSpeedUnit();
		
		//third
		thirdValue = BaseApplication.getVehicleProfile().quarterMile.formatQuarterMile(bd_m_1_4);
		thirdUnit = BaseApplication.getVehicleProfile().quarterMile.getQuarterMileUnit();
		
		// fourth
		if (bd_t_1_4 < 0f) this.fourthValue = "-";
		else this.fourthValue = nf.format(bd_t_1_4);
		fourthUnit = "s";
		
		// fifth
		String distString = ScaleLabels.distanceText(bd_e_250);
		// When ScaleLabels.distanceText returns a string, only its first character is shown, with
		// the fixed unit mile, instead of the profile-formatted distance.
		if (distString!=null){			
			fifthValue =""+ distString.charAt(0);
			this.fifthUnit = "mile";
		} else {
			fifthValue = BaseApplication.getVehicleProfile().distance.formatDistance(bd_e_250);
			fifthUnit = BaseApplication.getVehicleProfile().distance.getDistanceUnit(0f);
		}
		// sixth
		sixthValue = BaseApplication.getVehicleProfile().speed.formatSpeed(bd_vMin);
		sixthUnit = BaseApplication.getVehicleProfile().speed.getSpeedUnit();

		// seventh
		seventhValue = BaseApplication.getVehicleProfile().braking.formatBraking(bd_kmh_130_0);
		seventhUnit = BaseApplication.getVehicleProfile().braking.getBrakingUnit();

		// eighth
		eighthValue = BaseApplication.getVehicleProfile().distance.formatDistance(bd_mE);
		eighthUnit = BaseApplication.getVehicleProfile().distance.getDistanceUnit(0f);
		
		// The seventh label is chosen on each call from a_in_amerika, replacing the one loaded in
		// the constructor.
		if (!a_in_amerika) seventhLabel =getContext().getString(StringIds.braking_130_0);
		else seventhLabel =getContext().getString(StringIds.braking_us);
	}
}
