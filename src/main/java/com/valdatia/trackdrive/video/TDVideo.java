package com.valdatia.trackdrive.video;

import android.widget.VideoView;

import com.valdatia.trackdrive.TrackDrive;
import com.valdatia.trackdrive.interfaces.IFingerPos;
import com.valdatia.trackdrive.interfaces.IVideoRecording;
import com.valdatia.trackdrive.interfaces.IVideoRemote;

import java.io.File;

/**
 * Class for playing Videos and recording.
 */
public class TDVideo implements IVideoRemote, IVideoRecording{

	private PlaybackManager mPlaybackManager;
	private RecordManager mRecordManager;
	private VideoView videoV;
	private NoVidReplay noVid;

	/**
	 * With a null data file no PlaybackManager exists, so every playback call below does nothing
	 * and the time getters return 0.
	 */
	public TDVideo(VideoView _vV, File _dataResource, IFingerPos _fingerPos){
		videoV = _vV;
		if(_dataResource==null){
		}else{
			videoV = _vV;
			mPlaybackManager = new PlaybackManager(_fingerPos, _vV,_dataResource);
		}
	}

	/**
	 * A recording-only instance: playback calls are no-ops and getVideoTime/getVideoDuration
	 * return 0.
	 */
	public TDVideo(TrackDrive callback, VideoView _vV, long _trackid){
        mRecordManager = new RecordManager(callback,_vV, _trackid);
	}

	public void onDestroy(){
		// Clearing the manager turns later recording calls into no-ops, with getters returning 0
		// and "".
		if(mRecordManager!=null){mRecordManager.onDestroy(); mRecordManager=null;}
		if(mPlaybackManager!=null){mPlaybackManager.onDestroy();}
		if(noVid != null){noVid.stopPlayback();}
	}

	/** method of interface; play video */
	public void play(){
		if(mPlaybackManager!=null) mPlaybackManager.play();
	}

	/** method of interface; stop video */
	public void stopVideo(){
		if(mPlaybackManager!=null) mPlaybackManager.stopPlayback();
	}

	/** method of interface; play/pause video */
	public void playPause(){
		if(mPlaybackManager!=null) mPlaybackManager.playPause();
	}

	/** method of interface; pause video */
	public void pauseVideo(){
		if(mPlaybackManager!=null) mPlaybackManager.pausePlayback();
	}

	/** method of interface; jump 10s back */
	public void jump(){
		if(mPlaybackManager!=null) mPlaybackManager.jumpBack10Sek();
	}

	/** method of interface; seek to a percentage of the total video */
	public void videoSeekTo(float _per){
		if(mPlaybackManager!=null) mPlaybackManager.seekTo(_per);
	}

	/** method of interface; video time */
	public long getVideoTime(){
		return (mPlaybackManager!=null ? mPlaybackManager.getVideoTime() : 0);
	}

	/** method of interface; video duration */
	public long getVideoDuration(){
		return (mPlaybackManager!=null ? mPlaybackManager.getVideoDuration() : 0);
	}

	/** method of interface; set video state callback */
	public void setCallback(PlaybackManager.IVideoStateCallback mCall){
		if(mPlaybackManager!=null)mPlaybackManager.setCallback(mCall);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////

	public long getVideoStartTime(){
		if(mRecordManager != null){
			return mRecordManager.getVideoStartTime();
		}else{
			return 0;
		}
	}

	public void startRecording(){
		if(mRecordManager != null){mRecordManager.startRecording();}
	}

	public String getVideoFileName(){
		if(mRecordManager != null){
			return mRecordManager.getVideoFileName();
		}else{
			return "";
		}
	}

	public void stopRecording(){
		if(mRecordManager != null){
			// Any exception from stopping is discarded, so callers never learn whether the file
			// was finished.
			try{
				mRecordManager.stopRecording();
			}catch(Exception e){}
		}
	}

	public void stopAndDeleteRecording(){
		if(mRecordManager != null){
			try{
				mRecordManager.StopAndDeleteRecording();
			}catch(Exception e){}
		}
	}
}
