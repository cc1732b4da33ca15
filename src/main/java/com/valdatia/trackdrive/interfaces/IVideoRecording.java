package com.valdatia.trackdrive.interfaces;

/**
 * Interface zur Steuerung der Video-Aufnahme.
 * 
 */
public interface IVideoRecording
{
	/** Startet die Video-Aufnahme */
	void startRecording();

	/**
	 * Stoppt Recording.
	 */
	void stopRecording();

	/** Stoppt Recording und löscht auch das Video. */
	void stopAndDeleteRecording();

	/** @return Den Videoname. */
	String getVideoFileName();

	/** @return Die Startzeit des Videos. */
	long getVideoStartTime();

}
