/*
 * Defines named preference keys with typed default values, grouped into nested static classes.
 * Each entry pairs a key string with a public PrefKey object (BoolPref, IntPref, LongPref,
 * FloatPref or StringPref) built from that key and a default. Some nested classes hold only int or
 * String constants that serve as allowed values or defaults for the PrefKey entries. No PrefKey
 * object exists until its nested class is initialized, and init() forces that for each group that
 * holds one. Callers then read and write through the public fields.
 */
package com.valdatia.commons.prefs;

import com.valdatia.commons.prefs.PrefKey.BoolPref;
import com.valdatia.commons.prefs.PrefKey.FloatPref;
import com.valdatia.commons.prefs.PrefKey.IntPref;
import com.valdatia.commons.prefs.PrefKey.LongPref;
import com.valdatia.commons.prefs.PrefKey.StringPref;

/**
 * Preference-Schlüssel und Standardwerte, nach Modulen gruppiert.
 */
public class Prefs {

	//___HILFSMETHODEN____________________________________________________________
	/**
	 * Liest aus jeder Gruppe einen Wert, damit alle Gruppen geladen werden.
	 */
	public static void init() {
		// Reading a non-constant static field is an active use under the Java rules, so each get()
		// runs the owning nested class's static initializer and creates every PrefKey in that
		// class. The value returned is discarded. Classes initialize only once per class loader,
		// so calling init() again creates nothing new.
		TestDrive.ArchivPos.get();
		GService.KalibLangs.get();
		NEWS.DailyCheck.get();
		HUD.HUD.get();
		DWA.DWA.get();
		FuelDrive.MaxAnzeigeDauer.get();
		CoreDrive.MaxAnzeigeDauer.get();
		PowerDrive.MaxAnzeigeDauer.get();
		GDrive.MaxAnzeigeDauer.get();
		// Nested classes initialize independently of their enclosing class. Touching Assist here
		// does not initialize TrackDrive, and the next line does not initialize Assist, so both
		// calls are needed.
		TrackDrive.Assist.AlarmAcc.get();
		TrackDrive.ArchivPosi.get();
		Globals.Aktivierung.get();
		Legacy.Clicked.get();
	}

