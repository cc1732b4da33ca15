package com.valdatia.trackdrive.interfaces;

/**
 * Interface des Zoomverhaltens und der Kontrollelemente.
 * 
 */
public interface IZoomAction
{
	/**
	 * Hook that runs once a zoom action has finished.
	 */
	void afterZoomAction();
}
