package com.valdatia.trackdrive.interfaces;

public interface TD_Const {
	/**
	 * Dinge für das aufrufen des Intent, der ein File laden/anzeigen soll
	 */
	String INTENT_LOADED_FILE_KEY = "gotFile";
	/**
	 * Key of the parcel extra that goes with INTENT_LOADED_FILE_KEY in the intent that loads a
	 * file.
	 */
	String INTENT_LOADED_FILE_EXTRA_KEY = "parcel";

	String INTENT_RECORD_FILE_KEY_VIDEO = "video";
	String INTENT_RECORD_FILE_KEY_NOVID = "novideo";

	String CLICKED_PREF = "clicked";

	String OPTION_MENU_INFO = "info";
	String OPTION_MENU_PREF_XML = "prefXml";

	String OPTION_MENU_TITLE = "title";
	String OPTION_MENU_INFOTITEL = "infotitel";


}
