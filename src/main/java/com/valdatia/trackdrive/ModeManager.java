/*
 * Holds one instance of each of the ten screen modes and keeps one of them active at a time.
 * Bottom-bar button presses, the end of a zoom action and the volume-control query are all
 * forwarded to that active mode. The constructor builds a shared view repository, registers itself
 * as the button receiver, sets TDMode's static references and creates the modes. It then enters
 * the analysis mode if the track is already loaded, and the init mode otherwise. Every switch goes
 * through changeMode, which disables the old mode, enables the new one, passes it to the draw
 * layer and records its int code for isMode.
 */
package com.valdatia.trackdrive;

import com.valdatia.trackdrive.interfaces.IBottomButtonBar;
import com.valdatia.trackdrive.interfaces.IMapInfo;
import com.valdatia.trackdrive.interfaces.IModeChange;
import com.valdatia.trackdrive.interfaces.IModes;
import com.valdatia.trackdrive.interfaces.IZoomAction;
import com.valdatia.trackdrive.interfaces.TD_Const;
import com.valdatia.trackdrive.track.FingerObject;
import com.valdatia.trackdrive.track.Track;
import com.valdatia.trackdrive.track.max.MaxManager;
import com.valdatia.trackdrive.visibles.modes.Analyse;
import com.valdatia.trackdrive.visibles.modes.ButtonController;
import com.valdatia.trackdrive.visibles.modes.Finger;
import com.valdatia.trackdrive.visibles.modes.Init;
import com.valdatia.trackdrive.visibles.modes.Live;
import com.valdatia.trackdrive.visibles.modes.Offset;
import com.valdatia.trackdrive.visibles.modes.Profile;
import com.valdatia.trackdrive.visibles.modes.Replay;
import com.valdatia.trackdrive.visibles.modes.Segment;
import com.valdatia.trackdrive.visibles.modes.Start;
import com.valdatia.trackdrive.visibles.modes.Stats;
import com.valdatia.trackdrive.visibles.modes.TDMode;
import com.valdatia.trackdrive.visibles.visi_elements.TDViewRepo;

/** Managing the different modes of the application. 
 * 	Manages change of modes,
 *  forwards button presses,
 *  forwards after zoom action to right mode 
 */
public class ModeManager implements IBottomButtonBar, IModeChange, IModes, IZoomAction, TD_Const
{
	/**
	 * A single repository is created here and passed to every mode, so all modes work on the same
	 * view elements.
	 */
	private final TDViewRepo repo;
	
	private TD_draw_layer viewLayer;
	private ButtonController buttonCtl;
	/**
	 * This field is static so that isMode can be called without an instance; any ModeManager that
	 * calls changeMode overwrites the value seen by all of them.
	 */
	private static int active_mode_int;
	
	
	/**
	 * Set only by setMode; the constructor always ends by calling changeMode with a code that
	 * matches a case, so a mode is active before any forwarding method runs.
	 */
	private TDMode active_mode;

	private final TDMode analyse;
	private final TDMode finger;
	private final TDMode segment;
	private final TDMode profile;
	private final TDMode stats;
	private final TDMode offset;
	private final TDMode replay;
	private final TDMode init;
	private final TDMode start;
	private final TDMode live;

	
	//**********************************************************************************************************
	
	/** Konstruktor
	 * Erzeugt alle Modi,
	 * setzt Receiver und MaxListener,
	 * setzt Start-Modus (abhaengig von TrackStatus geladen/nicht geladen)
	 */
	public ModeManager(TrackDrive activity, TD_draw_layer viewLayer, ButtonController buttonCtl,
			Track track, FingerObject fGoogle, FingerObject fTDPoint, IMapInfo mapInfo, int screen_x, int screen_y, Dialogs dialogs)
	{
		this.repo = new TDViewRepo(this, activity, mapInfo, fGoogle, fTDPoint, track, screen_x, screen_y);
		this.viewLayer = viewLayer;
		this.buttonCtl = buttonCtl;
		this.buttonCtl.setReceiver(this);
		// TDMode.init runs before any mode is created, so the shared references it stores are
		// already set while the modes are constructed.
		TDMode.init(this, buttonCtl, track, fGoogle, fTDPoint, mapInfo, dialogs, activity);
		
		// Create Modes
		this.analyse = new Analyse("Analyse", this.repo);
		this.finger = new Finger("Finger", this.repo);
		this.segment = new Segment("Segment", this.repo);
		this.profile = new Profile("Graph", this.repo);
		this.stats = new Stats("Stats", this.repo);
		this.offset = new Offset("Offset", this.repo);
		this.replay = new Replay("Replay",this.repo);
		this.init = new Init("Init",this.repo);
		this.start = new Start("Start",this.repo);
		this.live = new Live("Live",this.repo);
		
		// Maxima brauchen den MaxDisplayer
		track.maxMan.setDisplayer((MaxManager.popUpDisplay)live);
		
		if(track.isLoaded)
		{ // Analyse-modus 
			this.changeMode(ANALYSEMODE);
		} 
		else 
		{ // init-Modus
			// Only when the track is not yet loaded does the track get a reference to this
			// manager, before init mode starts.
			track.setModeManager(this);
			this.changeMode(INITMODE);
		}
			
	}
	
