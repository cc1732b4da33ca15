package app.files;

import android.content.ContentValues;

/**
 * Names of a stored track, read from its TD_Tracks row. The folder and its "name.dat" and
 * "name.png" take the row's "filename"; the video in it is "videoName.mp4" (null without video).
 */
public abstract class TrackNames
{
	/** Name of the track's folder. */
	public static String fileKey(ContentValues values)
	{
		return values.getAsString("filename");
	}

	/** Base name of the track's video inside the folder, without extension. */
	public static String fileBase(ContentValues values)
	{
		return values.getAsString("videoName");
	}
}
