package com.valdatia.trackdrive.video.playback.leistestyle;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;

/**
 * Shows the gear as a number that slides left or right on a change. xOffset counts 10 units per
 * gear, so gear = xOffset / 10 and the remainder is the progress of a running shift.
 */
public class GangLeiste extends GFXLeiste
{
	// Gang-Leiste
	private final int text_y = (int) (GFXLeiste.screeny * 0.025f);

	/**
	 * Field initializers run after super(x, y), so the shared layout values are already set here.
	 */
	private final Rect box_bg = new Rect((int) (GFXLeiste.mitte + GFXLeiste.screenx * 0.21f), GFXLeiste.bg_top,
			GFXLeiste.screenx, GFXLeiste.bg_bottom);

	private final Paint paintGang;

	private int gang_der_soll = 0;
	int aktueller_Gang = 0;

	/** Wie viele Pixel eine Einheit weiter verschoben ist */
	private final int stepsize;
	/** Wie viele Pixel zwischen den Zahlen liegen */
	private final int zahlenOffset;
	/** Wo die Mitte des Gangleiste ist */
	private final int mitteGang;

	int xOffset = 0;

	/** Verzögerung je Schritt einer Bewegung in Millisekunden */
	private final static int DELAYZEIT = 30;

	// msg.what: Bit 31 = Richtung, Bits 8-15 = Schrittweite, Bits 0-7 = verbleibende Schritte
	Handler shiftHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Each message moves xOffset by one step and queues the next with one step fewer.
			// After the 10th message the gear is updated. A shift of anzahl gears takes 10 × 30 ms
			// and moves xOffset by 10 × anzahl.
			int stepSize;
			if ((msg.what & 0x80000000) != 0)
				stepSize = (msg.what & 0x00ff00) >> 8;
			else
			{
				stepSize = (msg.what & 0x00ff00) >> 8;
				stepSize = -stepSize;
			}
			int stepNr = msg.what & 0x0000ff;
			stepNr--;

			xOffset += stepSize;

			if (stepNr == 0)
			{
				aktueller_Gang = xOffset / 10;
			}
			else
			{
				sendHandler(stepSize, stepNr);
			}
		}
	};

	public GangLeiste(int x, int y)
	{
		super(x, y);

		paintGang = new Paint(paintZahlGross);
		paintGang.setTextSize(screeny * 0.150f);

		// For example, 1280 px gives 6 px per unit and 60 px between neighbouring numbers.
		stepsize = (int) (screenx * 0.005f);
		zahlenOffset = stepsize * 10;
		mitteGang = box_bg.centerX();

		// Transparent at both box edges and opaque from 40 % to 60 %, so numbers fade out as they
		// slide sideways.
		int[] zahlenAlpha = { 0x00ffffff, 0xffffffff, 0xffffffff, 0x00ffffff };
		float[] zahlenPositions = { 0f, 0.4f, 0.6f, 1f };
		LinearGradient gradient = new LinearGradient(box_bg.left, 0, box_bg.right, 0, zahlenAlpha, zahlenPositions,
				Shader.TileMode.CLAMP);
		paintGang.setShader(gradient);
	}

	/** Zeichnet die Gangleiste */
	@Override
	public void drawSelf(Canvas canvas)
	{
		// GANG STATUS
		canvas.drawRect(box_bg, paintBackground);

		final int gang = xOffset / 10;
		final int rest = xOffset % 10;

		if (gang == 0)
		{ // Zwischen den Gängen
			paintGang.setTextSize(screeny * 0.150f);
			canvas.drawText("-", mitteGang, bg_bottom - text_y, paintGang);
		}
		else
		{
			// At rest 0 the current gear is full size and the next one 0.3 of it. At rest 9 they
			// are 0.37 and 0.93, the current one 9 steps further left.
			final int xpos = mitteGang - (stepsize * rest);

			// ____|our gear|____
			if (gang > 1)
			{
				paintGang.setTextSize(screeny * 0.045f * (1f - (rest * 0.07f)));
				canvas.drawText(Integer.toString(gang - 1), xpos - zahlenOffset, bg_bottom - text_y, paintGang);
			}
			paintGang.setTextSize(screeny * 0.150f * (1f - (rest * 0.07f)));
			canvas.drawText(Integer.toString(gang), xpos, bg_bottom - text_y, paintGang);
			paintGang.setTextSize(screeny * 0.150f * (1f - ((10 - rest) * 0.07f)));
			canvas.drawText(Integer.toString(gang + 1), xpos + zahlenOffset, bg_bottom - text_y, paintGang);
		}
	}

	/** Neuer Wert für die Anzeige */
	public void newValue(int gang, float kmh)
	{
		if (gang == gang_der_soll)
			return;

		// Nicht anzeigen wenn kein Gang vorhanden
		if (kmh > 0 && gang == 0)
			return;

		gang_der_soll = gang;

		// A running shift is stopped and the bar snapped to the nearest gear before measuring.
		shiftHandler.removeCallbacksAndMessages(null);
		aktueller_Gang = Math.round(xOffset / 10f);
		xOffset = aktueller_Gang * 10;
		int anzahl = (gang_der_soll - aktueller_Gang);

		startShift(anzahl);
	}

	/**
	 * Ignored; gear updates come only through newValue(int, float).
	 */
	@Override
	public void newValue(float value)
	{
	}

	void sendHandler(int stepSize, int steps_left)
	{
		int temp = 0;
		// Size and steps must each fit in one byte (0..255). The sign travels in bit 31. For
		// example, size -2 with 10 steps gives 0x20A.
		if (stepSize > 0)
			temp |= 0x80000000;
		else
			stepSize *= -1;
		temp = temp | (stepSize << 8) | steps_left;
		shiftHandler.sendEmptyMessageDelayed(temp, DELAYZEIT);
	}

	private void startShift(int anzahl)
	{
		sendHandler(anzahl, 10);
	}
}
