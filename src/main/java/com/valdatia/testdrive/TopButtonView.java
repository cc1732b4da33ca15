/*
 * Draws a row of four buttons for the speed, acceleration, distance and rpm graph series, and
 * turns a tap in a button's horizontal band into a toggle of that series. Each inner DashLabel
 * draws with the outer view's paint, size and text scale. On toggle a label shows or hides its
 * series on the GraphView, stores the choice in the preferences and updates a count of active
 * buttons that decides whether the graph shows Y labels. setGraph must be called before
 * updateLabels or any tap.
 */
package com.valdatia.testdrive;

import app.application.BaseApplication;
import app.measure.StringIds;
import controller.TrackController;
import app.prefs.PrefRegistry;
import app.ui.DisplayInfo;
import app.ui.Toasts;
import app.ui.Typography;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TopButtonView extends View{
	
	Paint paint;
	DashLabel kmhLabel;  
	DashLabel accLabel;  
	DashLabel streckeLabel;  
	DashLabel rpmLabel;
	int height;
	int width;
	private boolean sizeKnown=false;
	double textScale;
	TrackController dataModel;
	/**
	 * Left edge of each button as a fraction of the width; the same values bound the tap bands.
	 */
	static float kmhFraction=0.04f; 
	static float accFraction=0.28f;
	static float streckeFraction=0.52f;
	static float rpmFraction=0.76f;
	GraphView graph;
	/**
	 * Starts at 4 because all four labels start active.
	 */
	int activeCount;
	
	public TopButtonView(Context ctx, AttributeSet attrs) {
	
		super(ctx, attrs);
	
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
	    paint.setTypeface(Typography.getDefaultTypeface());
	    dataModel=MeasurementState.getInstance();
		kmhLabel = new DashLabel(GraphView.GraphKind.KMH,true);
		accLabel = new DashLabel(GraphView.GraphKind.ACC,true);
		streckeLabel = new DashLabel(GraphView.GraphKind.STRECKE,true);
		rpmLabel = new DashLabel(GraphView.GraphKind.RPM,true);
		
		activeCount=4;
	}
	
	public void updateLabels()
	{
		// Labels start active, so toggling each label whose preference is off brings it in line;
		// toggle flips the state, so a second call flips the labels back.
		if(!PrefRegistry.DdPrefs.topButtonKmh.getValue())
			kmhLabel.toggle();
		if(!PrefRegistry.DdPrefs.topButtonAcc.getValue())
			accLabel.toggle();
		if(!PrefRegistry.DdPrefs.topButtonDistance.getValue())
			streckeLabel.toggle();
		
		// If the first rpm sample of the current result equals -1000.0, the rpm label is toggled
		// off whatever its stored preference.
		if(MeasurementState.getInstance().getResult(MeasurementState.measureCount).trace().rpms()[0] !=-1000.0)
		{
			if(!PrefRegistry.DdPrefs.topButtonRpm.getValue())
				rpmLabel.toggle();
		}
		else
			rpmLabel.toggle();	
	}
	
	
	public DashLabel getACCLabel()
	{
		return accLabel;
	}
	
	public DashLabel getKMHLabel()
	{
		return kmhLabel;
	}
	
	public DashLabel getRPMLabel()
	{
		return rpmLabel;
	}
	
	public DashLabel getStreckenLabel()
	{
		return streckeLabel;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
    	kmhLabel.draw(canvas);
    	accLabel.draw(canvas);
    	streckeLabel.draw(canvas);
    	rpmLabel.draw(canvas);
    
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		
	    // Width and height are fixed at the first positive size and kept through later size
	    // changes, while textScale is recomputed on every change.
	    if(!sizeKnown)
	    {
	        width = getWidth();
	        height = getHeight();
	    }
	    
	    if(width > 0 && height > 0) sizeKnown=true;
	    
	    // Scale at which four digits fill 9% of the width, measured at whatever text size the
	    // shared paint last had; a width of 1000 and a measured 45 pixels give 2.0.
	    textScale = (width*0.09)/paint.measureText("5555");
	    
	    if(DisplayInfo.getAspectRatio()>1.8)
	        textScale *= 0.87;

	    super.onSizeChanged(w, h, oldw, oldh);

	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
				
		// With a width of 1000, x from 40 to 280 toggles speed, 280 to 520 acceleration, 520 to
		// 760 distance, and above 760 rpm; x below 40 or exactly on an edge goes to the default
		// handling. All events inside a band are consumed, but only ACTION_UP toggles.
		if(width*kmhFraction<event.getX()&&event.getX()<width*accFraction)
		{
			if(MotionEvent.ACTION_UP==event.getAction())
			{
				kmhLabel.toggle();
			}
			return true;
		}
		else if(width*accFraction<event.getX()&&event.getX()<width*streckeFraction)
		{
			if(MotionEvent.ACTION_UP==event.getAction())
			{
				accLabel.toggle();
			}
			return true;
		}
		else if(width*streckeFraction<event.getX()&&event.getX()<width*rpmFraction)
		{
			if(MotionEvent.ACTION_UP==event.getAction())
			{
				streckeLabel.toggle();
			}
			return true;
		}
		else if(event.getX()>width*rpmFraction)
		{
			if(MotionEvent.ACTION_UP==event.getAction())
			{
				// A label that cannot be toggled shows a short unavailable toast instead.
				if(rpmLabel.toggleable)
					rpmLabel.toggle();
				else
					Toasts.showShortToast(dataModel.getContext(), getContext().getString(StringIds.unavailable));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * One button: its kind picks the heading text, position, graph series and preference, and
	 * value holds the result text drawn under the heading.
	 */
	public class DashLabel {
		private String value;
		boolean toggleable;
		private GraphView.GraphKind type;
		private boolean active=true;
		private boolean drawn;
		private float x;
		private float y; /* upper left corner */
	
		DashLabel(GraphView.GraphKind resultType, boolean toggleable) {
			this.toggleable=toggleable;
			type=resultType;
			drawn=true;
			// Shown until setValue supplies a result.
			value="--"; 
		}
		
		private String valueText()
		{
			switch(type)
			{
				case KMH:
					return BaseApplication.getVehicleProfile().speed.valueText();
				case ACC:
					return BaseApplication.getVehicleProfile().acceleration.valueText();
				case STRECKE:
					return BaseApplication.getVehicleProfile().distance.formatValue(0);
				case RPM:
					return BaseApplication.getVehicleProfile().rpm.valueText();
				default:
					return "-";
			}
		}
		
		private float computeX()
		{
			switch(type)
			{
				case KMH:
					return width*kmhFraction;
				case ACC:
					return width*accFraction;
				case STRECKE:
					return width*streckeFraction;
				case RPM:
					return width*rpmFraction;
				default:
					// Any other kind is placed at -width, off screen.
					return -width;
			}
		}
	
		public void draw(final Canvas canvas) {
			
			if(!drawn) return;
			
			// x and y both start at 0, so equal values mean not yet placed; the position is
			// computed on the first draw and then kept.
			if(x==y)
			{
				x = computeX();
				y = height*0.1f;
			}
			
			paint.setColor(Color.BLACK);
			// Hintergrund
			paint.setStyle(Paint.Style.FILL);
			// The shadow is meant only for the background and is cleared right after, so the bar
			// and text have none.
			paint.setShadowLayer(height*0.035f, 0, 0, 0xff454545);
			canvas.drawRect(x, y, x+width*0.17f, y+height*0.8f, paint);
			paint.setShadowLayer(0,0,0,Color.BLACK);
			
			paint.setColor(type.lineColor);
			if(!active) paint.setColor(Color.GRAY);
			// Leiste
			canvas.drawRect(x+width*0.01f, y+height*0.07f, x+width*0.02f, y+height*0.73f, paint);
			paint.setColor(0xFFC9C9C9);
			if(!active) paint.setColor(0xFF696969);
			// Heading at 9 times the scale minus 1 and result at 15 times; an inactive label shows
			// -- in a dim colour instead of its value.
			paint.setTextSize((float)(textScale*9-1));
			paint.setTextAlign(Align.CENTER);
			canvas.drawText(valueText(),x+width*0.09f, y+height*0.26f, paint);
			// Result
			paint.setColor(Color.WHITE);
			if(!active) paint.setColor(0xFF696969);
			paint.setTextSize((float)(textScale*15));
			if(!active) canvas.drawText("--", x+width*0.092f, y+height*0.75f, paint);
			else
			{	
				// Commas are drawn as dots.
				canvas.drawText(value.replace(",","."), x+width*0.092f, y+height*0.72f, paint);
			}
			
			paint.setColor(0xFFC9C9C9);
			if(!active) paint.setColor(0xFF696969);
			paint.setTextAlign(Align.LEFT);
					
		}
	
		/**
		 * Has no effect on a label that cannot be toggled, and unlike toggle it leaves the graph,
		 * the preference and activeCount unchanged.
		 */
		public void setActive(boolean active) {
			if(toggleable) this.active=active;
			invalidate();
		}
		
		public void setToggleable(boolean toggleable)
		{
			this.toggleable = toggleable;
		}
	
		public void setValue(final String value) {
				this.value=value;
				invalidate();
		}

		public void setVisible(boolean visible) {
			this.drawn=visible;
			invalidate();
		}
		
		public void toggle() {
			// A label that cannot be toggled keeps its state, series and preference.
			if(!toggleable) return;
			
			active=!active;
			
			switch(type)
			{
				case KMH:
					graph.speedSeries.setVisible(active);
					PrefRegistry.DdPrefs.topButtonKmh.setValue(active);
					break;
				case ACC:
					graph.accSeries.setVisible(active);
					PrefRegistry.DdPrefs.topButtonAcc.setValue(active);
					break;
				case STRECKE:
					graph.distanceSeries.setVisible(active);
					PrefRegistry.DdPrefs.topButtonDistance.setValue(active);
					break;
				case RPM:
					graph.rpmSeries.setVisible(active);
					PrefRegistry.DdPrefs.topButtonRpm.setValue(active);
					break;
				default:
					// Any other kind only changes the speed series and stores no preference.
					graph.speedSeries.setVisible(active);
					break;
			}
			
			if(active)
				activeCount++;
			else
				activeCount--;
			
			// More than two active series hide the graph's Y labels, and two or fewer show them.
			if(activeCount>2)
				graph.setAreYLabels(false);
			else
				graph.setAreYLabels(true);
			
			invalidate();
		}
	}

	public void setGraph(GraphView graph2) {
		graph=graph2;
	}

}
