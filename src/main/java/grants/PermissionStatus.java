/*
 * Reports, via Context.checkSelfPermission, whether one named permission is granted.
 */
package grants;

import android.content.Context;

public final class PermissionStatus {

    public static int check(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
