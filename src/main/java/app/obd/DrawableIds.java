package app.obd;

public abstract class DrawableIds {
	
	/**
	 * Hard-coded constants; they do not update when resources change.
	 */
	public static final int primaryIconId = 2130837504;
	
	public static final int secondaryIconId = 2130837505;
	
}
