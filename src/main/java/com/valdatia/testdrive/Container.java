/*
 * Holds the app-wide measurement state in one lazily created instance. getInstance builds it on
 * first use, and killInstance strips its references and drops it, so the next getInstance starts
 * again from the field defaults. Status and mode are each kept in two forms: as int constants
 * (m_status, measureMode) and as the Stati and Modi enums. The setters store each form on its own
 * and never convert between them. Seven Measurement slots hold the current, best and recent
 * results. The live start, current and end packets fall back to an empty packet while unset.
 */
package com.valdatia.testdrive;

import android.content.Context;
import android.view.View;

import com.valdatia.commons.BtWertepaket;
import com.valdatia.commons.tts.TTS;
import com.valdatia.testdrive.interfaces.StatusContainer;
import com.valdatia.testdrive.interfaces.UI;
import com.valdatia.testdrive.interfaces.WerteContainer;

import java.util.ArrayList;

/**
 * Verwaltet die aktuellen Stati der Software <br>
 * Singleton!
 */
public class Container implements WerteContainer, StatusContainer
{

	/**
	 * Enum form of the run phases, held in status; setStati does not touch m_status, and
	 * setM_status does not touch status.
	 */
	public enum Stati
	{
		NOT_CONNECTED, UPDATING, START_REQUESTED, START_PENDING,
		START_ENABLED,
		MEASURING_STARTED, MEASURING, MEASURING_END,
		CALCULATING, FINISHED, CANCEL
	}

	/**
	 * Declared in the same order as the MODE_* constants, but ordinals start at 0 while the
	 * constants start at 1. QUARTERMILE therefore has ordinal 2 where MODE_QUARTERMILE is 3, so a
	 * conversion must add or subtract one.
	 */
	public enum Modi
	{
		BESCHLEUNIGUNG, ELASTIZITAET, QUARTERMILE, VERZOEGERUNG, CHALLENGE, SLALOM, DYNOMETER
	};

	public enum Activities
	{
		Archiv, Messung
	}

	/**
	 * Stati der Messung
	 */
	public final static int	STATUS_NOT_CONNECTED	= 1;
	public final static int	STATUS_UPDATING			= 2;
	public final static int	STATUS_START_ON			= 3;
	public final static int	STATUS_ENABLED			= 4;
	public final static int	STATUS_MEASURING		= 5;
	public final static int	STATUS_CALCULATING		= 6;
	public final static int	STATUS_FINISHED			= 7;
	public final static int	STATUS_STARTING			= 8;

	/**
	 * Messmodi, wie sie die App versteht
	 */

	public final static int	MODE_BESCHLEUNIGUNG		= 1;
	/**
	 * CoverItem compares its int modus against these values.
	 */
	public final static int	MODE_ELASTIZITAET		= 2;
	public final static int	MODE_QUARTERMILE		= 3;
	public final static int	MODE_VERZOEGERUNG		= 4;
	public final static int	MODE_CHALLENGE			= 5;
	public final static int	MODE_SLALOM				= 6;
	public final static int	MODE_DYNOMETER			= 7;

	/**
	 * die einzelnen Einheiten
	 */

	private int				unit_rpm				= 0;
	/**
	 * Start values of the unit settings, given as codes whose meaning is decided by their readers;
	 * a new instance after killInstance begins with these again.
	 */
	private int				unit_p					= 51;
	private int				unit_kmh				= 20;
	private int				unit_g					= 4;
	private int				unit_strecke			= 100;
	private int				unit_verbrauch			= 70;
	private int				unit_drehmoment			= 60;

	private int				lastLoaded				= 0;

	private boolean			jingleOn;
	private boolean			speakOn					= true;

	private boolean			dialogOn;

	private int				measureMode;			// siehe MODE_* Konstanten
	private int				borderFirst;
	private int				borderLast;

	private Context			context;

	/**
	 * Static and shared by every instance. Nothing here creates the builder, and killInstance sets
	 * it to null, so it must be created again after a kill.
	 */
	public static StringBuilder logfile;

	/**
	 * Zum Speichern der Startbedingungen und der Werte des letzen Paketes
	 */
	private BtWertepaket	liveStartPackage;
	private BtWertepaket	liveCurrentPackage;
	private BtWertepaket	liveEndPackage;
	private int				liveCurrentWay;

