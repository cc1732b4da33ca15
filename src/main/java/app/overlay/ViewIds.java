package app.overlay;

/**
 * View ids used by the overlay screens, gathered in one place. Most entries read R.id, so they
 * follow whatever ids the resource build assigns. The class is abstract and has only static
 * constants, so it is not instantiated directly.
 */
public abstract class ViewIds
{
    /**
     * Each field is static final, but it is a compile-time constant only if the R.id field it
     * reads is one too. Otherwise it cannot serve as a switch case label.
     */
    public static final int		btnTrackList				= R.id.btnTrackList;
    public static final int		btnSettings					= R.id.btnSettings;
    public static final int		btnDriveTrack				= R.id.btnDriveTrack;
    public static final int		btnDriveTrackRtp			= R.id.btnDriveTrackRtp;
    public static final int		btnFaq						= R.id.btnFaq;
    public static final int		btnSpeedTest				= R.id.btnSpeedTest;
    public static final int		btnInfo						= R.id.btnInfo;
    /**
     * Unlike the R.id entries, this is a fixed literal. When resource ids are reassigned by the
     * build, it keeps this value and does not follow the generated id. Keep the number in the name
     * equal to the value when editing.
     */
    public static final int		viewId2131558435			= 2131558435;
    public static final int		btnClose					= R.id.btnClose;
    /**
     * Field names are camel-cased from the resource names, so session_info becomes sessionInfo.
     * Search layouts by the snake_case form.
     */
    public static final int		sessionInfo					= R.id.session_info;
    public static final int		btnMinimum					= R.id.btnMinimum;
    public static final int		trackMap					= R.id.trackMap;
    public static final int		txtDrivenDistance			= R.id.txtDrivenDistance;
    public static final int		txtDrivenTime				= R.id.txtDrivenTime;
    public static final int		vMap						= R.id.vMap;
    public static final int		mapScaleLayout				= R.id.mapScaleLayout;
    public static final int		mapScaleUnitMeter			= R.id.mapScaleUnitMeter;
    /**
     * Fixed literal, not tied to R.id; the same rule applies as for viewId2131558435.
     */
    public static final int		viewId2131558446			= 2131558446;
    public static final int		btnShowWebpage				= R.id.btnShowWebpage;
    public static final int		btnTrackFinished			= R.id.btnTrackFinished;
    /**
     * The resource name here is trackflags_container.
     */
    public static final int		trackflagsContainer			= R.id.trackflags_container;
    public static final int		txtVtrackName				= R.id.txtVtrackName;
    public static final int		txtTrackDistance			= R.id.txtTrackDistance;
    public static final int		txtTrackTime				= R.id.txtTrackTime;
    public static final int		txtTrackSpeedMax			= R.id.txtTrackSpeedMax;
    public static final int		txtTrackRpmMax				= R.id.txtTrackRpmMax;
    public static final int		txtTrackPerformanceMax		= R.id.txtTrackPerformanceMax;
    public static final int		txtTrackTorqueMax			= R.id.txtTrackTorqueMax;
    public static final int		txtXaccMax					= R.id.txtXaccMax;
    public static final int		txtYaccMax					= R.id.txtYaccMax;
    public static final int		txtTrackFuelUsage			= R.id.txtTrackFuelUsage;
    public static final int		txtTrackFuelMax				= R.id.txtTrackFuelMax;
    public static final int		txtTrackFuelAvg				= R.id.txtTrackFuelAvg;
    public static final int		txtTrackCo2Avg				= R.id.txtTrackCo2Avg;
    public static final int		txtTrackEnergyUsage			= R.id.txtTrackEnergyUsage;
    public static final int		txtTrackPowerAvg			= R.id.txtTrackPowerAvg;
    public static final int		txtTrackServiceDate			= R.id.txtTrackServiceDate;
    public static final int		txtTrackName				= R.id.txtTrackName;
    public static final int		btnByLocation				= R.id.btnByLocation;
    public static final int		btnByDate					= R.id.btnByDate;
    public static final int		btnFinish					= R.id.btnFinish;
    public static final int		btnAlphabet					= R.id.btnAlphabet;
    public static final int		btnDelete					= R.id.btnDelete;
    public static final int		vseekMapZoom				= R.id.vseekMapZoom;
    public static final int		btnZoomIn					= R.id.btnZoomIn;
    public static final int		btnZoomOut					= R.id.btnZoomOut;
    public static final int		btnHideMap					= R.id.btnHideMap;
    public static final int		btnAddBreak					= R.id.btnAddBreak;
    public static final int		btnReport					= R.id.btnReport;
    public static final int		btnLocate					= R.id.btnLocate;
    public static final int		btnDownload					= R.id.btnDownload;
    public static final int		btnBluetooth				= R.id.btnBluetooth;
    /**
     * Fixed literal, not tied to R.id; the same rule applies as for viewId2131558435.
     */
    public static final int		viewId2131559009			= 2131559009;
    /**
     * Fixed literal, not tied to R.id; the same rule applies as for viewId2131558435.
     */
    public static final int		viewId2131559016			= 2131559016;
    public static final int		btnAbout					= R.id.btnAbout;
    public static final int		btnMap						= R.id.btnMap;
    public static final int		btnAdjustBreak				= R.id.btnAdjustBreak;
    public static final int		btnBasics					= R.id.btnBasics;
    public static final int		btnRadioButton				= R.id.btnRadioButton;
    public static final int		btnCancel					= R.id.btnCancel;
    public static final int		btnCheck					= R.id.btnCheck;
    public static final int		btnTrackServiceDate			= R.id.btnTrackServiceDate;
    public static final int		btnReportBug				= R.id.btnReportBug;
    public static final int		btnDialogDone				= R.id.btnDialogDone;
    public static final int		btnBeginner					= R.id.btnBeginner;
    public static final int		btnDeleteFile				= R.id.btnDeleteFile;
    public static final int		btnDialogNext				= R.id.btnDialogNext;
    public static final int		btnExpert					= R.id.btnExpert;
    public static final int		btnExitApp					= R.id.btnExitApp;
    public static final int		btnDialogCancel				= R.id.btnDialogCancel;
    /**
     * Fixed literal, not tied to R.id; the same rule applies as for viewId2131558435.
     */
    public static final int		viewId2131558463			= 2131558463;
    public static final int		btnExitTrack				= R.id.btnExitTrack;
    public static final int		btnEnableLocation			= R.id.btnEnableLocation;
    public static final int		btnAccessibility			= R.id.btnAccessibility;
    public static final int		btnGoogleUpdate				= R.id.btnGoogleUpdate;
    public static final int		btnHideSecProgress			= R.id.btnHideSecProgress;
    public static final int		btnStorageLocation			= R.id.btnStorageLocation;
    public static final int		btnHelpTranslate			= R.id.btnHelpTranslate;
    public static final int		btnInfoDv					= R.id.btnInfoDv;
    public static final int		btnGeneral					= R.id.btnGeneral;
    public static final int		btnInstall					= R.id.btnInstall;
    public static final int		btnLocateSystem				= R.id.btnLocateSystem;
    public static final int		btnDrivedeck				= R.id.btnDrivedeck;
    public static final int		btnJoin						= R.id.btnJoin;
    public static final int		btnLocateInternet			= R.id.btnLocateInternet;
    public static final int		btnAlarmMedialib			= R.id.btnAlarmMedialib;
    public static final int		btnLaunch					= R.id.btnLaunch;
    public static final int		btnLocateMap				= R.id.btnLocateMap;
    public static final int		btnAlerts					= R.id.btnAlerts;
    public static final int		btnLocation					= R.id.btnLocation;
    public static final int		btnPlusDv					= R.id.btnPlusDv;
    public static final int		btnOverwriteFile			= R.id.btnOverwriteFile;
    public static final int		btnDeleteMap				= R.id.btnDeleteMap;
    public static final int		btnPlus						= R.id.btnPlus;
    public static final int		btnParseVideo				= R.id.btnParseVideo;
    public static final int		btnRecord					= R.id.btnRecord;
    public static final int		btnMinusDv					= R.id.btnMinusDv;
    public static final int		btnPause					= R.id.btnPause;
    public static final int		btnStartLive				= R.id.btnStartLive;
    public static final int		btnMinus					= R.id.btnMinus;
    public static final int		btnQuit						= R.id.btnQuit;
    public static final int		btnDownloadErase			= R.id.btnDownloadErase;
    public static final int		btnHelpBtu					= R.id.btnHelpBtu;
    public static final int		btnResetValues				= R.id.btnResetValues;
    public static final int		btnShareFile				= R.id.btnShareFile;
    public static final int		btnTrackSkip				= R.id.btnTrackSkip;
    public static final int		btnAutoDim					= R.id.btnAutoDim;
    public static final int		btnShowMap					= R.id.btnShowMap;
    public static final int		btnStartRecording			= R.id.btnStartRecording;
    public static final int		btnChooseFolder				= R.id.btnChooseFolder;
    public static final int		btnDownloadBack				= R.id.btnDownloadBack;
    public static final int		btnStopRecording			= R.id.btnStopRecording;
    public static final int		btnStorage					= R.id.btnStorage;
    public static final int		btnWebpage					= R.id.btnWebpage;
    public static final int		btnResetMatrix				= R.id.btnResetMatrix;
    public static final int		btnDriveTrackDv				= R.id.btnDriveTrackDv;
    public static final int		btnWhatsNew					= R.id.btnWhatsNew;
    public static final int		btndMapZoom					= R.id.btndMapZoom;
    public static final int		btnAuxcam					= R.id.btnAuxcam;
    public static final int		btnValidateTrack			= R.id.btnValidateTrack;
    public static final int		btnBluetoothDv				= R.id.btnBluetoothDv;
    public static final int		btnAxlDist					= R.id.btnAxlDist;
    public static final int		btnWriteRoamingCfg			= R.id.btnWriteRoamingCfg;
    public static final int		btnShowLicense				= R.id.btnShowLicense;
    public static final int		btnAxlDistAllTime			= R.id.btnAxlDistAllTime;
    public static final int		btnZipAndSend				= R.id.btnZipAndSend;
    public static final int		btnShutdownFloatingButton	= R.id.btnShutdownFloatingButton;
    public static final int		btnAxlTime					= R.id.btnAxlTime;
    public static final int		btnActivitySelectDatabase	= R.id.btnActivitySelectDatabase;
    public static final int		btnSendtoServer				= R.id.btnSendtoServer;
    public static final int		btnAxlTimeAllTime			= R.id.btnAxlTimeAllTime;
    public static final int		btnActivitySelectFirmware	= R.id.btnActivitySelectFirmware;
}
