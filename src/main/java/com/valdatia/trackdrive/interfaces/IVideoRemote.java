/*
 * Declares playback controls for a video: seek by a float percentage, play, pause, stop and jump.
 * It also offers time and duration queries and registration of a
 * PlaybackManager.IVideoStateCallback.
 */
package com.valdatia.trackdrive.interfaces;

import com.valdatia.trackdrive.video.PlaybackManager;

public interface IVideoRemote
{
	void videoSeekTo(float percentage);
	
	void playPause();
	
	void stopVideo();
	
	void play();
	
	void jump();
	
	long getVideoTime();
	
	void setCallback(PlaybackManager.IVideoStateCallback pm);
	
	long getVideoDuration();
	void pauseVideo();
}