	/**
	 * Mixes app-wide PrefKey entries with two nested classes of plain constants (Selectoren,
	 * ZeigerSkinsSelectoren). Only the PrefKey fields are created when init() touches Aktivierung.
	 */
	public static final class Globals {
		static final String PREF_KEY_DIAG = "diagnose";
		public static final BoolPref Diagnose = new BoolPref(PREF_KEY_DIAG, false);
		static final String PREF_KEY_SDCARD = "DRIVEDECK_SAVE_SDCARD";
		public static final BoolPref SDCard = new BoolPref(PREF_KEY_SDCARD, false);
		//Zuletzt angesteuerte Fahrgestellnummer
		static final String PREF_KEY_LAST_FIN = "lastcarobjfin";
		public final static StringPref LastConFin = new StringPref(PREF_KEY_LAST_FIN, "");
		//ID für Zeigerskins
		static final String PREF_KEY_Skins = "pref_skin";
		/**
		 * PORSCHE_SCHWARZ is a compile-time String constant, so its value is inlined here. The
		 * nested class being declared further down does not matter, and reading it does not
		 * initialize ZeigerSkinsSelectoren.
		 */
		public final static StringPref ZeigerSkins = new StringPref(PREF_KEY_Skins, ZeigerSkinsSelectoren.PORSCHE_SCHWARZ);
		//Gibt an, ob die Sprachausgabe benutzt werden soll
		static final String PREF_KEY_Sprachausgabe = "pref_global_sprache_checkbox";
		public final static BoolPref Sprachausgabe = new BoolPref(PREF_KEY_Sprachausgabe, true);
		//Gibt an, ob Pieptöne benutzt werden sollen
		static final String PREF_KEY_Pieptoene = "pref_global_pieptoene_checkbox";
		public final static BoolPref Pieptoene = new BoolPref(PREF_KEY_Pieptoene, true);
		//Pro-Version
		static final String PRO = "pr";
		public final static BoolPref ProVersion = new BoolPref(PRO, false);
		//Diese Version ist eine BMW-Version
		static final String BMW = "bmw";
		public final static BoolPref BMWVersion = new BoolPref(BMW, false);
		static final String PREF_KEY_EXGPS = "exgps";
		public final static StringPref ExGPSMAC = new StringPref(PREF_KEY_EXGPS, "");
		static final String PREF_KEY_DONGLEVERSION = "dd_dongleversion";
		/**
		 * Unlike ExGPSMAC and LastConFin, which default to the empty string, DongleVersion
		 * defaults to "-".
		 */
		public final static StringPref DongleVersion = new StringPref(PREF_KEY_DONGLEVERSION, "-");
		//Aktivierung erfolgt
		static final String AKTIVIERUNG = "rdy";
		public final static BoolPref Aktivierung = new BoolPref(AKTIVIERUNG, false);
		//Dongle ist geflasht
		static final String PREF_KEY_FLASHER = "dongle_flash";
		public final static BoolPref FlashOK = new BoolPref(PREF_KEY_FLASHER, false);
		//Globale Timings
		static final String PREF_KEY_INT_DONGLETIMING = "DONGLETIMING";
		/**
		 * PrefKey.IntPref is the same type as the imported IntPref. The qualified and unqualified
		 * forms in this file are interchangeable.
		 */
		public final static IntPref BTLE_Timing = new PrefKey.IntPref(PREF_KEY_INT_DONGLETIMING, 0);
		//Auswahl der Selektoren
		public static final class Selectoren {
			/**
			 * Plain int constants with distinct consecutive values from 18 to 21. No PrefKey is
			 * declared here, so nothing depends on this class being initialized.
			 */
			public final static int S5 = 18;
			public final static int S10 = 19;
			public final static int MAN = 20;
			public final static int S1 = 21;
		}
		//Auswahl der Benziankosten
		static final String PREF_KEY_Benzinkosten = "pref_spritkosten";
		/**
		 * The double literal 1.6 is narrowed to the nearest float, 1.60000002384185791015625.
		 * Comparing the stored value with the double 1.6 therefore gives false unless it is cast
		 * back to float.
		 */
		public final static FloatPref Benzinpreis = new PrefKey.FloatPref(PREF_KEY_Benzinkosten, (float) 1.6);
		//Währungsauswahl
		static final String PREF_KEY_WaehrungsID = "pref_waehrungsid";
		public final static IntPref WaehrungsID = new PrefKey.IntPref(PREF_KEY_WaehrungsID, 0);
		//MAC-Adresse des Dongles
		static final String DONGLE_MAC = "dongle_mac";
		public static final StringPref DongleMAC = new StringPref(DONGLE_MAC, "000000000000");
		//Auswahl der Zeigerskins Typ
		public final static class ZeigerSkinsSelectoren {
			public static final String DRIVEDECK = "drivedeck";
			public static final String PORSCHE_WEISS = "pweiss";
			public static final String PORSCHE_SCHWARZ = "pschwarz";
		}
	}

	/**
	 * Holds only key names, with no PrefKey objects or defaults, so callers must supply the type
	 * and default themselves. As compile-time constants they are inlined at each use, and init()
	 * does not touch this class.
	 */
	public static final class Units {
		public static final String Temperatur = "pref_temps";
		public static final String Strecke = "pref_Strecke";
		public static final String Gallonen = "pref_gallone";
		public static final String Geschwindigkeit = "pref_Geschwindigkeit";
		public static final String Querbeschleunigung = "pref_Querbeschleunigung";
		public static final String Laengsbeschleunigung = "pref_Laengsbeschleunigung";
		public static final String Druck = "pref_druck";
		public static final String Drehmoment = "pref_Drehmoment";
		public static final String Leistung = "pref_Leistung";
		public static final String Drehzahl = "pref_Drehzahl";
		public static final String Gang = "pref_Gang";
		public static final String VerbrauchBenzin = "pref_Verbrauch_Benzin";
		public static final String VerbrauchCo2 = "pref_Verbrauch_Co2";
		public static final String Hoehe = "pref_Hoehe";
	}

	public static final class NEWS {
		static final String PREF_KEY_NEWS_LAST_SHOWN = "newslastshown";
		/**
		 * The last-shown marker is kept as a String defaulting to "0", while the daily check below
		 * is a long defaulting to zero.
		 */
		public static final StringPref NewsLastShown = new StringPref(PREF_KEY_NEWS_LAST_SHOWN, "0");
		static final String PREF_KEY_NEWS_DAILY_CHECK = "dailycheck";
		/**
		 * 0l is a long literal equal to zero, matching the LongPref type.
		 */
		public static final LongPref DailyCheck = new PrefKey.LongPref(PREF_KEY_NEWS_DAILY_CHECK, 0l);
	}

