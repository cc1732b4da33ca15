/*
 * Declares one callback, newTrack, that hands a Track to its implementer.
 */
package com.valdatia.trackdrive.interfaces;

import com.valdatia.trackdrive.track.Track;

public interface ITrackReadyCallback
{
	void newTrack(final Track track);
	
}
