/*
 * Holds one fixed integer resource ID as a public constant.
 */
package app.obd;

public abstract class ResourceIds {
	
	public static final int resourceId = 2131034161;

}
