/*
 * Gathers layout resource ids from R under short names; the class is abstract and holds only
 * static fields.
 */
package app.base;

import com.valdatia.bmw.R;

public abstract class LayoutIds {
    public static final int activation_activity = R.layout.activation_activity;
    public static final int buttonBarLayout = R.layout.button_bar_layout;
    public static final int mainMenuLayout = R.layout.main_menu_layout;
    public static final int newsPopup = R.layout.news_popup;
    public static final int status_activity = R.layout.status_activity;
}
