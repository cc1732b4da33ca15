/*
 * Gives the dialog theme style id a constant name.
 */
package app.ui;

import com.valdatia.bmw.R;

public abstract class Styles {
    public static final int dialogTheme = R.style.DialogTheme;
}
