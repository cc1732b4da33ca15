/*
 * Gathers layout resource ids as constants: the dialog, popup and custom-menu layouts come from
 * the generated R class, and the container layout is a literal id.
 */
package app.ui;

import com.valdatia.bmw.R;

public abstract class LayoutIds {
    public static final int dialogLayout = R.layout.dialog_layout;
    public static final int popupLayout = R.layout.popup_layout;
    public static final int customMenuLayout = R.layout.custom_menu;
    public static final int checkboxLayout = R.layout.custom_menu_checkbox;
    public static final int seekBarCheckLayout = R.layout.custom_menu_seekbar_check;

    public static final int containerLayout = 2131624099;
}
