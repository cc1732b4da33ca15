/*
 * Reports whether the app runs as an instant app and caches the answer per application context. On
 * API O and later it asks the package manager; before that it checks whether the instant-apps
 * runtime class can be loaded. The method is synchronized, so the two cache fields change
 * together.
 */
package appinfo;

import util.ApiLevel;

import android.content.Context;

public abstract class InstantAppCheck {
  private static Context cachedContext;
  private static Boolean cachedResult;

  public static synchronized boolean isInstantApp(Context context) {
    Context applicationContext = context.getApplicationContext();
    // A cached answer is reused only for the same application context object.
    if ((cachedContext != null) && (cachedResult != null) && (cachedContext == applicationContext)) {
      return cachedResult.booleanValue();
    }
    cachedResult = null;
    if (ApiLevel.isAtLeastO()) {
      cachedResult = Boolean.valueOf(applicationContext.getPackageManager().isInstantApp());
    } else {
      try
      {
        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        cachedResult = Boolean.TRUE;
      }
      catch (ClassNotFoundException e)
      {
        cachedResult = Boolean.FALSE;
      }
    }
    cachedContext = applicationContext;
    return cachedResult.booleanValue();
  }
}