	/**
	 * Speichert den Zeitpunkt an dem die Ampel aufgeschaltet wurde
	 */
	private long			ampelStartTS			= -1;
	private float			reactionTime;

	/**
	 * Registrierte UI
	 */
	private UI				oberflaeche				= null;

	// GPS-Status
	private boolean			gpsON					= false;
	private boolean			cdsON					= false;
	private boolean			gsON					= false;

	/**
	 * Statusvariablen
	 */

	private int				m_status				= STATUS_NOT_CONNECTED;
	private boolean			btOn					= false;		// BT Verbindung aufgebaut
	private boolean			updating				= false;		// Daten werden hochgeladen
	private boolean			enabled					= false;		// Messung frei geschaltet
	private boolean			measuring				= false;		// es wird gemessen
	private boolean			startOn					= false;		// timer auf 0 zeit
	private boolean			cancelOn				= false;		// nicht gestartet

	private boolean			meteringFinished		= false;		// Beschleunigung beendet
	/**
	 * Package-visible, so code in this package can read and write the ampel flags directly as well
	 * as through the setters.
	 */
	boolean					ampelStarted			= false;
	boolean					ampelStoped				= false;

	/**
	 * Both stay null until set. getStati returns null then, whereas getModi falls back to
	 * BESCHLEUNIGUNG.
	 */
	private Stati			status;
	private Modi			modus; 
	
	/**
	 * all measurements saved here:
	 */
	private Measurement[]	measurements;
	
	/**
	 * Slots for 7 measurements: current, best and the last ones
	 */
	private static int countOfMeasurements = 7 ;
	/**
	 * Slot layout of measurements: 0 holds the current run, 1 the best one, and 2 to 6 the five
	 * recent ones. countOfMeasurements sizes the array when the constructor runs, so it and
	 * lastPositionOfLastMeasurements must change together.
	 */
	public static int positionOfCurrentMeasurement = 0 ; 
	public static int positionOfBestMeasurement = 1 ; 
	public static int firstPositionOfLastMeasurements = 2 ;
	public static int lastPositionOfLastMeasurements = 6 ; 
	
	/**
	 * It's sort of a singleton:
	 */

	private static Container me = null;

	/**
	 * Renderer
	 */
	private Messung_GLRenderer	glRenderer;

	/**
	 * rootLayout
	 */
	private View				rootLayout;

	//Lost Packages von BT
	public static ArrayList<BtWertepaket> lostPackages = new ArrayList<BtWertepaket>();
	
	/**
	 * All seven slots begin as null, so getMeasurementAtPosition can return null until
	 * setMeasurementAtPosition fills a slot.
	 */
	private Container()
	{
		measurements = new Measurement[countOfMeasurements];
		
	}

	public int getLastLoaded()
	{
		return lastLoaded;
	}

	public void setLastLoaded(int lastLoaded)
	{
		this.lastLoaded = lastLoaded;
	}

	/**
	 * Get the Singleton
	 * 
	 * @return Singleton
	 */
	public static Container getInstance()
	{
		// Creates the instance on the first call and on the first call after killInstance;
		// otherwise returns the same object.
		if (null == me)
		{
			me = new Container();
		}
		return me;
	}

	/**
	 * Killt das Singleton
	 * 
	 * @return true wenn Singleton existiert hat
	 */
	public static boolean killInstance()
	{
		// Clears the instance's context, packets, slots and UI plus the static logfile, then
		// forgets the instance; returns false when none existed. Fields not listed here, such as
		// lostPackages, glRenderer and rootLayout, are left as they are.
		boolean ret = false;
		if (null != me)
		{
			me.context = null;
			me.liveStartPackage = null;
			me.liveCurrentPackage = null;
			me.liveEndPackage = null;
			me.measurements = null;
			me.oberflaeche = null;
			me.context = null;
			logfile = null;

			me = null;
			ret = true;
		}
		return ret;
	}

	/**
	 * Liefert den derzeitigen Status der Messung
	 * 
	 * @return Status der Messung
	 */
	public int getM_status()
	{
		return m_status;
	}

	/**
	 * Status der Messung setzen
	 * 
	 * @param status
	 */
	public void setM_status(int status)
	{
		this.m_status = status;
	}

	public boolean isSpeakingOn()
	{
		return speakOn;
	}

	public boolean isJingleOn()
	{
		return jingleOn;
	}

