/*
 * Declares the application's preference values as static final fields of nested group classes,
 * each field a PrefValue subtype bound to one SharedPreferences key with a typed default. Every
 * PrefValue constructor stores its default when the key is missing or holds another type. So the
 * first access to any field of a group runs that group's static initializer and writes defaults
 * for all of its fields. loadAll touches one field of each of the thirteen nested groups to force
 * this for all of them at once. Apart from these shared field objects the groups hold no state;
 * ClickPrefs adds a reset helper.
 */
package app.prefs;

/**
 * All preference values, organized in groups.
 */
public abstract class PrefRegistry
{
	/**
	 * Reads one value of each group, so that every group is initialized
	 * and its values store their defaults.
	 */
	public static void loadAll()
	{
		// Reading a static field that holds an object, not a compile-time constant, triggers
		// initialization of its class. Each line therefore creates every pref of that group and
		// stores its defaults; the getValue result itself is discarded. Each read goes through
		// SharedPreferences, so the application context from BaseApplication must be ready before
		// this runs.
		DdPrefs.archivPosition.getValue();
		GServicePrefs.calibrationLongitudinal.getValue();
		MiscPrefs.dailyCheck.getValue();
		BmwHudPrefs.bmwHudKey.getValue();
		DwaPrefs.key.getValue();
		FdPrefs.displayDurationMax.getValue();
		CdPrefs.displayDurationMax.getValue();
		PdPrefs.displayDurationMax.getValue();
		GdPrefs.displayDurationMax.getValue();
		// TdAssistPrefs has its own static initializer, and initializing it does not initialize
		// the enclosing TdPrefs, which is why TdPrefs is touched separately on the next line.
		TdPrefs.TdAssistPrefs.driverAssistAccel.getValue();
		TdPrefs.archivPosition.getValue();
		GeneralPrefs.ready.getValue();
		ClickPrefs.clicked.getValue();
	}

	/***** DD *************************************************/
	/**
	 * For preference bundle DD.
	 */
	public static abstract class DdPrefs
	{
		/**
		 * Fields are built during class initialization in declaration order. Each constructor
		 * writes its default only when the key is absent or holds a value of another type, so
		 * values the user already changed are kept.
		 */
		public static final PrefValue.IntPref archivPosition = new PrefValue.IntPref("DD_Archiv_Position", 0);
		public static final PrefValue.BooleanPref topButtonKmh = new PrefValue.BooleanPref("TopButtonView_kmh", true);
		public static final PrefValue.BooleanPref topButtonAcc = new PrefValue.BooleanPref("TopButtonView_acc", false);
		public static final PrefValue.BooleanPref topButtonDistance = new PrefValue.BooleanPref("TopButtonView_strecke", true);
		public static final PrefValue.BooleanPref topButtonRpm = new PrefValue.BooleanPref("TopButtonView_rpm", false);

		/**
		 * These integers are stored and returned as they are; nothing in PrefValue checks ranges
		 * or relations between them, and getValue returns whatever int is stored.
		 */
		public static final PrefValue.IntPref beschlMaxRange = new PrefValue.IntPref("pref_dd_beschl_manMessbereich_bis", 10);
		public static final PrefValue.IntPref chalMaxRange = new PrefValue.IntPref("pref_dd_chal_manMessbereich_bis", 10);
		public static final PrefValue.IntPref elastiMinRange = new PrefValue.IntPref("pref_dd_elasti_manMessbereich_von", 10);
		public static final PrefValue.IntPref elastiMaxRange = new PrefValue.IntPref("pref_dd_elasti_manMessbereich_bis", 8);
		public static final PrefValue.IntPref quarterDistanceRange = new PrefValue.IntPref("pref_dd_quarter_manMessbereich_strecke", 14);
		public static final PrefValue.IntPref verzMinRange = new PrefValue.IntPref("pref_dd_verz_manMessbereich_von", 8);
	}

