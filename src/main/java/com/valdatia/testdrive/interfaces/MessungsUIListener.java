package com.valdatia.testdrive.interfaces;

/**
 * Each wheel callback passes its movement on as h.
 */
public interface MessungsUIListener {
	public void onStartPressed();
	//Bewegung des linken Wheels
	public void onLeftWheelMoved(int h);
	//Bewegung des rechten Wheels
	public void onRightWheelMoved(int h);
}
