/*
 * Declares callbacks for a back button and four numbered buttons, plus a boolean query
 * isVolumeControl.
 */
package com.valdatia.trackdrive.interfaces;

public interface IBottomButtonBar
{
	void button_back_clicked();
	
	void button_1_clicked();
	
	void button_2_clicked();
	
	void button_3_clicked();
	
	void button_4_clicked();
	
	boolean isVolumeControl();
	
}
