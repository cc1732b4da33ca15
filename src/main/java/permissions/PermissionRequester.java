/*
 * Starts the Activity's permission request; its result comes back tagged with requestCode.
 */
package permissions;

import android.app.Activity;

public final class PermissionRequester {

    public static void request(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
