package overlay;

/**
 * Base class of all Overlays that react on touch-events
 */
public abstract class TouchOverlay extends Overlay {

	/**
	 * Called when touch-down is detected.
	 * 
	 * @return returns true if event has been handled
	 */
	public abstract boolean onTouchDown(int x, int y);
	
	/**
	 * Called when move is detected.
	 */
	public abstract void onTouchMove(int x, int y);
	
	/**
	 * Called when touch-up is detected.
	 * @return returns true if event has been handled
	 */
	public abstract boolean onTouchUp(int x, int y);

}
