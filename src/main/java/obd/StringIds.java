/*
 * Exposes the R.string documentFolderName resource id under the same name.
 */
package obd;

import com.valdatia.bmw.R;

public abstract class StringIds {
    public static final int documentFolderName = R.string.documentFolderName;
}
