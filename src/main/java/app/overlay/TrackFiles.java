package app.overlay;

import app.application.StorageUtils;
import app.documents.DocumentEntry;
import app.prefs.PrefRegistry;

import java.io.File;

public abstract class TrackFiles
{
	/**
	 * Searches the external dir, then the SAF folder if one is set, then the storage dir. Returns
	 * the first match, or null when none has the name.
	 */
	public static DocumentEntry findFile (String name)
	{
		DocumentEntry f;
		// search for a file in all storage paths (first the external dir, then the SAF folder and last the storage dir)
		f = DocumentEntry.fromFile (StorageUtils.getExternalDir ()).findChild (name);
		if (f != null)
			return f;
		if (StorageUtils.getSafFolder () != null)
			f = StorageUtils.getSafFolder ().findChild (name);
		if (f != null)
			return f;
		f = DocumentEntry.fromFile (StorageUtils.getStorageDir ()).findChild (name);
		return f;
	}
	
	public static DocumentEntry datFile (DocumentEntry track)
	{
		// Looks inside the track entry for its own name plus ".dat", e.g. "run1" gives "run1.dat".
		return track.findChild (track.getName () + ".dat");
	}
	
	public static DocumentEntry pngFile (DocumentEntry track)
	{
		return track.findChild (track.getName () + ".png");
	}
	
	public static File storageDir ()
	{
		// Returns the storage dir when saving to the SD card is enabled, otherwise the external
		// dir.
		if (PrefRegistry.GeneralPrefs.driveDeckSaveSdCard.getValue ())
			return StorageUtils.getStorageDir ();
		return StorageUtils.getExternalDir ();
	}
}
