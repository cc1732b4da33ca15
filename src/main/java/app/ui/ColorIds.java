/*
 * Holds one fixed color resource identifier as a plain constant.
 */
package app.ui;

public abstract class ColorIds {
    public static final int selectedColor = 2131034161;
}
