/*
 * Thin wrapper over the stored context's PackageManager for application info, label and package
 * info lookups. Each method throws NameNotFoundException when the named package is not installed.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageInfoReader
{
  protected final Context context;

  public PackageInfoReader(Context context)
  {
    this.context = context;
  }

  public ApplicationInfo getAppInfo(String packageName, int flags)
    throws PackageManager.NameNotFoundException
  {
    return this.context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence getAppLabel(String packageName)
    throws PackageManager.NameNotFoundException
  {
    // Fetches the ApplicationInfo with flags 0, then resolves its display label.
    return this.context.getPackageManager().getApplicationLabel(this.context.getPackageManager().getApplicationInfo(packageName, 0));
  }

  public PackageInfo getPackageInfo(String packageName, int flags)
    throws PackageManager.NameNotFoundException
  {
    return this.context.getPackageManager().getPackageInfo(packageName, flags);
  }
}
