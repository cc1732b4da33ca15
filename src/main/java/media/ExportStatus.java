package media;

import android.content.ContentValues;

/**
 * Whether a stored track offers the render choice in the archive: rendering needs the track's
 * video, so a track counts as exported once it has one.
 */
public abstract class ExportStatus
{
	public static boolean isExported(ContentValues row)
	{
		String videoName = row.getAsString("videoName");
		return videoName != null && !videoName.equals("");
	}
}
