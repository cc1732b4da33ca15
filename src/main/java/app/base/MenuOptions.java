package app.base;

/**
 * Menu mode values passed to CustomMenuActivity.launch. The diagnose preference picks between
 * them.
 */
public abstract class MenuOptions {
	public final static int menuModeFirst = 2131755026;
	public final static int menuModeSecond = 2131755027;

}
