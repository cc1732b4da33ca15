/*
 * Reads track fields from a ContentValues row and resolves where the track's data file lives.
 * getTrackFile first tries the track folder under external storage and otherwise builds the same
 * path under the SD card path.
 */
package com.valdatia.trackdrive.archiv;

import android.content.ContentValues;
import android.os.Environment;

import com.valdatia.commons.main.system.Disk;
import com.valdatia.trackdrive.interfaces.TrackDriveDBIdentifiers;

import java.io.File;
import java.security.InvalidParameterException;

public class CVHelper implements TrackDriveDBIdentifiers{
	public static String getFileName(ContentValues cvalues) {
		return cvalues.getAsString("filename");
	}

	public static boolean hasVideo(ContentValues cvalues) {
		String tempVidName = cvalues.getAsString("videoName");
		// Null and the empty string both count as no video.
		return tempVidName != null && !tempVidName.equals("");
	}

	public static String getVideoName(ContentValues cvalues) {
		return cvalues.getAsString("videoName");
	}

	public static File getTrackFile(ContentValues cvalues) {
		String filename = CVHelper.getFileName(cvalues);

		// For filename "t1", this is <external><dir>t1/t1.dat, a folder named after the track
		// holding a file of the same base name.
		File file = new File(
				Environment.getExternalStorageDirectory() + Disk.getDir() + filename + File.separator, filename + ".dat");
		if (file.exists())
			return file;
		else {
			if (Disk.isSDCard()) {
				file = new File(Disk.getSDCardPath() + Disk.getDir()
						+ filename + File.separator, filename + ".dat");
			} else
				throw new InvalidParameterException(
						"LoadTask wurde gestartet mit File auf SD aber ohne SDmount");
			return file;
		}
	}
}