	/***** GService *************************************************/
	/**
	 * For preference bundle GService.
	 */
	public static abstract class GServicePrefs
	{
		/**
		 * FloatPref.isDefault compares with ==, so these count as default only while the stored
		 * float is exactly equal to zero.
		 */
		public static final PrefValue.FloatPref calibrationTransverse = new PrefValue.FloatPref("GService_kalib_quer", 0f);
		public static final PrefValue.FloatPref calibrationLongitudinal = new PrefValue.FloatPref("GService_kalib_langs", 0f);

	}

	/***** Misc *************************************************/
	public static abstract class MiscPrefs
	{
		/**
		 * Stored as a string with default "0", not as a number. If this field were changed to a
		 * numeric pref type, the stored string would hit the ClassCastException path in
		 * storeDefault and be replaced by the new default.
		 */
		public static final PrefValue.StringPref lastNewsShown = new PrefValue.StringPref("newslastshown", "0");
		/**
		 * Read through getLong, so the key must hold a long. A value stored there under another
		 * type is replaced by 0L when MiscPrefs initializes.
		 */
		public static final PrefValue.LongPref dailyCheck = new PrefValue.LongPref("dailycheck", 0L);
	}

	/***** BmwHud *************************************************/
	public static abstract class BmwHudPrefs
	{
		public static final PrefValue.BooleanPref bmwHudKey = new PrefValue.BooleanPref("bmwhud_key_boolean", false);

		/**
		 * isDefault on this field stays true while the stored int is -1.
		 */
		public static final PrefValue.IntPref hudNetworkId = new PrefValue.IntPref("HUD_NETWORK_ID", -1);

		/** The HUD's TCP address on its own network. */
		public static final PrefValue.StringPref hudHost = new PrefValue.StringPref("HUD_HOST", "192.168.10.1");
		/**
		 * hudHost and hudPort are separate keys. A change to one notifies only listeners of that
		 * field, because onSharedPreferenceChanged matches on the exact key.
		 */
		public static final PrefValue.IntPref hudPort = new PrefValue.IntPref("HUD_PORT", 50009);
	}

	/***** DWA *************************************************/
	public static abstract class DwaPrefs
	{
		public static final PrefValue.BooleanPref popup = new PrefValue.BooleanPref("dwapopup", true);
		public static final PrefValue.BooleanPref popupShow = new PrefValue.BooleanPref("dwapopupshow", true);
		/**
		 * loadAll reads this field, which initializes DwaPrefs and so also stores the defaults of
		 * popup and popupShow.
		 */
		public static final PrefValue.BooleanPref key = new PrefValue.BooleanPref("dwakey", false);
	}
	
	/***** FD *************************************************/
	public static abstract class FdPrefs
	{
		/**
		 * FdPrefs, CdPrefs, PdPrefs and GdPrefs each declare a displayDurationMax with the same
		 * default 21 but under distinct keys, so each is stored and changed separately.
		 */
		public static final PrefValue.IntPref displayDurationMax = new PrefValue.IntPref("pref_fd_options_AnzeigedauerMax", 21);
	}
	
	/***** CD *************************************************/
	public static abstract class CdPrefs
	{
		public static final PrefValue.IntPref displayDurationMax = new PrefValue.IntPref("pref_cd_options_AnzeigedauerMax", 21);
		/**
		 * Not read by loadAll, but initialized along with CdPrefs.displayDurationMax because class
		 * initialization creates every field of CdPrefs.
		 */
		public static final PrefValue.BooleanPref multiOrSolo = new PrefValue.BooleanPref("pref_cd_multiodersolo", false);
	}
	
	/***** PD *************************************************/
	public static abstract class PdPrefs
	{
		public static final PrefValue.IntPref displayDurationMax = new PrefValue.IntPref("pref_pd_options_AnzeigedauerMax", 21);
	}

	
	/***** GD *************************************************/
	/**
	 * For preference bundle GD.
	 */
	public static abstract class GdPrefs
	{
		/**
		 * Declared before displayDurationMax, so it is created first when loadAll's read of
		 * GdPrefs.displayDurationMax initializes the class.
		 */
		public static final PrefValue.IntPref popupThreshold = new PrefValue.IntPref("pref_gd_u2einst_PopupSchwelle", 7);
		public static final PrefValue.IntPref displayDurationMax = new PrefValue.IntPref("pref_gd_options_AnzeigedauerMax", 21);

	}
	
