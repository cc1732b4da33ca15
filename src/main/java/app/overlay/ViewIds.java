/*
 * Collects resource ids under short names: view ids read from R.id, five ids written as plain int
 * literals, and string ids read from R.string after the marked split. Every field is a static
 * final int holding only an id, fixed once the class is initialized. A view id becomes a view
 * through findViewById on an inflated layout, and a string id becomes text through getString on a
 * Context or Resources. Nothing here is computed beyond copying the R values.
 */
package app.overlay;

/**
 * The class is abstract and declares only static fields, so it cannot be instantiated directly and
 * is used only through those fields.
 */
public abstract class ViewIds
{
    /**
     * R.id values are assigned by the Android resource build. Comparing a view's getId() with
     * these fields therefore keeps working when the numbers change from one build to the next.
     */
    public static final int		btnTrackList				= R.id.btnTrackList;
    public static final int		btnSettings					= R.id.btnSettings;
    public static final int		btnDriveTrack				= R.id.btnDriveTrack;
    public static final int		btnDriveTrackRtp			= R.id.btnDriveTrackRtp;
    public static final int		btnFaq						= R.id.btnFaq;
    public static final int		btnSpeedTest				= R.id.btnSpeedTest;
    public static final int		btnInfo						= R.id.btnInfo;
    /**
     * This field holds the number itself rather than a lookup in R, so it keeps its value when the
     * resources are rebuilt while the R.id fields around it may take new values. It matches a view
     * only as long as the build still assigns that view this number.
     */
    public static final int		viewId2131558435			= 2131558435;
    public static final int		btnClose					= R.id.btnClose;
    public static final int		sessionInfo					= R.id.session_info;
    public static final int		btnMinimum					= R.id.btnMinimum;
    public static final int		trackMap					= R.id.trackMap;
    public static final int		txtDrivenDistance			= R.id.txtDrivenDistance;
    public static final int		txtDrivenTime				= R.id.txtDrivenTime;
    public static final int		vMap						= R.id.vMap;
    public static final int		mapScaleLayout				= R.id.mapScaleLayout;
    public static final int		mapScaleUnitMeter			= R.id.mapScaleUnitMeter;
    /**
     * This is a literal like the one above; its name repeats its own value.
     */
    public static final int		viewId2131558446			= 2131558446;
    public static final int		btnShowWebpage				= R.id.btnShowWebpage;
    public static final int		btnTrackFinished			= R.id.btnTrackFinished;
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
     * These two are also literals, placed among R.id fields. Their position has no effect, since
     * each field is independent of the others.
     */
    public static final int		viewId2131559009			= 2131559009;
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
     * This is the last of the five literal ids. Like the other four, its value and its name must
     * be changed together for the name to keep matching.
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

