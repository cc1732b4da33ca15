/*
 * Declares one callback that receives a new mode as an int.
 */
package com.valdatia.trackdrive.interfaces;

public interface IModeChange {
	void changeMode(int mode);
}
