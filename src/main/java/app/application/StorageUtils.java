/*
 * Static helpers that pick storage locations and report free space, each reading the context from
 * BaseApplication. getStorageDir prefers a folder on a mounted second external volume and falls
 * back to the primary app-specific external directory. getSafFolder returns the user-chosen
 * document tree only while a persisted permission for its URI still exists.
 */
package app.application;

import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import app.documents.DocumentEntry;
import app.obd.StringIds;
import app.prefs.PrefRegistry;
import app.prefs.PrefValue;

import java.io.File;
import java.util.List;

public abstract class StorageUtils {

    public static File getExternalDir() {
        return BaseApplication.getAppContext().getExternalFilesDir(null);
    }

    /**
     * Returns -1 for a null dir, otherwise available bytes in whole MB, truncated: 1000 blocks of
     * 4096 bytes is 4,096,000 bytes, or 3.906 MB, returned as 3.
     */
    public static long getFreeSpaceMb(File dir) {
        if (dir == null)
            return -1L;

        StatFs statFs = new StatFs(dir.getAbsolutePath());
        long blockSize = statFs.getBlockSizeLong();

        long blocks = statFs.getAvailableBlocksLong();

        // convert to MB!
        return (long) (blocks * blockSize / 1024f / 1024f);
    }

    public static File getInternalDir() {
        return BaseApplication.getAppContext().getFilesDir();
    }

    public static DocumentEntry getSafFolder() {

        PrefValue.StringPref folderPref = PrefRegistry.GeneralPrefs.permittedFolder;

        if (folderPref.isDefault())
            return null;

        Uri uri = Uri.parse(folderPref.getValue());
        DocumentEntry protocolFolder = DocumentEntry.fromTreeUri(BaseApplication.getAppContext(), uri);

        // test if permission was revoked

        List<UriPermission> permissions = BaseApplication.getAppContext().getContentResolver().getPersistedUriPermissions();

        // Matches by Uri equality, so the stored string must parse to exactly the URI that was
        // granted.
        for (UriPermission permission : permissions) {
            if (uri.equals(permission.getUri())) {

                // permission found, we can use the saf folder
                return protocolFolder;
            }
        }

        // permission not found
        return null;
    }

    public static File getStorageDir() {
        File[] dirs = BaseApplication.getAppContext().getExternalFilesDirs(null);

        // Index 1 of getExternalFilesDirs is the first secondary volume; it is used only when it
        // is present and mounted.
        if (dirs != null && dirs.length > 1 && dirs[1] != null && Environment.getExternalStorageState(dirs[1]).equals(Environment.MEDIA_MOUNTED)) {
            // second card is available
            File secondCard = new File(dirs[1], BaseApplication.getAppContext().getString(StringIds.storage_folder));
            secondCard.mkdir();
            return secondCard;
        } else
            return getExternalDir();
    }
}
