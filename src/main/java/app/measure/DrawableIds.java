package app.measure;

import com.valdatia.bmw.R;

/** Drawable ids. */
public final class DrawableIds {
    public static final int ARCHIV_BACKGROUND = R.drawable.dd_archiv_background;
    public static final int speech_on = R.drawable.dd_speech_on;
    public static final int speech_off = R.drawable.dd_speech_off;
    public static final int ic_menu_top_left = R.drawable.dd_menu_top_left;
    public static final int ic_menu_top_center = R.drawable.dd_menu_top_center;
    public static final int ic_menu_top_right = R.drawable.dd_menu_top_right;
    public static final int ic_menu_bottom_left = R.drawable.dd_menu_bottom_left;
    public static final int ic_menu_bottom_center = R.drawable.dd_menu_bottom_center;
    public static final int ic_menu_bottom_right = R.drawable.dd_menu_bottom_right;
}
