/*
 * Finds the app's storage locations, creates its working folder on them, and reports free space in
 * megabytes. The constructor fills two static fields: a card manager and a folder suffix that is
 * appended to a root path. init then scans the storage, subscribes to the SD-card preference,
 * creates the folder on internal storage and, if the preference asks for it, on the card. Whenever
 * the card is missing or cannot be written, the preference is switched back to false. The static
 * helpers read the same static state, so the constructor must run before any of them.
 */
package com.valdatia.commons.main.system;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import com.valdatia.basic.DDToast;
import com.valdatia.basic.disk.SDCardManager;
import com.valdatia.commons.R;
import com.valdatia.commons.prefs.PrefKey;
import com.valdatia.commons.prefs.Prefs;

import java.io.File;

public class Disk implements PrefKey.PrefChangedListener {

    /**
     * Shared by every static method; any of them called before the constructor runs dereferences
     * null.
     */
    private static SDCardManager mSDCardManager;

    private static String sd_dir;

    public Disk(Context context) {
        mSDCardManager = new SDCardManager();
        // With app_directory set to "name" and a "/" separator this gives "/name/", ready to
        // append to a storage root.
        sd_dir = File.separator + context.getString(R.string.app_directory) + File.separator;
    }

    boolean init(Context context) {
        mSDCardManager.scan(context);

        // From now on, OnPrefChanged runs for later writes to the SD-card preference.
        Prefs.Globals.SDCard.reg(this);

        File internalDir = new File(mSDCardManager.getInternalMemoryDirectory() + sd_dir);
        if (!internalDir.exists()) {
            try {
                // This is the only path on which init returns false: the internal folder is
                // missing and mkdirs reports failure or throws.
                if (!internalDir.mkdirs()) {
                    DDToast.smallT(context, R.string.error_no_disk_access);
                    return false;
                }
            } catch (SecurityException s) {
                DDToast.smallT(context, R.string.error_no_disk_access);
                return false;
            }
        }
        // Problems with the card do not fail init; the preference is reset to false so that
        // internal storage is used instead.
        boolean saveonsd = Prefs.Globals.SDCard.get();
        if (saveonsd) {
            if (!isSDCard()) {
                DDToast.smallT(context, R.string.toast_no_sdcard_found);
                Prefs.Globals.SDCard.set(false);
            } else {
                File file = new File(mSDCardManager.getSDCardDirectory() + sd_dir);
                if (!file.exists()) {
                    try {
                        if (!file.mkdirs()) {
                            DDToast.smallT(context, R.string.error_no_sd_access);
                            Prefs.Globals.SDCard.set(false);
                        }
                    } catch (SecurityException s) {
                        DDToast.smallT(context, R.string.error_no_sd_access);
                        Prefs.Globals.SDCard.set(false);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void OnPrefChanged(PrefKey pref) {
        if (pref.equals(Prefs.Globals.SDCard)) {
            if (Prefs.Globals.SDCard.get()) {
                if (!isSDCard()) {
                    // set(false) fires this callback once more, but get() then returns false, so
                    // the check stops there.
                    DDToast.smallT(DDApp.getContext(), R.string.toast_no_sdcard_found);
                    Prefs.Globals.SDCard.set(false);
                }
            }
        }
    }

    public static boolean isSDCard() {
        return mSDCardManager.isSDCardAvailable();
    }

    public static String getSDCardPath() {
        return mSDCardManager.getSDCardDirectory();
    }

    public static String getDir() {
        return sd_dir;
    }

    /**
     * Die SD-Card Einstellungen neu einlesen
     * 
     * @param context app
     */
    public static void refreshSD(Context context) {
        // Scanning again first lets a card that was inserted or removed since init be detected.
        mSDCardManager.scan(context);
        if (Prefs.Globals.SDCard.get()) {
            if (!isSDCard()) {
                DDToast.smallT(DDApp.getContext(), R.string.toast_no_sdcard_found);
                Prefs.Globals.SDCard.set(false);
            }
        }
    }

    public static long getFreeMegaBytesIntern() {
        // Stays -1 unless the storage state is MEDIA_MOUNTED.
        long space_on_disk_intern = -1;
        String sdState = android.os.Environment.getExternalStorageState();
        if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
            // Internal memory
            File path = android.os.Environment.getExternalStorageDirectory();
            space_on_disk_intern = getMBfromDir(path); // in MB
        }
        return space_on_disk_intern;
    }

    public static long getFreeMegaBytesSDCard() {
        // -1 when writing to the card is switched off or the card path does not exist.
        long space_on_disk_sdcard = -1;
        boolean schreiben_auf_sdcard = Prefs.Globals.SDCard.get();
        if (schreiben_auf_sdcard) {
            File path = new File(getSDCardPath());
            if (path.exists()) {
                // SD-Card
                space_on_disk_sdcard = getMBfromDir(path); // in MB
            }
        }
        return space_on_disk_sdcard;
    }

    public static long getMBfromDir(File dir) {
        long result;
        StatFs statf = new StatFs(dir.getAbsolutePath());
        // Older releases only offer the int getters. For example, 1000 available blocks of 4096
        // bytes give 4,096,000 / 1024 / 1024 = 3.9, which the cast truncates to 3.
        if (Build.VERSION.SDK_INT < 18) {
            long blockSize = statf.getBlockSize();
            long avaliable_blocks = statf.getAvailableBlocks();
            result = (long) ((avaliable_blocks * blockSize) / 1024f / 1024f);
        } else {
            long blockSize = statf.getBlockSizeLong();
            long avaliable_blocks = statf.getAvailableBlocksLong();
            result = (long) ((avaliable_blocks * blockSize) / 1024f / 1024f);
        }
        return result;
    }
}
