/*
 * Constant names for string ids: the version, dongle and firmware labels, the titles and messages
 * of the info, disclaimer, permission and storage dialogs, the ok and start texts, a timeout text,
 * and the main activity class name held as a string.
 */
package base;

import com.valdatia.bmw.R;

public abstract class StringIds {
    public static final int androidVersionLabel = R.string.androidVersionLabel;
    public static final int appVersionLabel = R.string.appVersionLabel;
    public static final int bmwInfo = R.string.bmwInfo;
    public static final int disclaimerTitle = R.string.disclaimerTitle;
    public static final int dongleLabel = R.string.dongleLabel;
    public static final int firmwareLabel = R.string.firmwareLabel;
    public static final int infoTitle = R.string.infoTitle;
    public static final int mainActivityClass = R.string.mainActivityClass;
    public static final int ok = R.string.ok;
    public static final int permissionDialogMessage = R.string.permissionDialogMessage;
    public static final int permissionDialogTitle = R.string.permissionDialogTitle;
    public static final int serviceTimeout = R.string.serviceTimeout;
    public static final int standardInfo = R.string.standardInfo;
    public static final int start = R.string.start;
    public static final int storageDialogMessage = R.string.storageDialogMessage;
    public static final int storageDialogTitle = R.string.storageDialogTitle;
}
