/*
 * Constant names for the popup toast and simple toast layout ids.
 */
package app.ui;

import com.valdatia.bmw.R;

public abstract class Layouts {
    public static final int popupToast = R.layout.popup_toast;
    public static final int simpleToast = R.layout.simple_toast;
}
