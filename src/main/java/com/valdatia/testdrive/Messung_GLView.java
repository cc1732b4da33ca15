/*
 * Shows two rotating gauge markers in an OpenGL surface and lets the user drag them vertically.
 * Each marker is then flung and snapped to one of 15 fixed positions. onTouchEvent maps a touch to
 * a strip (speed, rpm or finish area) and turns vertical pixels into degrees. On release it either
 * runs a slowing fling on flingTimer or calls snapToValue directly; snapToValue animates to the
 * nearest allowed step on stepTimer and reports the chosen index to the PlaybackListener. The
 * renderer holds the current angles that touches and both timers change, and the shared
 * TrackController's count decides which markers react.
 */
package com.valdatia.testdrive;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.application.BaseApplication;
import app.measure.ScaleLabels;
import controller.PlaybackListener;
import controller.TrackController;
import app.ui.SoundPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class Messung_GLView extends GLSurfaceView {

  	// displayed values
  	private float viewHeight=-1; // height of touchable area
  	private float viewWidth=-1; 	  // width of touchable area
  	private float gaugeRadius;
  	/**
  	 * Index into speedSteps and valueSteps of the top and bottom markers, with -1 meaning no
  	 * marker; in two-marker mode each one limits where the other may snap.
  	 */
  	private int topIndex=-1;
  	private int bottomIndex=-1;
  	
  	/**
  	 * Angle the current drag started from, or the angle a snap starts from; every drag angle is
  	 * computed as target plus the scaled offset.
  	 */
  	private float target;

  	private float touchStartY;
  	private long touchStartTime;
  
  	private boolean touchable=true;
  	/**
  	 * 0 means no gauge touched, 1 the speed strip, 2 the rpm strip and 3 the finish area; a
  	 * release that reaches the end of its handling sets it back to 0.
  	 */
  	int touchMode;

  	private float deltaY;
  	private double degreesPerPixel;
  	/**
  	 * Drag offset at the last click sound for each strip; 0 doubles as unset, so the first move
  	 * takes its own offset as the starting point.
  	 */
  	private float lastDragY1;
  	private float lastDragY2;
  	  	
  	final GaugeRenderer renderer;
  	final TrackController dataModel;
  	  	
    /**
     * Successive fractions of the width and of the height; onTouchEvent adds them up into absolute
     * strip edges.
     */
    private final float[] dragFactors1; // fraction
    private final float[] dragFactors2; // fraction
  	private final float[] sliderBoundsX; // absolute values
  	private final float[] sliderBoundsY; // absolute values
  	
  	private PlaybackListener parent;
  	final int[] speedSteps;
  	private int[] valueSteps;
  	/**
  	 * Each java.util.Timer runs its tasks on its own background thread, so renderer and listener
  	 * calls made by the animations are not on the UI thread.
  	 */
  	private final Timer flingTimer;
  	private final Timer stepTimer;
  	    	
  	public Messung_GLView(Context context, AttributeSet attrs) {
  		super(context, attrs);
  		
  		renderer = new GaugeRenderer();
  		renderer.setContext(context);
  		// RGBA with 8 bits per channel and no depth or stencil buffer.
  		this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

  		setRenderer(renderer);
  		
  		dragFactors1=new float[]{0.2f,0.05f,0.18f,0.27f,0.2f,0.1f};
  		dragFactors2=new float[]{0.3f,0.55f,0.1f};
  		sliderBoundsX=new float[6];
  		sliderBoundsY=new float[2];
  		
  		dataModel=MeasurementState.getInstance();
  		dataModel.setDisplay(renderer);
  		// gauge angle of each of the 15 marker positions
  		speedSteps = new int[15];
  		// Angles 15, 39, 63 and so on up to 351, each 24 degrees apart.
  		for(int i=0;i<15;i++) speedSteps[i]=i*24+15;
  		// displayed value of each marker position, in reverse order
  		valueSteps = new int[15];
  		// Count 3 uses the distance marks, every other count the speed-related ticks; the
  		// non-metric lists are divided by a fixed factor and rounded.
  		if(dataModel.getCount()==3)
  		{
  			if(BaseApplication.getVehicleProfile().distance.isMetric())
  				for(int i=0;i<valueSteps.length;i++) valueSteps[14-i]=ScaleLabels.distanceMarks[i];
  			else
  				for(int i=0;i<valueSteps.length;i++) valueSteps[14-i]=(int)Math.round((ScaleLabels.distanceMarksAlt[i]/3.28084));
  		}
  		else
  		{
  			if(BaseApplication.getVehicleProfile().speed.isMetric())
  				for(int i=0;i<valueSteps.length;i++) valueSteps[14-i]=ScaleLabels.rpmTicks[i];
  			else
  				for(int i=0;i<valueSteps.length;i++) valueSteps[14-i]=(int)Math.round((ScaleLabels.speedTicks[i]/0.62137));
  		}
  		flingTimer = new Timer();
  		stepTimer=new Timer();
  	}
  
  	/**
  	 * Moves one marker (side 1 is the speed marker, any other value the rpm marker) from its
  	 * current angle to the nearest step; the value and the listener are updated at once, and only
  	 * the needle is animated.
  	 */
  	public void snapToValue(final int side)
  	{
  		if(side==1)
  			target=renderer.getSpeedAngle();
  		else
  			target=renderer.getRpmAngle();
  		  		
  		// find nearest position step
  		double minDifference=100;
  		int position=0;  		
  		for(int i=0;i<15;i++)
  			if(Math.abs(target-speedSteps[i])<minDifference)
  			{
  				minDifference=Math.abs(target-speedSteps[i]);
  				position=i;
  			}
  			
  		int stepFactor=-1;
  		// keep a gap of two positions between both markers
  		if(dataModel.getCount()==2)
  		{
  			if(side==1)
  			{
  				// Example: with bottomIndex 5 the top marker cannot land below index 7.
  				if(position<bottomIndex+2)
  					position=bottomIndex+2;
  			}
  			else
  			{
  				if(position>topIndex-2)
  					position=topIndex-2;
  			}

  			// Recomputed because the clamp may have moved the step. Each tick moves a twentieth of
  			// the distance, at least 1 degree; a 50 degree gap gives 2 degrees per tick, and the
  			// timer stops on tick 26.
  			minDifference=Math.abs(target-speedSteps[position]);
  			// set direction of snap scrolling
  			if(speedSteps[position]<target)
  			{
  				// small differences move one unit per tick
  				if((minDifference/20)<1) stepFactor=-1;
  				else stepFactor=-(int)(minDifference/20);
  			}
  			else
  			{
  				if((minDifference/20)<1) stepFactor=1;
  				else stepFactor=(int)(minDifference/20);
  			}
  		}
  		else
  		{
  			// Outside two-marker mode the needle moves one degree per 20 ms tick.
  			if(speedSteps[position]<target) stepFactor=-1;
  			else stepFactor=1;
  		}
  						
  		// finally start the animation timer
  		final int fStep = stepFactor;
  		final int intDiff = (int)minDifference;
  		final int fPosition = position;
  			
  		if(side==1)
  		{
  			dataModel.setTopValue(valueSteps[position]);
  			parent.onPosition(position);
  			topIndex=position;
  		}
  		else
  		{
  			// With count 4 the bottom marker's value and index stay unchanged.
  			if(dataModel.getCount()!=4)
  			{
  				dataModel.setBottomValue(valueSteps[position]);
  				parent.onMode(position);
  				bottomIndex=position;
  			}
  		}
  			
  		// Ticks every 20 ms, starting at once; once the accumulated offset passes the truncated
  		// distance, the angle is set exactly to the step, so no leftover from the offsets remains.
  		stepTimer.scheduleAtFixedRate(new TimerTask()
  		{
  			int ticks=0;
  				
  			@Override
  			public void run() {
  					
  				ticks++;
  					
  				if(side==1)
  					renderer.offsetSpeedAngle(fStep);
  				else
  					renderer.offsetRpmAngle(fStep);
  					
  				if(Math.abs(ticks*fStep)>intDiff)
  				{  						
  					if(side==1)
  					{
  						renderer.setSpeedAngle(speedSteps[fPosition]);
  						// With count 4 the top marker's index goes to the secondary value slot, as
  						// in setMarkers.
  						if(dataModel.getCount()!=4)
  							renderer.setPrimaryValue(fPosition);
  						else
  							renderer.setSecondaryValue(fPosition);
  					}
  					else
  					{
  						if(dataModel.getCount()!=4)
  						{
  							renderer.setRpmAngle(speedSteps[fPosition]);
  							if(dataModel.getCount()!=4)
  								renderer.setSecondaryValue(fPosition);
  							else
  								renderer.setPrimaryValue(fPosition);
  						}
  					}
  					this.cancel();
  				}
  			}
  		}, 0, 20);
  	}
  	
  	/**
  	 * Places both markers at once, without animation; -1 hides a marker by parking its angle at
  	 * -9, clearing its value and passing label index 15, one past the last step.
  	 */
  	public void setMarkers(int pMarker, int sMarker)
  	{
  		if(pMarker!=-1) 
  		{
  			renderer.setSpeedAngle(speedSteps[pMarker]);
  			dataModel.setTopValue(valueSteps[pMarker]);
  			renderer.setPrimaryValue(pMarker);
  			topIndex=pMarker;
  		}
  		else
  		{
  			renderer.setSpeedAngle(-9);
  			dataModel.setTopValue(0);
  			renderer.setPrimaryValue(15);
  			topIndex=pMarker;
  		}
  		if(sMarker!=-1) 
  		{
  			renderer.setRpmAngle(speedSteps[sMarker]);
  			dataModel.setBottomValue(valueSteps[sMarker]);
  			renderer.setSecondaryValue(sMarker);
  			bottomIndex=sMarker;
  		}
  		else
  		{
  			renderer.setRpmAngle(-9);
  			dataModel.setBottomValue(0);
  			renderer.setSecondaryValue(15);
  			bottomIndex=sMarker;
  		}
  		// Count 4 shows the primary marker in the secondary slot and blanks the primary one.
  		if(dataModel.getCount()==4)
  		{
  			renderer.setSecondaryValue(pMarker);
  			renderer.setPrimaryValue(15);
  		}
  	}
  	
  	@Override
  	public boolean onTouchEvent(final MotionEvent event) {

  		if(!touchable)
  			// not touchable: default GLSurfaceView handling
  			return super.onTouchEvent(event);

  		// Geometry is computed once, on the first touch; viewHeight -1 means not yet computed.
  		if(viewHeight==-1)
  		{
  			viewHeight= renderer.getViewHeight();
  			viewWidth = renderer.getViewWidth();
  			gaugeRadius = renderer.getGaugeRadius();
  			// absolute bounds of the drag areas
  			for(int i=0,f=0;f<6;i++,f++)
    			sliderBoundsX[i] = viewWidth*dragFactors1[f]+(i!=0?sliderBoundsX[i-1]:0);  
  			// Running sums: with a width of 1000 the x edges are 200, 250, 430, 700, 900 and 1000,
  			// and with a height of 1000 the y edges are 300 and 850, leaving the third height
  			// factor unused. asin(1/gaugeRadius) is the angle one pixel of arc covers; a radius of
  			// 100 gives about 0.573 degrees.
  			for(int i=0,f=0;f<2;i++,f++)
      			sliderBoundsY[i] = viewHeight*dragFactors2[f]+(i!=0?sliderBoundsY[i-1]:0);  
  			// degrees of gauge rotation per dragged pixel
  			degreesPerPixel=Math.toDegrees(Math.asin(1/gaugeRadius));
  		}
  		
  		// Touch down
  		if(event.getAction()==MotionEvent.ACTION_DOWN)
  		{
  			// Catch point for speed scroll area
  			if(((dataModel.getCount()==2)||(dataModel.getCount()==4))&&(event.getX()<sliderBoundsX[0]))
  			{
  				// Speed strip, left of the first x edge and only with count 2 or 4; each area
  				// switches on its own lamp and the other two off.
  				touchMode=1;
  				renderer.setLampOneOn(true);
  				renderer.setLampTwoOn(false);
  				renderer.setLampThreeOn(false);
  			}
  			
  			// Rpm strip, between the second and third x edges and not with count 4; a touch in a
  			// gap between the areas leaves touchMode as it was.
  			if((dataModel.getCount()!=4)&&(event.getX()>sliderBoundsX[1]&&event.getX()<sliderBoundsX[2]))
  			{
  				touchMode=2;
  				renderer.setLampTwoOn(true);
  				renderer.setLampOneOn(false);
  				renderer.setLampThreeOn(false);
  			}
  			
  			if(event.getX()>sliderBoundsX[3]&&event.getX()<sliderBoundsX[4])
  			{
    			// The finish area needs both x and y inside its edges, notifies the parent at once
    			// and allows no dragging.
    			if(event.getY()>sliderBoundsY[0]&&event.getY()<sliderBoundsY[1])
    			{
    				touchMode=3;
    				renderer.setLampThreeOn(true);
    				renderer.setLampTwoOn(false);
    				renderer.setLampOneOn(false);
    				parent.onFinish2();
    			}
  			}
  			// set first touch position
  			touchStartY=event.getY();
  			// get touch start time to calculate fling properties
  			touchStartTime=event.getEventTime();
  			// Only a gauge strip records a start angle; any other touch is consumed here, and its
  			// move events change nothing.
  			if(touchMode==1)
  				target=renderer.getSpeedAngle();
  			else if(touchMode==2)
  				target=renderer.getRpmAngle();
  			else
  				return true;
  		}
  		
  		// drag on scrollable gauge
  		if(event.getAction()==MotionEvent.ACTION_MOVE)
  		{
  		  	// Measured from the touch start, not from the last move, so each angle is recomputed
  		  	// from the start angle and cannot drift.
  		  	deltaY=event.getY()-touchStartY;
  			
  			if(touchMode==1)
  			{
  				if(lastDragY1==0) lastDragY1 = deltaY;
  				// A click sounds each time the finger gets 77 pixels (80 on the rpm strip) away,
  				// in either direction, from where the last click sounded.
  				int step=77;
  				if(deltaY>lastDragY1+step)
  				{
  					lastDragY1=deltaY;
  					if((dataModel.getCount()==4)||(dataModel.getCount()==2)) SoundPlayer.playClick();
  				}
  				else if(deltaY<lastDragY1-step)
  				{
  					lastDragY1=deltaY;
  					if((dataModel.getCount()==4)||(dataModel.getCount()==2)) SoundPlayer.playClick();
  				}
  				// Dragging down increases the angle; 100 pixels at 0.573 degrees per pixel turn
  				// the marker 57.3 degrees.
  				renderer.setSpeedAngle((float)(target+degreesPerPixel*(deltaY)));
  			}
  			else if(touchMode==2)
  			{
  				if(lastDragY2==0) lastDragY2 = deltaY;
  				int step=80;
  				if(deltaY>lastDragY2+step)
  				{
  					lastDragY2=deltaY;
  					if(dataModel.getCount()!=4) SoundPlayer.playClick();
  				}
  				else if(deltaY<lastDragY2-step)
  				{
  					lastDragY2=deltaY;
  					if(dataModel.getCount()!=4) SoundPlayer.playClick();
  				}
  				renderer.setRpmAngle((float)(target+degreesPerPixel*(deltaY)));	
  			}

  		}
  		
  		if(event.getAction()==MotionEvent.ACTION_UP)
  		{
  			// The release click depends on count: the rpm strip clicks for counts 1, 3 and 5, the
  			// speed strip for 4, and either strip for 2.
  			if(touchMode==1||touchMode==2)
  			{
  				if(((dataModel.getCount()==1)||(dataModel.getCount()==3)||(dataModel.getCount()==5))&&(touchMode==2))
  					SoundPlayer.playClick();
  				if((dataModel.getCount()==4)&&(touchMode==1))
  					SoundPlayer.playClick();
  				if(dataModel.getCount()==2)
  					SoundPlayer.playClick();
  			}
  			
  			lastDragY1=0;
	  		// Average drag speed in degrees per millisecond over the whole touch; speedFlagAngle
	  		// keeps the sign for the fling direction, and the fling lasts four times as long as
	  		// the touch.
	  		double speed=Math.abs(event.getY()-touchStartY)*degreesPerPixel/(event.getEventTime()-touchStartTime);
  	  		final double factor=0.01;
  			final double frictionFactor=4;
  			final double speedFlagAngle=(event.getY()-touchStartY)*degreesPerPixel/(event.getEventTime()-touchStartTime);
  			final double decelTimeLeft=(event.getEventTime()-touchStartTime)*frictionFactor;
  			// Captured because the field is set back to 0 at the end of this release while the
  			// fling is still running.
  			final int fm=touchMode;
  			
  			// Only a dragged gauge flings and snaps; a touch beside the strips or in the finish
  			// area leaves both markers as they are.
  			if(fm==1||fm==2)
  			if(speed>0.3)
  			{
  				// Example: a 100 ms drag at 0.5 degrees per ms runs 21 ticks, until ticks*20
  				// passes 400. The first tick moves 20*(0.5-0.01) = 9.8 degrees, and each later
  				// tick moves 0.2 less.
  				flingTimer.scheduleAtFixedRate(new TimerTask()
  				{
  					// counts number of executions of the timer action,
  					// which runs every 20 ms.
  					// Current time = ticks*20ms
  					int ticks=0;
  					@Override
  					public void run() {
  						ticks++;
  						// calculate how far the animation steps at given time.
  						if(fm==1)
  						{
  							renderer.offsetSpeedAngle((float)(20*(speedFlagAngle-((ticks*factor))%speedFlagAngle)));
  						}
  						else if(fm==2)
  						{
  							renderer.offsetRpmAngle((float)(20*(speedFlagAngle-((ticks*factor))%speedFlagAngle)));
  						}
  						// click every 4 ticks while a gauge is touched
  						if((ticks%4)==0&&(touchMode==1||touchMode==2))
  						{
  							// The field is 0 once this release ends, so these clicks depend on a
  							// later touch of a strip and follow the same count rules as on
  							// release.
  							if(((dataModel.getCount()==1)||(dataModel.getCount()==3)||(dataModel.getCount()==5))&&(touchMode==2))
  								SoundPlayer.playClick();
  							if((dataModel.getCount()==4)&&(touchMode==1))
  								SoundPlayer.playClick();
  							if(dataModel.getCount()==2)
  								SoundPlayer.playClick();
  						}
  						// the animation ends after four times the touch duration
  						if((ticks*20)>decelTimeLeft)
  						{
  							// snapToValue then runs on the fling timer's thread and schedules the
  							// snap on stepTimer.
  							this.cancel();
  							// snap to value
  							snapToValue(fm);
  						}
  					}
  				},0,20);
  			}
  			else
  			{
  				// No fling --> snap to value
  				snapToValue(fm);
  			}
  			touchMode=0;
  			renderer.setLampTwoOn(false);
			renderer.setLampOneOn(false);
			renderer.setLampThreeOn(false);
  		}

  		return true;
	}
  		
	/**
	 * Must be set before the first touch, because onFinish2, onPosition and onMode are called on
	 * it with no null check.
	 */
	public void setParent(final PlaybackListener parent) {
		this.parent = parent;
	}
  		
	/**
	 * When false, touches go to the default GLSurfaceView handling and no area reacts.
	 */
	public void setTouchable(final boolean touchable) {
		this.touchable=touchable;
	}

	/**
	 * The screen's view is detached when the screen is destroyed, so the animation timers end here.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A cancelled Timer drops its pending tasks, and scheduling on it afterwards throws
		// IllegalStateException, so no fling or snap can start after detach.
		flingTimer.cancel();
		stepTimer.cancel();
	}

}
