package app.base;

/**
 * The XML ids of the two settings menus that CustomMenuActivity.launch opens. The diagnose
 * preference picks between them.
 */
public abstract class MenuOptions {
	public final static int globalOptions = 2131755026;
	public final static int diagnoseOptions = 2131755027;

}
