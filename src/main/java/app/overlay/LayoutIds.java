/*
 * Gives short names to layout resource ids from the generated R class, such as the track list, its
 * entries and the track screens. Each id can be passed to an inflater or to setContentView.
 */
package app.overlay;

public abstract class LayoutIds
{
    public static final int		activityAliasMainCl	= R.layout.activity_alias_main_cl;
    public static final int		trackDetails		= R.layout.track_details;
    public static final int		trackList			= R.layout.track_list;
    public static final int		trackListEntry		= R.layout.track_list_entry;
    public static final int		welcomeScreen		= R.layout.td_welcome_screen;
    public static final int		trackDrive			= R.layout.td_track_drive;
    public static final int		archiveScreen		= R.layout.td_archive_screen;
    public static final int		renderLayout		= R.layout.td_render_layout;
}