	/***** TD *************************************************/
	/**
	 * Bundle TD.
	 */
	public static abstract class TdPrefs
	{
		/**
		 * StringPref.setValue ignores null, so writes through this field never replace the stored
		 * string with null.
		 */
		public static final PrefValue.StringPref videoRes = new PrefValue.StringPref("pref_video_res", "med");

        public static final PrefValue.IntPref videoSkin = new PrefValue.IntPref("pref_td_video_skin", 2);

		public static final PrefValue.IntPref archivPosition = new PrefValue.IntPref("TD_Archiv_Position", 0);

		/**
		 * Offsets are stored as ints with no conversion, so whatever scale the caller uses is
		 * stored and returned unchanged.
		 */
		public static final PrefValue.IntPref latOffset = new PrefValue.IntPref("pref_td_options_lat_offset", 0);
		public static final PrefValue.IntPref lonOffset = new PrefValue.IntPref("pref_td_options_lon_offset", 0);

		public static final PrefValue.IntPref colorChoice = new PrefValue.IntPref("pref_td_farbwahl", 1);

		
		/**
		 * Three independent int keys with defaults 1, 2 and 7; each can be changed without
		 * affecting the others.
		 */
		public static final PrefValue.IntPref profileW1 = new PrefValue.IntPref(("pref_td_option_Profil_w1"), 1);
		public static final PrefValue.IntPref profileW2 = new PrefValue.IntPref(("pref_td_option_Profil_w2"), 2);
		public static final PrefValue.IntPref profileW3 = new PrefValue.IntPref(("pref_td_option_Profil_w3"), 7);

		/**
		 * For preference group Td: assist
		 */
		public static abstract class TdAssistPrefs
		{
			// assist
			public static final PrefValue.BooleanPref assistSpeed = new PrefValue.BooleanPref("pref_td_assist_Geschwindigkeit", true);
	        /**
	         * Of the assist flags only assistSpeed defaults to true, while every driverAssist flag
	         * below defaults to true.
	         */
	        public static final PrefValue.BooleanPref assistRpm = new PrefValue.BooleanPref("pref_td_assist_Drehzahl", false);
	        public static final PrefValue.BooleanPref assistPower = new PrefValue.BooleanPref("pref_td_assist_Leistung", false);
	        public static final PrefValue.BooleanPref assistLateral = new PrefValue.BooleanPref("pref_td_assist_Querbeschleunigung", false);
	        public static final PrefValue.BooleanPref assistAccel = new PrefValue.BooleanPref("pref_td_assist_Beschleunigung", false);
	        public static final PrefValue.BooleanPref assistBraking = new PrefValue.BooleanPref("pref_td_assist_Bremsverzoegerung", false);
			// driver assist
			public static final PrefValue.BooleanPref driverAssistSpeed = new PrefValue.BooleanPref("pref_td_fhrassist_Geschwindigkeit", true);
	        public static final PrefValue.BooleanPref driverAssistRpm = new PrefValue.BooleanPref("pref_td_fhrassist_Drehzahl", true);
	        public static final PrefValue.BooleanPref driverAssistPower = new PrefValue.BooleanPref("pref_td_fhrassist_Leistung", true);
	        public static final PrefValue.BooleanPref driverAssistLateral = new PrefValue.BooleanPref("pref_td_fhrassist_Querbeschleunigung", true);
	        public static final PrefValue.BooleanPref driverAssistAccel = new PrefValue.BooleanPref("pref_td_fhrassist_Beschleunigung", true);
	        public static final PrefValue.BooleanPref driverAssistBrakeV = new PrefValue.BooleanPref("pref_td_fhrassist_Bremsv", true);
	        public static final PrefValue.BooleanPref driverAssistGton = new PrefValue.BooleanPref("pref_td_fhrassist_Gton", true);
	        
		} // static class TdAssistPrefs
		
	} // static class TdPrefs


