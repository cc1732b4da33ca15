/*
 * Gives each measurement menu its own constant naming the preference XML to open.
 */
package app.measure;

import com.valdatia.bmw.R;

/** Preference screens opened through CustomMenuActivity.launch. */
public final class MenuIds {
    /**
     * All ten constants read the same R.xml.dd_settings, so whichever name a caller passes, the
     * same preference screen loads; pointing one menu elsewhere means changing only its line.
     */
    public static final int ConfName = R.xml.dd_settings;
    public static final int analyse_menu = R.xml.dd_settings;
    public static final int dynamic_drive_menu = R.xml.dd_settings;
    public static final int menu_beschleunigung = R.xml.dd_settings;
    public static final int menu_challenge = R.xml.dd_settings;
    public static final int menu_elastizitaet = R.xml.dd_settings;
    public static final int menu_quartermile = R.xml.dd_settings;
    public static final int menu_vergleich = R.xml.dd_settings;
    public static final int menu_verzoegerung = R.xml.dd_settings;
    public static final int testdrive_menu = R.xml.dd_settings;
}
