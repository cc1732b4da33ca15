/*
 * Keeps the user's distance unit, metric or imperial, and formats distances given in meters.
 * Metric output switches from whole meters to kilometers, and imperial output from whole feet to
 * miles, once a size threshold is reached. Each label getter uses the same threshold as its
 * matching value getter, so the number and the unit agree. The setters store the choice in shared
 * preferences, and it reaches typ_dist when UnitConverter's listener calls didUnitChange. init
 * loads the stored choice or writes a locale default.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.Typography;
import com.valdatia.commons.R;

public class Strecke
	extends UnitBase
{
	private final String einheit_meter;
	private final String einheit_kilometer;
	private final String einheit_fuss;
	private final String einheit_mile;

	private final String einheit_meter_speech;
	private final String einheit_kilometer_speech;
	private final String einheit_fuss_speech;
	private final String einheit_mile_speech;
	private final String bezeichnung;

	/**
	 * Holds TYP_M or TYP_FT, which equal UnitConverter.IDs.M and FT; it stays at meters until init
	 * or a preference change sets it.
	 */
	int typ_dist = TYP_M;
	final static int TYP_M = 8;
	final static int TYP_FT = 9;

	public final static double mtoft = 3.28084;
	/**
	 * Meter-to-foot and meter-to-yard factors; every imperial output first multiplies meters by
	 * mtoft.
	 */
	public final static double mtoyd = 1.0936133333333333;

	// @formatter:off
	public Strecke(Context c)
	//@formatter:on
	{
		super("pref_Strecke");
		
		einheit_meter = c.getString(R.string.unit_Strecke_Einheit_m);
		einheit_kilometer = c.getString(R.string.unit_Strecke_Einheit_km);
		einheit_fuss = c.getString(R.string.unit_Strecke_Einheit_ft);
		einheit_mile = c.getString(R.string.unit_Strecke_Einheit_mile);

		einheit_meter_speech = c.getString(R.string.unit_Strecke_Einheit_speech_m);
		einheit_kilometer_speech = c.getString(R.string.unit_Strecke_Einheit_speech_km);
		einheit_fuss_speech = c.getString(R.string.unit_Strecke_Einheit_speech_ft);
		einheit_mile_speech = c.getString(R.string.unit_Strecke_Einheit_speech_mile);

		bezeichnung = c.getString(R.string.unit_Strecke_Bezeichnung);
	}

	@Override
	void init(SharedPreferences prefs)
	{
		if (!prefs.contains(prefKey))
		{
			// German locales default to meters, all others to feet.
			if (deutsch)
			{
				setTypM();
			}
			else
			{
				setTypFT();
			}
		}
		else
		{
			typ_dist = prefs.getInt(prefKey, TYP_M);
		}
		
	}

	@Override
	int didUnitChange(int newUnitID)
	{
		if (typ_dist == newUnitID)
			return 0;
		else
			typ_dist = newUnitID;

		return 1;
	}

	public void iterate()
	{
		if (typ_dist == TYP_M)
			setTypFT();
		else
			setTypM();
	}

	public boolean isMeter()
	{
		return (typ_dist == TYP_M ? true : false);
	}

	public void setTypM()
	{
		editPrefs(TYP_M);
	}

	public void setTypFT()
	{
		editPrefs(TYP_FT);
	}

	/**--Getter/Rechner */

	public String getBezeichnung()
	{
		return bezeichnung;
	}

	public String getEinheit(float wert)
	{
		// The 9999 m limit pairs with getWert; imperial output switches at 5280 ft, one mile.
		if (typ_dist == TYP_M)
			return (wert < 9999 ? einheit_meter : einheit_kilometer);
		else
			return (wert * mtoft < 5280 ? einheit_fuss : einheit_mile);
	}

	public String getWert(float wert)
	{
		// Example: 1500 m gives 1500 (meters), and 20000 m gives 20 formatted with
		// oneDecimalFormat as km. In feet mode 2000 m is 6561.7 ft, which is past 5280, so about
		// 1.24 miles is passed to oneDecimalFormat.
		if (typ_dist == TYP_M)
		{
			if (wert < 9999)
				return (Integer.toString(Math.round(wert)));
			else
				return (Typography.oneDecimalFormat.format(wert / 1000f));
		}
		else
		{
			// erst in foot transformieren
			float ml = (float) (wert * mtoft);
			if (ml < 5280)
				return (Integer.toString(Math.round(ml)));
			else
				// meile
				return (Typography.oneDecimalFormat.format(ml / 5280f));
		}

	}

	public String getWertImmerKlein(float wert)
	{
		if (typ_dist == TYP_M)// zeige NUR meter
			return (Integer.toString(Math.round(wert)));
		else
		{
			// zeige NUR ft
			float ml = (float) (wert * mtoft);
			return (Integer.toString(Math.round(ml)));
		}

	}

	public String getWertImmerGross(float wert)
	{
		// Always km or miles with two decimals, however small the distance: 250 m gives 0.25 km.
		if (typ_dist == TYP_M)// zeige NUR km
			return (Typography.twoDecimalFormat.format(wert / 1000f));
		else
		{
			// zeige NUR miles
			float ml = (float) (wert * mtoft);
			return (Typography.twoDecimalFormat.format(ml / 5280f));
		}

	}

	public String getWertNormal(float wert)
	{
		if (typ_dist == TYP_M)
		{
			// Switches to kilometers at 999 m instead of 9999, so 1500 m shows as 1.5 km here but
			// as 1500 in getWert; getEinheitNormal and its speech variant use the same 999 limit.
			if (wert < 999)
				return (Integer.toString(Math.round(wert)));
			else
				return (Typography.oneDecimalFormat.format(wert / 1000f));
		}
		else
		{
			// erst in foot transformieren
			float ml = (float) (wert * mtoft);
			if (ml < 5280)
				return (Integer.toString(Math.round(ml)));
			else
				// meile
				return (Typography.oneDecimalFormat.format(ml / 5280f));
		}

	}

	public String getEinheitNormal(float wert)
	{
		if (typ_dist == TYP_M)
			return (wert < 999 ? einheit_meter : einheit_kilometer);
		else
			return (wert * mtoft < 5280 ? einheit_fuss : einheit_mile);
	}

	public String getEinheitNormal4speech(float wert)
	{
		if (typ_dist == TYP_M)
			return (wert < 999 ? einheit_meter_speech : einheit_kilometer_speech);
		else
			return (wert * mtoft < 5280 ? einheit_fuss_speech : einheit_mile_speech);
	}

	public String wertUndEinheit(float wert)
	{
		if (typ_dist == TYP_M)
		{
			if (wert < 9999)
				return (Integer.toString(Math.round(wert)) + " " + einheit_meter);
			else
				return (Typography.oneDecimalFormat.format(wert / 1000f) + " " + einheit_kilometer);
		}
		else
		{
			float ml = (float) (wert * mtoft);
			if (ml < 5280)
				return (Integer.toString(Math.round(ml)) + " " + einheit_fuss);
			else
				return (Typography.oneDecimalFormat.format(ml / 5280f) + " " + einheit_mile);
		}

	}

	/**
	 * Meters are shown whole below 100 m. From there up to 100 km they are shown in km with
	 * Typography.oneDecimalFormat, and above that in km with Typography.integerFormat. Feet follow wertUndEinheit.
	 */
	public String wertUndEinheitShort(float wert)
	{
		if (typ_dist == TYP_M)
		{
			if (wert < 100)
				return (Typography.integerFormat.format(Math.round(wert)) + " " + einheit_meter);
			else
			{
				if (wert < 100000)
				{
					return (Typography.oneDecimalFormat.format(wert / 1000f) + " " + einheit_kilometer);
				}
				else
				{
					return (Typography.integerFormat.format(wert / 1000f) + " " + einheit_kilometer);
				}
			}
		}
		else
		{
			float ml = (float) (wert * mtoft);
			if (ml < 5280)
				return (Integer.toString(Math.round(ml)) + " " + einheit_fuss);
			else
				return (Typography.oneDecimalFormat.format(ml / 5280f) + " " + einheit_mile);
		}

	}

	public String getWertImmerKleinTestDrive(float wert)
	{
		if (typ_dist == TYP_M)// zeige NUR meter
			return (Integer.toString(Math.round(wert)));
		else
		{
			// ft
			float ml = (float) (wert * mtoft);
			// Rounds feet to the nearest ten, with fives going up: 100 m is 328.08 ft, which
			// rounds to 328, leaves remainder 8 and becomes 330; 322 gives 320 and 325 gives 330.
			int ml_ganze = Math.round(ml);
			int rest = ml_ganze % 10;
			if (rest > 4)
			{
				// aufrunden
				ml_ganze = ml_ganze + (10 - rest);
			}
			else
			{
				// ABrunden
				ml_ganze = ml_ganze - rest;
			}
			return (Integer.toString(ml_ganze));
		}

	}

	public int getSkala(float maxwert, String[] berechneteSkala)
	{
		int maxSkalenwert;
		// Same scheme as Speed.getSkala. With 5 labels and maxwert 500 m, meters stay at 500,
		// already a multiple of 20, and give 0, 125, 250, 375, 500. In feet, 1640.4 rounds up to
		// 1660 and gives 0, 415, 830, 1245, 1660, and the method returns 506, the meter value of
		// 1660 ft, so callers scale meter data.
		int rundung = 5 * (berechneteSkala.length - 1);

		if (typ_dist == TYP_M)
		// -----------meter
		{
			maxSkalenwert = UnitConverter.aufrundenGross(maxwert, rundung);

			for (int i = 0; i < berechneteSkala.length; i++)
			{
				berechneteSkala[i] = Integer.toString(maxSkalenwert * i / (berechneteSkala.length - 1));
			}
		}
		else
		// ----------feet
		{
			int bessererMax_in_ft = UnitConverter.aufrundenGross((float) mToFt(maxwert), rundung);

			for (int i = 0; i < berechneteSkala.length; i++)
			{
				berechneteSkala[i] = Integer.toString(bessererMax_in_ft * i / (berechneteSkala.length - 1));
			}
			// ideal max has to be in meters
			maxSkalenwert = (int) Math.round((bessererMax_in_ft / mtoft));
		}

		return maxSkalenwert;
	}

	public double mToFt(double m)
	{
		return (m * mtoft);
	}

	public double mToYds(double m)
	{
		return (mtoyd * m);
	}
}