	//*********************************************************************************************************
	
	// ---------------- true Methods ----------------------------------------------------
	

	/** Liefert true wenn sich der Rechner in dem gegebenen Modus befindet */
	public static boolean isMode(int modus)
	{
		// This compares against the static code, not against active_mode; the two agree only after
		// changeMode has finished.
		if(active_mode_int == modus)
		{
			return true;
		}
		return false;
	}

	//*********************************************************************************************************

	private void setMode(TDMode newMode)
	{
		// alten Modus deaktivieren
		if(active_mode != null) active_mode.disable();
		// neuen Modus setzen
		active_mode = newMode;
		// neuen Modus aktivieren
		active_mode.enable();
		// The draw layer receives the new mode after enable() has run, so the mode has already set
		// up its own state before it is drawn.
		this.viewLayer.setActiveMode(active_mode);
	}
	
	
	/** Change to mode given by int */
	@Override
	public void changeMode(int modus)
	{ 
		// A code that matches no case leaves both active_mode and active_mode_int unchanged, but
		// the view is still invalidated.
		switch (modus)
		{
		case ANALYSEMODE: // Analyse
			setMode(this.analyse);
			// The int code is recorded after setMode, so while the new mode's enable() is running,
			// isMode still reports the previous mode.
			active_mode_int = ANALYSEMODE;
			break;
		case FINGERMODE: // Fingeranalyse
			setMode(this.finger);
			active_mode_int = FINGERMODE;
			break;
		case STARTMODE: // Start
			setMode(this.start);
			active_mode_int = STARTMODE;
			break;
		case LIVEMODE: // Live
			setMode(this.live);
			active_mode_int = LIVEMODE;
			break;
		case INITMODE: // Init
			setMode(this.init);
			active_mode_int = INITMODE;
			break;
		case FINGERMODE2: // Segment
			setMode(this.segment);
			active_mode_int = FINGERMODE2;
			break;
		case PROFILEMODE: // Profil
			setMode(this.profile);
			active_mode_int = PROFILEMODE;
			break;
		case STATSMODE: // Stats
			setMode(this.stats);
			active_mode_int = STATSMODE;
			break;
		case REPLAYMODE: // Replay
			setMode(this.replay);
			active_mode_int = REPLAYMODE;
			break;
		case OFFSETMODE: // Offset
			setMode(this.offset);
			active_mode_int = OFFSETMODE;
			break;
		}
		// Requests a redraw so that the mode just handed to the layer is shown.
		viewLayer.invalidate();
	}

	
	// BUTTONS FORWARDING
	//------------------------------------------------------------------------------------------------------------
	@Override
	public void button_1_clicked()
	{
		// The same button is passed straight to whichever mode is active, so its meaning depends
		// entirely on the current mode.
		this.active_mode.button_1_clicked();
	}

	@Override
	public void button_2_clicked()
	{
		this.active_mode.button_2_clicked();
	}

	@Override
	public void button_3_clicked()
	{
		this.active_mode.button_3_clicked();		
	}

	@Override
	public void button_4_clicked()
	{
		this.active_mode.button_4_clicked();
	}

	@Override
	public void button_back_clicked()
	{
		this.active_mode.button_back_clicked();		
	}

	@Override
	public void afterZoomAction()
	{
		this.active_mode.afterZoomAction();		
	}
	
	
	// ShutDownMethoden
	//----------------------------------------------------------------------------------------------------------
	
	public void shutdown()
	{
		// The repository is shut down first, and then the static state that TDMode.init set is
		// released.
		this.repo.shutdown();
		TDMode.deconstruct();
	}
	
	/** Called when activity is resumed.
	 * Used to update all Modi to new preference settings.
	 */
	public void onResumePrefsCheck()
	{
		// The repository re-reads the preferences for all modes at once, since every mode shares
		// it.
		this.repo.checkPrefs();
	}
	
	//*****************************************************
	
	@Override
	public boolean isVolumeControl()
	{
		// The answer depends on the active mode, so whether volume keys are handled changes with
		// each mode switch.
		return this.active_mode.isVolumeControl();
	}
	
	
}