	public long getAmpelStartTS()
	{
		return ampelStartTS;
	}

	public void setAmpelStartTS(long ampelStartTS)
	{
		this.ampelStartTS = ampelStartTS;
	}

	public void setAmpelStarted(boolean value)
	{
		ampelStarted = value;
	}

	public boolean getAmpelStarted()
	{
		return ampelStarted;
	}

	public void setAmpelStoped(boolean value)
	{
		ampelStoped = value;
	}

	public boolean getAmpelStoped()
	{
		return ampelStoped;
	}

	public boolean isDialogOn()
	{
		return dialogOn;
	}

	public int getMeasureMode()
	{
		return measureMode;
	}

	public int getBorderFirst()
	{
		return borderFirst;
	}

	public int getBorderLast()
	{
		return borderLast;
	}

	public Context getContext()
	{
		return context;
	}

	public void setSpeakingOn(boolean status)
	{
		speakOn = status;
		// Turning speech off also calls TTS.instantShutUp; turning it on changes only the flag.
		if (!status)
		{
			TTS.instantShutUp();
		}
	}

	public void setJingleOn(boolean status)
	{
		jingleOn = status;
	}

	public void setDialogOn(boolean status)
	{
		dialogOn = status;
	}

	public void setMeasureMode(int mode)
	{
		measureMode = mode;
	}

	public void setBorderFirst(int border)
	{
		borderFirst = border;
	}