	public static final class DWA {
		static final String PREF_KEY_DWA = "dwakey";
		public static final BoolPref DWA = new BoolPref(PREF_KEY_DWA, false);
		static final String PREF_KEY_DWAPOPUP = "dwapopup";
		public static final BoolPref DWA_Popup = new BoolPref(PREF_KEY_DWAPOPUP, true);
		static final String PREF_KEY_DWAPOPUPNOSHOW = "dwapopupshow";
		public static final BoolPref DWA_PopupNoShow = new BoolPref(PREF_KEY_DWAPOPUPNOSHOW, true);
	}

	public static final class HUD {
		static final String HUD_KEY = "bmwhud_key_boolean";
		public static final BoolPref HUD = new BoolPref(HUD_KEY, false);
		static final String HUDKEY = "HUD_NETWORK_ID";
		/**
		 * Defaults to -1 rather than 0, so an unset network ID reads as -1.
		 */
		public static final IntPref HUD_NetworkID = new IntPref(HUDKEY, -1);
	}

	public static final class FuelDrive {
		/**
		 * Maximale Anzeigedauer.
		 */
		static final String maximalAnzeigeEin = "pref_fd_options_AnzeigedauerMax";
		/**
		 * FuelDrive, CoreDrive, PowerDrive and GDrive each default MaxAnzeigeDauer to 21, each
		 * under its own key string. Changing one therefore leaves the others unchanged.
		 */
		public final static IntPref MaxAnzeigeDauer = new IntPref(maximalAnzeigeEin, 21);
	}

	public static final class CoreDrive {
		static final String pref_cd_options_AnzeigedauerMax = "pref_cd_options_AnzeigedauerMax";
		public final static IntPref MaxAnzeigeDauer = new IntPref(pref_cd_options_AnzeigedauerMax, 21);
		//Mehrfach- oder Einzelauswahl
		static final String pref_cd_multiodersolo = "pref_cd_multiodersolo";
		public final static BoolPref MultiSelect = new BoolPref(pref_cd_multiodersolo, false);
	}

	public static final class TestDrive {
		static final String KEY_kmh = "TopButtonView_kmh";
		/**
		 * Of the four top buttons, only the km/h and distance entries default to true.
		 * Acceleration and RPM default to false.
		 */
		public static final BoolPref TopButtonKMH = new BoolPref(KEY_kmh, true);
		static final String KEY_acc = "TopButtonView_acc";
		public static final BoolPref TopButtonACC = new BoolPref(KEY_acc, false);
		static final String KEY_strecke = "TopButtonView_strecke";
		public static final BoolPref TopButtonStrecke = new BoolPref(KEY_strecke, true);
		static final String KEY_rpm = "TopButtonView_rpm";
		public static final BoolPref TopButtonRPM = new BoolPref(KEY_rpm, false);
		static final String pref_dd_beschl_manMessbereich_von = "pref_dd_beschl_manMessbereich_von";
		static final String pref_dd_beschl_manMessbereich_bis = "pref_dd_beschl_manMessbereich_bis";
		public final static IntPref BeschlMessBereichBis = new IntPref(pref_dd_beschl_manMessbereich_bis, 10);
		static final String pref_dd_chal_manMessbereich_von = "pref_dd_chal_manMessbereich_von";
		static final String pref_dd_chal_manMessbereich_bis = "pref_dd_chal_manMessbereich_bis";
		public final static IntPref ChalMessBereichBis = new IntPref(pref_dd_chal_manMessbereich_bis, 10);
		static final String pref_dd_verz_manMessbereich_von = "pref_dd_verz_manMessbereich_von";
		static final String pref_dd_verz_manMessbereich_bis = "pref_dd_verz_manMessbereich_bis";
		public final static IntPref VerzMessBereichVon = new IntPref(pref_dd_verz_manMessbereich_von, 8);
		static final String pref_dd_elasti_manMessbereich_von = "pref_dd_elasti_manMessbereich_von";
		static final String pref_dd_elasti_manMessbereich_bis = "pref_dd_elasti_manMessbereich_bis";
		public final static IntPref ElastMessBereichVon = new IntPref(pref_dd_elasti_manMessbereich_von, 10);
		public final static IntPref ElastMessBereichBis = new IntPref(pref_dd_elasti_manMessbereich_bis, 8);
		static final String pref_dd_quarter_manMessbereich_von = "pref_dd_quarter_manMessbereich_von";
		static final String pref_dd_quarter_manMessbereich_bis = "pref_dd_quarter_manMessbereich_strecke";
		public final static IntPref QuarMessBereichBis = new IntPref(pref_dd_quarter_manMessbereich_bis, 14);
		//Aktuell angezeigtes Archiv
		private static final String PREF_KEY_ARCHIV = "DD_Archiv_Position";
		/**
		 * This key string is private, unlike the package-private keys elsewhere, so other classes
		 * reach this setting only through ArchivPos.
		 */
		public final static IntPref ArchivPos = new IntPref(PREF_KEY_ARCHIV, 0);
	}

