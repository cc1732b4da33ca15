/*
 * Declares one calc that maps a Messung and an int to a long.
 */
package com.valdatia.testdrive.interfaces;

import com.valdatia.testdrive.Messung;

public interface MessungsInterpolation {
	public long calc(Messung messung, int h);
}
