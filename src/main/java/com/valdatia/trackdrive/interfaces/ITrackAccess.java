package com.valdatia.trackdrive.interfaces;

import com.valdatia.trackdrive.track.Track;

/**
 * Interface um den {@link Track} Objekten zu holen.
 * 
 */
public interface ITrackAccess
{
	/**
	 * Damit kann man an den Track kommen.
	 * 
	 * @return Das Track Objekt
	 */
	Track getTrack();
}
