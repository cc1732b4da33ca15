/*
 * Abstract gauge reading: setWert clamps values into the range from getMinimum to getMaximum and
 * records the farthest excursions below and above getStart as left and right peaks. Each new peak
 * arms a Handler timer whose delay comes from an integer preference, and when it fires that peak
 * falls back. The PC methods turn values into 0..1 fractions for drawing.
 */
package com.valdatia.zeiger.zifferblatt;

import android.os.Handler;
import android.os.Message;

import com.valdatia.commons.prefs.PrefKey;

public abstract class DatenTyp implements PrefKey.PrefChangedListener
{
	private int maxResetTime = 1000; // millis

	protected boolean active = false;
	final double[] maxes = new double[3]; // 0=min, 1=mitte, 2=max
	private final PrefKey.IntPref resetPref;
	protected double wert = 0.0;
	protected double maxLeft = 0.0, maxRight = 0;

	/**
	 * getStart, getMinimum and getMaximum run here before subclass constructors, so they must not
	 * rely on subclass fields.
	 */
	public DatenTyp(PrefKey.IntPref reset)
	{
		resetPref = reset;
		resetPref.reg(this);
		setAnzeigeDauer(resetPref.get());
		resetAll();
	}

	@Override
	public void OnPrefChanged(PrefKey pref)
	{
		setAnzeigeDauer(resetPref.get());
	}
	
	public void unregPref(){
		resetPref.unreg(this);
	}

	private void setAnzeigeDauer(int pref)
	{
		maxResetTime = DatenTyp.getAnzeigeDauer(pref);
		resetMax();
	}

	/**
	 * Wenn true wird kein Unterschied in der Farbe zwischen
	 * linker und rechter Seite der Skala gemacht.
	 * 
	 * @return false
	 */
	public boolean maxColorUni()
	{
		return false;
	}

	public abstract String getWertString();

	public abstract String getMaxWertString();

	public abstract double getMinimum();

	public abstract double getMaximum();

	public abstract String getEinheit();

	public abstract String[] getSkalaZahlen();

	public abstract Skala.SkalaTyp getSkalaTyp();

	/**
	 * Start der Skala.
	 * 
	 * @return Start der Skala
	 */
	public abstract double getStart();

	public final void setWert(double neu)
	{
		// NaN is ignored, keeping the previous value and peaks.
		if (Double.isNaN(neu)) return;
		wert = neu;
		if (wert < getMinimum()) wert = getMinimum();
		if (wert > getMaximum()) wert = getMaximum();
		this.maxCheck();
	}
	
	public final void resetAll(){
		resetMax();
		resetWert();
	}

	public final void resetWert()
	{
		wert = getStart();
	}

	public final void resetMax()
	{
		// Pending timers are cancelled so an earlier reset cannot fire later; maxCheck then lets
		// the current value re-seed its side's peak.
		this.maxLeft = this.maxRight = getStart();
		maxResetter.removeMessages(MAXLEFT);
		maxResetter.removeMessages(MAXRIGHT);
		this.maxCheck();
	}

	public double getWertPC()
	{
		return getInPC(getWert());
	}
	
	/**
	 * Linear map onto 0..1, clamped: with min -10 and max 10, a value of 5 gives 0.75.
	 */
	public double getInPC(double value)
	{
		return DatenTyp.rangeCheck((value - getMinimum()) / (getMaximum() - getMinimum()));
	}

	/**
	 * The same array is refilled on every call.
	 */
	public double[] getMaxes()
	{
		maxes[0] = getInPC(maxLeft);
		maxes[1] = getInPC(getStart());
		maxes[2] = getInPC(maxRight);
		return maxes;
	}

	protected final double getWert()
	{
		return wert;
	}
	
	protected final double getMax()
	{
		return Math.abs(getStart() - maxLeft) > Math.abs(getStart() - maxRight) ? maxLeft
				: maxRight;
	}

	/**
	 * A new extreme restarts its side's timer: with start 0, readings of -3 then -1 keep maxLeft
	 * at -3 until the hold time runs out.
	 */
	protected void maxCheck()
	{
		if (wert < getStart())
		{
			if (wert < maxLeft)
			{
				maxLeft = wert;
				maxResetter.removeMessages(MAXLEFT);
				if (maxResetTime > 0) maxResetter.sendEmptyMessageDelayed(MAXLEFT,
						maxResetTime);
			}
		} else if (wert > maxRight)
		{
			maxRight = wert;
			maxResetter.removeMessages(MAXRIGHT);
			if (maxResetTime > 0) maxResetter.sendEmptyMessageDelayed(MAXRIGHT,
					maxResetTime);
		}
	}

	private static final int MAXLEFT = 0;
	private static final int MAXRIGHT = 1;

	/**
	 * Bound to the Looper of the constructing thread, where the resets run.
	 */
	private final Handler maxResetter = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MAXLEFT)
			{
				resetLeftMax();
			} else
			{
				resetRightMax();
			}
		}
	};

	final void resetLeftMax(){
		// maxCheck lets the current value re-seed the peak, so it drops to the present reading.
		maxLeft = getStart();
		maxResetter.removeMessages(MAXLEFT);
		this.maxCheck();
	}
	final void resetRightMax(){
		maxRight = getStart();
		maxResetter.removeMessages(MAXRIGHT);
		this.maxCheck();
	}
	
	private void stopMax()
	{
		maxResetter.removeMessages(MAXLEFT);
	}

	
	/**
	 * Preference codes 18, 19 and 21 give 5000, 10000 and 1000 ms; any other code gives 0, which
	 * disables timed reset.
	 */
	public static final int getAnzeigeDauer(int anzeigedauer)
	{
		switch (anzeigedauer)
		{
		case (18):
			anzeigedauer = 5000;
			break;
		case (19):
			anzeigedauer = 10000;
			break;
		case (21):
			anzeigedauer = 1000;
			break;
		default:
			anzeigedauer = 0;
		}
		return anzeigedauer;
	}
	
	
	public static final double rangeCheck(double pc)
	{
		return Math.min(1, Math.max(0, pc));
	}
}
