/*
 * Declares a getter and setter pair for a single int value, fingerPos.
 */
package com.valdatia.trackdrive.interfaces;

public interface IFingerPos
{
	void setFingerPos(int fingerPos);

	int getFingerPos();
}
