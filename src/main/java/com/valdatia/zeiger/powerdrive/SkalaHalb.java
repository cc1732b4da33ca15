/*
 * Half-dial scale: narrows the base scale's sweep to the arc from -110 to 27 degrees plus a
 * rotation, sets how many subdivisions each scale type gets, and clips drawing to the left part of
 * the frame.
 */
package com.valdatia.zeiger.powerdrive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valdatia.zeiger.zifferblatt.DatenTyp;
import com.valdatia.zeiger.zifferblatt.Skala;
import com.valdatia.zeiger.zifferblatt.Style;

public class SkalaHalb extends Skala
{
	
	final int winkel = 27;

	public SkalaHalb(Context context, Style style,	Rect frame, DatenTyp typ) 
	{
		super(context, style, frame, typ, 90);
	}
	
	@Override
	public void setWinkel(float drehung)
	{
		// The sweep always spans 137 degrees, and drehung only shifts both ends: a drehung of 10
		// gives -100 to 37.
		minWinkel=-110 + drehung;
		maxWinkel=27 + drehung;
		rangeWinkel=maxWinkel-minWinkel;
	}
	
	@Override
	public void setMaxbereiche(SkalaTyp skalaTyp)
	{
		switch (skalaTyp)
		{
			case zwei_acht:
				maxbereiche = 15;
			break;
			
			case drei_acht:
				maxbereiche = 20;
			break;
			
			case vier_acht:
				maxbereiche = 25;
			break;
			
			default:
				maxbereiche = 20;
			break;
		}
	}
	
	@Override
	public void clipCanvas(Canvas canvas, Rect myFrame)
	{ 
		// The right edge is centerX times (1 + sin 27°), about 1.454, so a frame from 0 to 400 is
		// clipped at 290.
		Rect clip = new Rect(myFrame.left, myFrame.top, (int)(myFrame.centerX() * (1+Math.sin(Math.toRadians(winkel)))), myFrame.bottom);
		canvas.clipRect(clip);
	}
	
	
}
