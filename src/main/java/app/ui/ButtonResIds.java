/*
 * Holds fixed resource identifiers; Typography.styleButton reads the background and text color
 * entries.
 */
package app.ui;

public abstract class ButtonResIds {
    public static final int buttonBackground = 2131165310;
    public static final int buttonTextColor = 2131165327;
    public static final int iconLarge = 2131165512;
    public static final int iconSmall = 2131165513;
}
