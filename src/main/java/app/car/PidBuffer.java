/*
 * Holds a mode number (initially 1) and two 15-slot int arrays, current and pending; the getters
 * and setters pass the array references themselves, not copies.
 */
package app.car;

public class PidBuffer {

	private int mode = 1;
	private int[] current = new int[15];
	private int[] pending = new int[15];

	public int getMode() {
		return mode;
	}

	public int[] getCurrent() {
		return current;
	}

	public int[] getPending() {
		return pending;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCurrent(int[] current) {
		this.current = current;
	}

	public void setPending(int[] pending) {
		this.pending = pending;
	}

}
