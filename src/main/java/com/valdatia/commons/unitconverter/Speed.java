/*
 * Keeps the user's speed unit, km/h or mph, and turns speeds held in km/h into display strings,
 * rounded values and gauge scales. The choice lives in shared preferences under the key passed to
 * UnitBase. The setters only write the preference, and typ_speed changes when UnitConverter's
 * preference listener hands the stored value to didUnitChange. init must run once to load the
 * stored choice or to write a locale-based default.
 */
package com.valdatia.commons.unitconverter;

import android.content.Context;
import android.content.SharedPreferences;

import com.valdatia.commons.R;

public class Speed
	extends UnitBase
{

	/**
	 * Starts at km/h (1) so the getters work before a stored choice arrives; 1 and 2 equal
	 * UnitConverter.IDs.KMH and MPH.
	 */
	private int typ_speed = 1;
	private final static int TYP_KMH = 1;
	private final static int TYP_MPH = 2;

	private final String einheit_kmh;
	private final String einheit_mph;
	private final String einheit_kmh_speech;
	private final String einheit_mph_speech;
	private final String bezeichnung;

	// @formatter:off
	public Speed(Context Sdh)
	// @formatter:on
	{
		super("pref_Geschwindigkeit");
		
		bezeichnung = Sdh.getString(R.string.unit_Geschwindigkeit_Bezeichnung);
		einheit_kmh = Sdh.getString(R.string.unit_Geschwindigkeit_Einheit_kmh);
		einheit_mph = Sdh.getString(R.string.unit_Geschwindigkeit_Einheit_mph);
		einheit_kmh_speech = Sdh.getString(R.string.unit_Geschwindigkeit_speech_kmh);
		einheit_mph_speech = Sdh.getString(R.string.unit_Geschwindigkeit_speech_mph);
	}

	@Override
	void init(SharedPreferences prefs)
	{
		if (!prefs.contains(prefKey))
		{
			// German locales default to km/h, all others to mph.
			if (deutsch)
			{
				setTypKMH();
			}
			else
			{
				setTypMPH();
			}
		}
		else
		{
			typ_speed = prefs.getInt(prefKey, Speed.TYP_KMH); // load statusMPH
		}
		
	}

	@Override
	protected int didUnitChange(int newUnitID)
	{
		// Returns 0 for an unchanged unit, so UnitConverter stops looking, and 1 after adopting
		// newUnitID, so it notifies listeners.
		if (typ_speed == newUnitID)
			return 0;
		else
			typ_speed = newUnitID;

		return 1;
	}

	public void iterate()
	{
		if (typ_speed == TYP_KMH)
			setTypMPH();
		else
			setTypKMH();
	}

	public boolean isKMH()
	{
		return (typ_speed == 1 ? true : false);
	}

	public void setTypKMH()
	{
		editPrefs(TYP_KMH);
	}

	public void setTypMPH()
	{
		editPrefs(TYP_MPH);
	}

	public float getWertRundung2Basic(float wert, int runden)
	{
		// In mph mode the value is converted, rounded up to a multiple of runden and converted
		// back: 100 km/h with runden 5 gives 62.137 mph, then 65 mph, then about 104.6 km/h.
		if (typ_speed == TYP_KMH)
			return (UnitConverter.runden(wert, runden));
		else
			return (float) (UnitConverter.runden((float) kmhTOmph(wert), runden) / kmhToMph);
	}

	/**--Getter */

	public String getEinheit()
	{
		if (typ_speed == TYP_KMH)
			return einheit_kmh;
		else
			return einheit_mph;
	}

	public String getEinheit4Speech()
	{
		if (typ_speed == TYP_KMH)
			return einheit_kmh_speech;
		else
			return einheit_mph_speech;
	}

	public String getBezeichnung()
	{
		return bezeichnung;
	}

	public String getWert(float wert)
	{
		if (typ_speed == TYP_KMH)
			return Integer.toString(Math.round(wert)); // kmh
		else
			return Integer.toString((int) Math.round(kmhTOmph(wert))); // mph
	}

	public String getWert(float wert, int runden)
	{
		if (typ_speed == TYP_KMH)
			return Integer.toString((int) UnitConverter.runden(wert, runden)); // kmh
		else
			return Integer.toString((int) UnitConverter.runden((float) kmhTOmph(wert), runden)); // mph

	}

	public int getSkala(float maxwert, String[] berechneteSkala)
	{
		int maxSkalenwert;
		// The step is 5 per interval, and the array needs at least two slots because the labels
		// divide by length - 1. With 5 labels and maxwert 130, km/h rounds up to 140 and gives 0,
		// 35, 70, 105, 140. In mph, 80.78 rounds up to 100 and gives 0, 25, 50, 75, 100, and the
		// method returns 161, the km/h value of 100 mph, for scaling km/h data.
		int rundung = 5 * (berechneteSkala.length - 1);

		if (typ_speed == TYP_KMH)
		// -----------kmh
		{
			maxSkalenwert = UnitConverter.aufrundenGross(maxwert, rundung);

			for (int i = 0; i < berechneteSkala.length; i++)
			{
				berechneteSkala[i] = Integer.toString(maxSkalenwert * i / (berechneteSkala.length - 1));
			}
		}
		else
		// ----------mph
		{
			int bessererMax_in_mph = UnitConverter.aufrundenGross((float) kmhTOmph(maxwert), rundung);

			for (int i = 0; i < berechneteSkala.length; i++)
			{
				berechneteSkala[i] = Integer.toString(bessererMax_in_mph * i / (berechneteSkala.length - 1));
			}
			// ideal max has to be in kmh
			maxSkalenwert = (int) Math.round((bessererMax_in_mph / kmhToMph));
		}

		return maxSkalenwert;
	}

	public final static double kmhToMph = 0.62137;

	public double kmhTOmph(double kmh)
	{
		return (kmh * kmhToMph);
	}

	public double mph2kmh(double mph)
	{
		return (mph / kmhToMph);
	}

}