	public static final class TrackDrive {
		static final String PREF_KEY_TrackDriveVideoSkin = "pref_td_video_skin";
		/**
		 * The default is Skin1, which is 2, not Standardskin, which is 1. VideoSkins.Skin1 is a
		 * compile-time int constant, so it is inlined.
		 */
		public static final IntPref VideoSkin = new IntPref(PREF_KEY_TrackDriveVideoSkin, VideoSkins.Skin1);
		static final String PREF_KEY_videores = "pref_video_res";
		/**
		 * VideoRes.med is inlined as "med". Valid stored values are expected to be one of the
		 * three VideoRes strings.
		 */
		public static final StringPref VideoAufloesung = new StringPref(PREF_KEY_videores, VideoRes.med);
		//auswählbare Videoskins
		public final static class VideoSkins {
			public final static int Standardskin = 1;
			public final static int Skin1 = 2;
		}
		//auswählbare Videoauflösungen
		public final static class VideoRes {
			public final static String low = "low";
			public final static String med = "med";
			public final static String high = "high";
		}
		//auswählbare Werte für die Farbwahl
		public final static class FarbwahlMgl {
			/**
			 * Codes 1 to 13 serve both as the colour-selection value for Farbwahl and as the axis
			 * value for GraphEinheit1 to GraphEinheit3.
			 */
			public final static int geschwindigkeit = 1;
			public final static int drehzahl = 2;
			public final static int leistung = 3;
			public final static int querbeschleunigung = 4;
			public final static int beschleunigung = 5;
			public final static int gang = 6;
			public final static int drosselklappe = 7;
			public final static int verbrauch = 8;
			public final static int drehmoment = 9;
			public final static int hoehe = 10;
			public final static int verzoegerung = 11;
			public final static int laengsbeschleunigung = 12;
			public final static int kurven = 13;
		}
		static final String PREF_KEY_Farbwahl = "pref_td_farbwahl";
		/**
		 * Defaults to geschwindigkeit, that is 1.
		 */
		public static final IntPref Farbwahl = new IntPref(PREF_KEY_Farbwahl, FarbwahlMgl.geschwindigkeit);
		//Archivposition des Streckentrainings
		static final String PREF_KEY_archivposi = "TD_Archiv_Position";
		public static final IntPref ArchivPosi = new IntPref(PREF_KEY_archivposi, 0);
		//offset für die video-härchen
		static final String PREF_KEY_lat_offset = "pref_td_options_lat_offset";
		public static final IntPref LatOffset = new IntPref(PREF_KEY_lat_offset, 0);
		static final String PREF_KEY_lon_offset = "pref_td_options_lon_offset";
		public static final IntPref LonOffset = new IntPref(PREF_KEY_lon_offset, 0);
		static final String PREF_KEY_track_offset = "pref_td_options_track_offset";
		//Globaler Anzeigewert Y1 Y2 Y3 Y Achsen
		static final String w1 = "pref_td_option_Profil_w1";
		/**
		 * The three axes default to different codes: 1 (geschwindigkeit), 2 (drehzahl) and 7
		 * (drosselklappe).
		 */
		public static final IntPref GraphEinheit1 = new IntPref(w1, FarbwahlMgl.geschwindigkeit);
		static final String w2 = "pref_td_option_Profil_w2";
		public static final IntPref GraphEinheit2 = new IntPref(w2, FarbwahlMgl.drehzahl);
		static final String w3 = "pref_td_option_Profil_w3";
		public static final IntPref GraphEinheit3 = new IntPref(w3, FarbwahlMgl.drosselklappe);

