/*
 * Lazily creates one process-wide PackageInfoReader from the first context it receives, preferring
 * that context's application context; contexts passed later are ignored.
 */
package appinfo;

import android.content.Context;

public class PackageInfoHolder
{
  private static final PackageInfoHolder instance = new PackageInfoHolder();
  private PackageInfoReader reader = null;

  public static PackageInfoReader get(Context context)
  {
    return instance.getOrCreate(context);
  }

  public final synchronized PackageInfoReader getOrCreate(Context context)
  {
    // Synchronized, so concurrent first calls still create one reader.
    if (reader == null)
    {
      Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
      reader = new PackageInfoReader(appContext);
    }
    return reader;
  }
}
