/*
 * Callback reporting whether a Bluetooth hardware restart ended with the adapter on.
 */
package com.valdatia.bt.hardware;

public interface BT_HW_Status {
	public void onBTswitchedOn(final boolean realyOn_true);
}
