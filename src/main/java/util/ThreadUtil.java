/*
 * Tells whether the calling thread is the main thread by comparing its Looper with the main
 * Looper.
 */
package util;

import android.os.Looper;

public abstract class ThreadUtil {

    public static boolean isMainThread() {
         return Looper.getMainLooper() == Looper.myLooper();
    }
}