		static final String Profil = "pref_td_option_Profil";
		//assistent Pieptoene
		public static final class Assist {
			static final String Geschwin = "pref_td_assist_Geschwindigkeit";
			public static final BoolPref MarkerSpeed = new BoolPref(Geschwin, true);
			static final String Drehzahl = "pref_td_assist_Drehzahl";
			public static final BoolPref MarkerRPM = new BoolPref(Drehzahl, false);
			static final String Leistung = "pref_td_assist_Leistung";
			public static final BoolPref MarkerLeistung = new BoolPref(Leistung, false);
			static final String Querbesch = "pref_td_assist_Querbeschleunigung";
			public static final BoolPref MarkerQuer = new BoolPref(Querbesch, false);
			static final String Beschleunigung = "pref_td_assist_Beschleunigung";
			public static final BoolPref MarkerAcc = new BoolPref(Beschleunigung, false);
			static final String Bremsverzoegerung = "pref_td_assist_Bremsverzoegerung";
			public static final BoolPref MarkerDec = new BoolPref(Bremsverzoegerung, false);

			//Fahrer
			static final String Geschwinfhr = "pref_td_fhrassist_Geschwindigkeit";
			/**
			 * The Alarm keys differ from the Marker keys only by the fhr infix. A typo that merged
			 * them would make both flags share one stored value.
			 */
			public static final BoolPref AlarmSpeed = new BoolPref(Geschwinfhr, true);
			static final String Drehzahlfhr = "pref_td_fhrassist_Drehzahl";
			public static final BoolPref AlarmRPM = new BoolPref(Drehzahlfhr, true);
			static final String Leistungfhr = "pref_td_fhrassist_Leistung";
			public static final BoolPref AlarmLeistung = new BoolPref(Leistungfhr, true);
			static final String Querbeschfhr = "pref_td_fhrassist_Querbeschleunigung";
			public static final BoolPref AlarmQuer = new BoolPref(Querbeschfhr, true);
			static final String Beschfhr = "pref_td_fhrassist_Beschleunigung";
			public static final BoolPref AlarmAcc = new BoolPref(Beschfhr, true);
			static final String Bremsverzfhr = "pref_td_fhrassist_Bremsv";
			public static final BoolPref AlarmDec = new BoolPref(Bremsverzfhr, true);
			static final String Gtonfhr = "pref_td_fhrassist_Gton";
			public static final BoolPref AlarmGPieps = new BoolPref(Gtonfhr, true);
		}
	}

	public static final class GDrive {
		static final String PREF_KEY_anzeigedauerMax = "pref_gd_options_AnzeigedauerMax";
		public static final IntPref MaxAnzeigeDauer = new IntPref(PREF_KEY_anzeigedauerMax,21);
		static final String PREF_KEY_popupsSchwelle = "pref_gd_u2einst_PopupSchwelle";
		/**
		 * 0x07 is the int 7 written in hex. It is stored and compared as an ordinary int.
		 */
		public static final PrefKey.IntPref PopupSchwelle = new PrefKey.IntPref(PREF_KEY_popupsSchwelle, 0x07);
	}

	public static final class PowerDrive {
		static final String pref_pd_options_AnzeigedauerMax = "pref_pd_options_AnzeigedauerMax";
		public final static IntPref MaxAnzeigeDauer = new IntPref(pref_pd_options_AnzeigedauerMax, 21);
	}

	public static final class GService {
		static final String PREF_KEY_KALIB_LANGS = "GService_kalib_langs";
		/**
		 * Both calibration values default to 0f, so an uncalibrated reading is zero rather than
		 * absent.
		 */
		public static final PrefKey.FloatPref KalibLangs = new FloatPref(PREF_KEY_KALIB_LANGS, 0f);
		static final String PREF_KEY_KALIB_QUER = "GService_kalib_quer";
		public static final PrefKey.FloatPref KalibQuer = new FloatPref(PREF_KEY_KALIB_QUER, 0f);
	}

	public static final class Legacy {
		/**
		 * The key string is written inline here, with no separate key constant as in the other
		 * groups.
		 */
		public final static StringPref Clicked = new StringPref("clicked","");

		/**
		 * Writes the empty string, which is also Clicked's default, so afterwards the stored value
		 * equals the default.
		 */
		public static void setClicked() {
			Clicked.set("");
		}
	}
}
