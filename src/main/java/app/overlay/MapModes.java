/*
 * Names the preference XMLs that the track screens' menus open, each copied from one R.xml entry.
 */
package app.overlay;

/**
 * Preference-screen XMLs of the track screens' menus, shown by CustomMenuActivity.
 */
public abstract class MapModes
{
    public static final int		welcomeMenu			= R.xml.td_welcome_menu;
    public static final int		archiveMenu			= R.xml.td_archive_menu;
    public static final int		defaultMenu			= R.xml.td_default_menu;
    public static final int		videoMenu			= R.xml.td_video_menu;
    /**
     * normalMode reads td_assist, so its field name does not match its resource name.
     */
    public static final int		normalMode			= R.xml.td_assist;
    /**
     * The three profile screens are numbered W1 to W3 and read td_profile_1 to td_profile_3.
     */
    public static final int		selectProfileW1		= R.xml.td_profile_1;
    public static final int		selectProfileW2		= R.xml.td_profile_2;
    public static final int		selectProfileW3		= R.xml.td_profile_3;
}
