/*
 * Holds the raw resource identifiers that SoundPlayer loads into its pool.
 */
package app.ui;

public abstract class SoundIds {
    public static final int alertSound = 2131492864;
    public static final int clickSound = 2131492865;
}
