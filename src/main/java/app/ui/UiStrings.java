/*
 * Fixed string resource ids for the off and on state labels, an OK label and an info-dialog title.
 */
package app.ui;

public abstract class UiStrings {
    public static final int stateOff = 2131558554;
    public static final int stateOn = 2131558629;
    public static final int ok = 2131558795;
    public static final int infoDialogTitle = 2131558899;
}