    // Strings of the track screens.
    public static final int		alreadyExportedMessage = R.string.td_already_exported_message;
    /**
     * These are resource ids too, not strings. Passing one to TextView.setText(int) or
     * Context.getString(int) loads the text for the current locale, so one field serves every
     * translation.
     */
    public static final int		alreadyExportedTitle = R.string.td_already_exported_title;
    public static final int		archiveLoadingTitle = R.string.td_archive_loading_title;
    public static final int		archiveTitle = R.string.td_archive_title;
    public static final int		autosaveTitle = R.string.td_autosave_title;
    public static final int		avgAccelLabel = R.string.td_avg_accel_label;
    public static final int		avgCadenceLabel = R.string.td_avg_cadence_label;
    public static final int		avgDownLabel = R.string.td_avg_down_label;
    public static final int		avgLoadLabel = R.string.td_avg_load_label;
    public static final int		avgRpmLabel = R.string.td_avg_rpm_label;
    public static final int		avgSpeedLabel = R.string.td_avg_speed_label;
    public static final int		avgUpLabel = R.string.td_avg_up_label;
    public static final int		backgroundMessage = R.string.td_background_message;
    public static final int		cancelQuestion = R.string.td_cancel_question;
    public static final int		carName = R.string.td_car_name;
    public static final int		centerItemLabel = R.string.td_center_item_label;
    public static final int		clickedValue = R.string.td_clicked_value;
    public static final int		closeButton = R.string.td_close_button;
    public static final int		co2Label = R.string.td_co_2label;
    public static final int		confirmMessage = R.string.td_confirm_message;
    public static final int		confirmTitle = R.string.td_confirm_title;
    public static final int		consumptionLabel = R.string.td_consumption_label;
    public static final int		costLabel = R.string.td_cost_label;
    public static final int		datePrefix = R.string.td_date_prefix;
    public static final int		deleteButton = R.string.td_delete_button;
    public static final int		deleteCancel = R.string.td_delete_cancel;
    public static final int		deleteConfirm = R.string.td_delete_confirm;
    public static final int		deleteMessage = R.string.td_delete_message;
    public static final int		deleteTitle = R.string.td_delete_title;
    public static final int		directionGaugeTitle = R.string.td_direction_gauge_title;
    public static final int		distanceLabel = R.string.td_distance_label;
    public static final int		durationLabel = R.string.td_duration_label;
    public static final int		efficiencyLabel = R.string.td_efficiency_label;
    public static final int		emissionsLabel = R.string.td_emissions_label;
    public static final int		energyLabel = R.string.td_energy_label;
    public static final int		exitLabel = R.string.td_exit_label;
    public static final int		exportAgain = R.string.td_export_again;
    public static final int		exportButton = R.string.td_export_button;
    public static final int		exportFailedMessage = R.string.td_export_failed_message;
    public static final int		exportFinishedMessage = R.string.td_export_finished_message;
    public static final int		exportFinishedTitle = R.string.td_export_finished_title;
    public static final int		exportProgressMessage = R.string.td_export_progress_message;
    public static final int		exportProgressTitle = R.string.td_export_progress_title;
    public static final int		finishLabel = R.string.td_finish_label;
    public static final int		finishedToast = R.string.td_finished_toast;
    public static final int		fractionHighLabel = R.string.td_fraction_high_label;
    public static final int		fuelLabel = R.string.td_fuel_label;
    public static final int		gearChangesLabel = R.string.td_gear_changes_label;
    public static final int		gearGaugeTitle = R.string.td_gear_gauge_title;
    public static final int		gpsDialogCancel = R.string.td_gps_dialog_cancel;
    public static final int		gpsDisabledMessage = R.string.td_gps_disabled_message;
    public static final int		gpsDisabledTitle = R.string.td_gps_disabled_title;
    public static final int		headingLabel = R.string.td_heading_label;
    public static final int		headingUnit = R.string.td_heading_unit;
    public static final int		infoMessage = R.string.td_info_message;
    public static final int		infoTitle = R.string.td_info_title;
    public static final int		leftItemLabel = R.string.td_left_item_label;
    public static final int		leftLabelText = R.string.td_left_label_text;
    public static final int		loadFailed = R.string.td_load_failed;
    public static final int		loadingMessage = R.string.td_loading_message;
    public static final int		loadingTitle = R.string.td_loading_title;
    public static final int		lowStorageMessage = R.string.td_low_storage_message;
    public static final int		maxAccelLabel = R.string.td_max_accel_label;
    public static final int		maxAltLabel = R.string.td_max_alt_label;
    public static final int		maxCadenceLabel = R.string.td_max_cadence_label;
    public static final int		maxConsumptionLabel = R.string.td_max_consumption_label;
    public static final int		maxDownLabel = R.string.td_max_down_label;
    public static final int		maxLoadLabel = R.string.td_max_load_label;
    /**
     * Unlike the fields around it, maxRpmLabel reads the string tdm_power, so the text of that
     * resource is what this field shows.
     */
    public static final int		maxRpmLabel = R.string.tdm_power;
    public static final int		maxSpeedLabel = R.string.td_max_speed_label;
    public static final int		maxUpLabel = R.string.td_max_up_label;
    public static final int		memoryFull = R.string.td_memory_full;
    public static final int		minAltLabel = R.string.td_min_alt_label;
    public static final int		negativeButton = R.string.td_negative_button;
    public static final int		negativeLabel = R.string.td_negative_label;
    public static final int		noCamera = R.string.td_no_camera;
    public static final int		noStartPoint = R.string.td_no_start_point;
    public static final int		noTracks = R.string.td_no_tracks;
    public static final int		notEnoughSpace = R.string.td_not_enough_space;
    public static final int		openButton = R.string.td_open_button;
    public static final int		openLocationSettings = R.string.td_open_location_settings;
    public static final int		percentLabel = R.string.td_percent_label;
    public static final int		playerUnavailable = R.string.td_player_unavailable;
    public static final int		positiveButton = R.string.td_positive_button;
    public static final int		positiveLabel = R.string.td_positive_label;
    public static final int		premiumMessage = R.string.td_premium_message;
    public static final int		primaryTitle = R.string.td_primary_title;
    public static final int		processingMessage = R.string.td_processing_message;
    public static final int		processingTitle = R.string.td_processing_title;
    public static final int		renderDoneMessage = R.string.td_render_done_message;
    public static final int		renderDoneTitle = R.string.td_render_done_title;
    public static final int		renderFailed = R.string.td_render_failed;
    public static final int		renderLabel = R.string.td_render_label;
    public static final int		renderStarting = R.string.td_render_starting;
    public static final int		renderStopped = R.string.td_render_stopped;
    public static final int		renderTitle = R.string.td_render_title;
    public static final int		renderVideo = R.string.td_render_video;
    public static final int		retryMessage = R.string.td_retry_message;
    public static final int		retryNegativeButton = R.string.td_retry_negative_button;
    public static final int		retryNeutralButton = R.string.td_retry_neutral_button;
    public static final int		retryPositiveButton = R.string.td_retry_positive_button;
    public static final int		retryTitle = R.string.td_retry_title;
    public static final int		rightItemLabel = R.string.td_right_item_label;
    public static final int		rightLabelText = R.string.td_right_label_text;
    public static final int		rpmGaugeTitle = R.string.td_rpm_gauge_title;
    public static final int		saveFailed = R.string.td_save_failed;
    public static final int		savingMessage = R.string.td_saving_message;
    public static final int		savingTitle = R.string.td_saving_title;
    public static final int		secondaryTitle = R.string.td_secondary_title;
    public static final int		shareButton = R.string.td_share_button;
    public static final int		shareCancelledMessage = R.string.td_share_cancelled_message;
    public static final int		shareChooserTitle = R.string.td_share_chooser_title;
    public static final int		startLabel = R.string.td_start_label;
    public static final int		storageUnavailable = R.string.td_storage_unavailable;
    public static final int		timeLabel = R.string.td_time_label;
    public static final int		timePrefix = R.string.td_time_prefix;
    public static final int		timeUnit = R.string.td_time_unit;
    public static final int		titleText = R.string.td_title_text;
    public static final int		totalChangeLabel = R.string.td_total_change_label;
    public static final int		trackDeleted = R.string.td_track_deleted;
    public static final int		trackTooShort = R.string.td_track_too_short;
    public static final int		turnsDownLabel = R.string.td_turns_down_label;
    public static final int		turnsUpLabel = R.string.td_turns_up_label;
    public static final int		vehicleLabel = R.string.td_vehicle_label;
    public static final int		welcomeTitle = R.string.td_welcome_title;
    public static final int		zoomAltLabel = R.string.td_zoom_alt_label;
    public static final int		zoomDefaultLabel = R.string.td_zoom_default_label;
    /**
     * This is the last string id. A new string needs both its resource entry and a field here
     * before it can be reached by a short name.
     */
    public static final int		zoomRunningLabel = R.string.td_zoom_running_label;
}