	/***** General-settings *************************************************/
	/**
	 * General settings.
	 */
	public static abstract class GeneralPrefs
	{
		//@formatter:off
		// R/W
		public static final PrefValue.BooleanPref ready = new PrefValue.BooleanPref("rdy", false);
		/**
		 * Each flag here is an independent boolean key; isDefault is true for it while the stored
		 * value equals the default given here.
		 */
		public static final PrefValue.BooleanPref protocolRequest = new PrefValue.BooleanPref("pr", false);
		public static final PrefValue.BooleanPref bmwEnabled = new PrefValue.BooleanPref("bmw", false);
		public static final PrefValue.BooleanPref elmEnabled = new PrefValue.BooleanPref("elm", false);
		public static final PrefValue.BooleanPref elmSingleCar = new PrefValue.BooleanPref("elmsinglecar", false);
		/**
		 * 0x00 is the int 0 and is stored with putInt like any other IntPref default.
		 */
		public static final PrefValue.IntPref elmLastProtocol = new PrefValue.IntPref("elmlastproto", 0x00);
		public static final PrefValue.BooleanPref elmFastQuery = new PrefValue.BooleanPref("elmschnelleabfrage", true);
		public static final PrefValue.BooleanPref elmCanMulti = new PrefValue.BooleanPref("elmcanmulti", true);
		public static final PrefValue.BooleanPref elmPopup = new PrefValue.BooleanPref("elmpopup", false);
		public static final PrefValue.BooleanPref elmPbu = new PrefValue.BooleanPref("elmpbu", false);
		public static final PrefValue.BooleanPref usesAppExDir = new PrefValue.BooleanPref("usesappexdir", false);
		/**
		 * StringPref does no format checking, so any non-null string passed to setValue is stored
		 * as it is.
		 */
		public static final PrefValue.StringPref dongleMac = new PrefValue.StringPref("dongle_mac", "000000000000");
		public static final PrefValue.StringPref lastCarObjFin = new PrefValue.StringPref("lastcarobjfin", "");
		public static final PrefValue.StringPref ddDongleVersion = new PrefValue.StringPref("dd_dongleversion", "-");
		public static final PrefValue.BooleanPref dongleFlash = new PrefValue.BooleanPref("dongle_flash", false);
		public static final PrefValue.BooleanPref speechCheckbox = new PrefValue.BooleanPref("pref_global_sprache_checkbox", true);
		public static final PrefValue.BooleanPref beepCheckbox = new PrefValue.BooleanPref("pref_global_pieptoene_checkbox", true);
		public static final PrefValue.IntPref dongleTiming = new PrefValue.IntPref("DONGLETIMING", 0);

		public static final PrefValue.IntPref currencyId = new PrefValue.IntPref("pref_waehrungsid", 0);
		/**
		 * Stored and read as a float, so the default round-trips as the same float and isDefault
		 * stays true until another value is set.
		 */
		public static final PrefValue.FloatPref fuelCost = new PrefValue.FloatPref("pref_spritkosten", 1.60f);

		public static final PrefValue.BooleanPref driveDeckSaveSdCard = new PrefValue.BooleanPref("DRIVEDECK_SAVE_SDCARD", false);
		public static final PrefValue.BooleanPref diagnose = new PrefValue.BooleanPref("diagnose", false);
		public static final PrefValue.StringPref exGps = new PrefValue.StringPref("exgps", "");
		public static final PrefValue.StringPref skin = new PrefValue.StringPref("pref_skin", "pschwarz");

		public static final PrefValue.StringPref permittedFolder = new PrefValue.StringPref("permitted_folder", "");
		
		//@formatter:on
	}

	/***** Clicks *************************************************/
	/**
	 * Stores the last clicked value.
	 */
	public static abstract class ClickPrefs
	{
		//@formatter:off
		public static final PrefValue.StringPref clicked = new PrefValue.StringPref("clicked", "");
		//@formatter:on

		/** Clears the stored click. */
		public static void reset() {
			// Writes the same value as the field's default, so isDefault returns true afterwards.
			// The write uses apply, so getValue sees it at once.
			clicked.setValue("");
		}
	}
	

} // PrefRegistry
