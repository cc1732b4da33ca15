/*
 * Holds one archived measurement for display and turns its mode and borders into a range label and
 * a unit suffix. getMessbereich and getMessbereichText work as a pair. For a quarter-mile run
 * whose right border is one of the mile distances, the label is the mile fraction and the suffix
 * is empty. Otherwise the label is the two borders formatted through DDApp.units().speed, and the
 * suffix is that unit's text.
 */
package com.valdatia.testdrive;

import com.valdatia.commons.main.system.DDApp;

public class CoverItem
{

	private String	ort;
	private long	TS;
	private int		borderLeft, borderRight;
	private int		zeit, modus;
	private int		messungsID;
	private String	vin;
	private String	fahrzeugName;

	public int getBorderLeft()
	{
		return borderLeft;
	}

	public void setBorderLeft(int borderLeft)
	{
		this.borderLeft = borderLeft;
	}

	public int getBorderRight()
	{
		return borderRight;
	}

	public void setBorderRight(int borderRight)
	{
		this.borderRight = borderRight;
	}

	public long getTS()
	{
		return TS;
	}

	public void setTS(long tS)
	{
		TS = tS;
	}

	public String getOrt()
	{
		// A missing ort and the placeholder
		// "-" are shown as " -- ".
		if(ort != null && !ort.equals("-"))
			return ort;
		else
			return " -- ";
	}

	public void setOrt(String ort)
	{
		this.ort = ort;
	}

	public String getFahrzeugname()
	{
		return fahrzeugName;
	}

	public int getZeit()
	{
		return zeit;
	}

	public void setZeit(int zeit)
	{
		this.zeit = zeit;
	}

	public int getModus()
	{
		return modus;
	}

	public void setModus(int modus)
	{
		this.modus = modus;
	}

	public int getID()
	{
		return messungsID;
	}

	public void setID(int id)
	{
		messungsID = id;
	}

	public String getMessbereichText()
	{
		String ret = null;
		// Example: modus 3 with borderRight 402 gives an empty suffix, while borderRight 500 gives
		// the speech form of the unit. DEFINE_12MILE_ (805) is not among the checked values.
		if (modus == Container.MODE_QUARTERMILE
				&& (borderRight == DDConstants.DEFINE_14MILE || borderRight == DDConstants.DEFINE_18MILE
				|| borderRight == DDConstants.DEFINE_12MILE || borderRight == DDConstants.DEFINE_1MILE))
			ret = "";
		else
			if (modus == Container.MODE_QUARTERMILE)
				ret = DDApp.units().speed.getEinheit4Speech();
			else
				ret = DDApp.units().speed.getEinheit();
		return ret;
	}

	public String getMessbereich()
	{
		String ret = null;
		switch (modus)
		{
		case Container.MODE_QUARTERMILE:
			switch (borderRight)
			{
			case DDConstants.DEFINE_14MILE:
				ret = "\u00BC mile";
				break;
			case DDConstants.DEFINE_18MILE:
				ret = "\u215B mile";
				break;
			case DDConstants.DEFINE_12MILE:
				ret = "\u00BD mile";
				break;
			case DDConstants.DEFINE_1MILE:
				ret = "1 mile";
				break;

			default:
				// In quarter-mile mode a non-mile right border is still formatted through the
				// speed unit, exactly as in the other modes.
				ret = DDApp.units().speed.getWert(borderLeft) + " - " + DDApp.units().speed.getWert(borderRight);
				break;
			}
			break;
		default:
			
			ret = DDApp.units().speed.getWert(borderLeft) + " - " + DDApp.units().speed.getWert(borderRight);
			break;

		}

		return ret;
	}


	public void setFahrzeug(String name)
	{
		fahrzeugName = name;
	}
	
	public void setVin(String vin)
	{
		this.vin = vin;
	}

	public String getVin()
	{
		return vin;
	}
	
	

}