	public void setBorderLast(int border)
	{
		borderLast = border;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public Measurement getMeasurementAtPosition(int position)
	{
		// An index outside 0..6 is not rejected but mapped to slot 0, so position 7 or -1 returns
		// the current measurement.
		if(position>=0 && position < measurements.length)
			return measurements[position];
		else return measurements[0];
	}

	public void setReactionTime(float reactionTime)
	{
		this.reactionTime = reactionTime;
	}

	public float getReactionTime()
	{
		return reactionTime;
	}

	public synchronized boolean setMeasurementAtPosition(Measurement newMeasurement, int position)
	{
		boolean erfolg = false;
		// Unlike the getter, an out-of-range position stores nothing and returns false. This
		// setter is synchronized on the instance; the getter is not.
		if(position>=0 && position < measurements.length)
		{
			measurements[position] = newMeasurement;
			erfolg = true;
		}
		return erfolg;
	}

	/**
	 * @return liveStartPackage, oder ein leeres Paket falls keines gesetzt ist
	 */
	public BtWertepaket getLiveStartPackage()
	{
		if (null != liveStartPackage)
		{
			return liveStartPackage;
		}
		else
		{
			// The field itself stays null; only the returned value is replaced by
			// DDPaketZentrum.leeresPaketErstellen(9), so callers get a packet rather than null.
			return DDPaketZentrum.leeresPaketErstellen(9);
		}
	}

	/**
	 * @return liveCurrentPackage
	 */
	public BtWertepaket getLiveCurrentPackage()
	{
		if(liveCurrentPackage == null){
			return DDPaketZentrum.leeresPaketErstellen(9);
		}
		else{
			return liveCurrentPackage;
		}
	}

	/**
	 * @param pkt
	 */
	public void setLiveStartPackage(BtWertepaket pkt)
	{
		liveStartPackage = pkt;
	}

	/**
	 * @param pkt
	 */
	public void setLiveCurrentPackage(BtWertepaket pkt)
	{
		liveCurrentPackage = pkt;
	}

	/**
	 * Registriert eine UI,welche Zugriff auf den Container haben darf
	 * 
	 * @param ui
	 */
	public void registerUI(UI ui)
	{
		// Only one UI is kept. Registering another replaces the previous one, and unregisterUI
		// clears it without checking which UI asks.
		oberflaeche = ui;
	}

	/**
	 * Deregistriert eine UI, UI verliert Zugriff auf Container
	 */
	public void unregisterUI()
	{
		oberflaeche = null;
	}

	/**
	 * @return oberflaeche
	 */
	public UI getUI()
	{
		return oberflaeche;
	}

	public boolean isStartOn()
	{
		return startOn;
	}

	public void setStartOn(boolean wert)
	{
		startOn = wert;
	}

	public boolean isCancelOn()
	{
		return cancelOn;
	}

	public void setCancelOn(boolean wert)
	{
		cancelOn = wert;
	}

	public boolean isGpsON()
	{
		return gpsON;
	}

	public void setGpsON(boolean gpsON)
	{
		this.gpsON = gpsON;
	}

	public boolean isCdsON()
	{
		return cdsON;
	}

	public void setCdsON(boolean cdsON)
	{
		this.cdsON = cdsON;
	}

	public boolean isGsON()
	{
		return gsON;
	}

	public void setGsON(boolean gsON)
	{
		this.gsON = gsON;
	}

	public boolean isMeteringFinished()
	{
		return meteringFinished;
	}

	public void setMeteringFinished(boolean meteringFinished)
	{
		this.meteringFinished = meteringFinished;
	}

	public boolean isBtOn()
	{
		return btOn;
	}

	public void setBtOn(boolean btOn)
	{
		this.btOn = btOn;
	}

	public boolean isUpdating()
	{
		return updating;
	}

	public void setUpdating(boolean updating)
	{
		this.updating = updating;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isMeasuring()
	{
		return measuring;
	}

	public void setMeasuring(boolean measuring)
	{
		this.measuring = measuring;
	}

	public int getLiveCurrentWay()
	{
		return liveCurrentWay;
	}

	public void setLiveCurrentWay(int liveCurrentWay)
	{
		this.liveCurrentWay = liveCurrentWay;
	}

	public BtWertepaket getLiveEndPackage()
	{
		if(liveEndPackage !=null)
			return liveEndPackage;
		else
			return DDPaketZentrum.leeresPaketErstellen(9);
		
	}

	public void setLiveEndPackage(BtWertepaket pkt)
	{
		this.liveEndPackage = pkt;
	}

	public View getRootLayout()
	{
		return rootLayout;
	}

	public void setRootLayout(View rootLayout)
	{
		this.rootLayout = rootLayout;
	}

	/**
	 * @param glRenderer
	 */
	public void setGLRenderer(Messung_GLRenderer glRenderer)
	{
		this.glRenderer = glRenderer;
	}

	/**
	 * @return the glRenderer
	 */
	public Messung_GLRenderer getGlRenderer()
	{
		return glRenderer;
	}

	/**
	 * @return int Einheit Drehzahlstatus
	 */
	public int getUnit_rpm()
	{
		return unit_rpm;
	}

	/**
	 * Einheit Drehzahlstatus setzen
	 * 
	 * @param unit_rpm
	 */
	public void setUnit_rpm(int unit_rpm)
	{
		this.unit_rpm = unit_rpm;
	}

	public int getUnit_p()
	{
		return unit_p;
	}

	public void setUnit_p(int unit_p)
	{
		this.unit_p = unit_p;
	}

	public int getUnit_kmh()
	{
		return unit_kmh;
	}

	public void setUnit_kmh(int unit_kmh)
	{
		this.unit_kmh = unit_kmh;
	}

	public int getUnit_g()
	{
		return unit_g;
	}

	public void setUnit_g(int unit_g)
	{
		this.unit_g = unit_g;
	}

	public int getUnit_strecke()
	{
		return unit_strecke;
	}

	public void setUnit_strecke(int unit_strecke)
	{
		this.unit_strecke = unit_strecke;
	}

	public int getUnit_verbrauch()
	{
		return unit_verbrauch;
	}

	public void setUnit_verbrauch(int unit_verbrauch)
	{
		this.unit_verbrauch = unit_verbrauch;
	}

	public int getUnit_drehmoment()
	{
		return unit_drehmoment;
	}

	public void setUnit_drehmoment(int unit_drehmoment)
	{
		this.unit_drehmoment = unit_drehmoment;
	}

	/**
	 * Null until setLastActivity is called.
	 */
	private Activities	lastActivity;

	public void setLastActivity(Activities lastActivity)
	{
		this.lastActivity = lastActivity;
	}

	public Activities getLastActivity()
	{
		return lastActivity;
	}
	
	public void setStati(Stati status)
	{
		this.status = status;
	}
	
	public Stati getStati()
	{
		return status;
	}

	public void setModi(Modi modus)
	{
		this.modus = modus;
	}
	
	public Modi getModi()
	{
		// An unset mode reads as BESCHLEUNIGUNG, so this getter does not return null.
		if(modus!=null)
		{
			return modus;
		}
		else 
			return Modi.BESCHLEUNIGUNG;
	}
	


}
