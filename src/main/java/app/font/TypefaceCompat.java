/*
 * Static entry point that creates typefaces through one PlatformTypefaceProvider and stores
 * results in a 16-entry LRU cache keyed by resource package, resource id and style.
 * Provider-backed family entries are fetched through FontProvider.requestFont. Other family
 * results are built locally and reported to the optional callback. Each non-null result from these
 * and from a single resource file is cached, so getCachedTypeface finds it later with the same
 * arguments.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import android.os.Handler;
import cache.TypefaceLruCache;
import provider.FontProvider;
import resource.FontProviderResult;
import resource.FontResources;

public abstract class TypefaceCompat {
    private static final TypefaceProvider platformProvider;
    private static final TypefaceLruCache typefaceCache;

    static {
        typefaceCache = new TypefaceLruCache(16);
        platformProvider = new PlatformTypefaceProvider();
    }

    /**
     * Rejects a null context, though only the typeface and style reach Typeface.create.
     */
    public static Typeface createWeightStyle(final Context context, final Typeface typeface, final int style) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        return Typeface.create(typeface, style);
    }

    public static Typeface createFromFontInfo(final Context context, final CancellationSignal cancellationSignal, final FontProvider.FontInfo[] fonts, final int style) {
        return platformProvider.createFromFontInfo(context, cancellationSignal, fonts, style);
    }

    public static Typeface createFromProviderResult(final Context context, final FontProviderResult.FontProviderEntry fontProviderEntry, final Resources resources, final int resourceId, final int style, final FontResources.FontCallback fontRequestCallback, final Handler handler, final boolean useEntrySettings) {
        Typeface typeface;
        if (fontProviderEntry instanceof FontProviderResult.FontFamilyEntry) {
            final FontProviderResult.FontFamilyEntry fontFamilyEntry = (FontProviderResult.FontFamilyEntry)fontProviderEntry;
            boolean isBlocking;
            // With entry settings, a fetch strategy of 0 makes the request blocking and the
            // entry's timeout is used; otherwise the call blocks only when there is no callback
            // and passes a timeout of -1.
            if (useEntrySettings) {
                isBlocking = fontFamilyEntry.getFetchStrategy() == 0;
            }
            else {
                isBlocking = fontRequestCallback == null;
            }
            int timeout;
            if (useEntrySettings) {
                timeout = fontFamilyEntry.getTimeout();
            }
            else {
                timeout = -1;
            }
            typeface = FontProvider.requestFont(context, fontFamilyEntry.getRequest(), fontRequestCallback, handler, isBlocking, timeout, style);
        }
        else {
            typeface = TypefaceCompat.platformProvider.createFromFontFamily(context, (FontProviderResult.FontFamilyResult)fontProviderEntry, resources, style);
            // The callback hears about locally built families directly through the given handler,
            // with -3 passed as the failure code when the result is null.
            if (fontRequestCallback != null) {
                if (typeface != null) {
                    fontRequestCallback.notifyRetrieved(typeface, handler);
                }
                else {
                    fontRequestCallback.notifyFailed(-3, handler);
                }
            }
        }
        // Null results are not cached, so a failed load is attempted again on the next call.
        if (typeface != null) {
            TypefaceCompat.typefaceCache.put(createResourceCacheKey(resources, resourceId, style), typeface);
        }
        return typeface;
    }

    public static Typeface createFromResourceFile(final Context context, final Resources resources, final int resourceId, final String path, final int style) {
        final Typeface typeface = TypefaceCompat.platformProvider.createFromResourcesFontFile(context, resources, resourceId, path, style);
        if (typeface != null) {
            TypefaceCompat.typefaceCache.put(createResourceCacheKey(resources, resourceId, style), typeface);
        }
        return typeface;
    }

    /**
     * Example: resource id 42 in package "pkg" with style 1 gives the key "pkg-42-1"; because
     * style is part of the key, each style of the same resource is cached separately.
     */
    private static String createResourceCacheKey(final Resources resources, final int resourceId, final int style) {
        return resources.getResourcePackageName(resourceId) + "-" + resourceId + "-" + style;
    }

    /**
     * Reads the key the create methods store under, so the same resources, id and style must be
     * passed.
     */
    public static Typeface getCachedTypeface(final Resources resources, final int resourceId, final int style) {
        return (Typeface) TypefaceCompat.typefaceCache.get(createResourceCacheKey(resources, resourceId, style));
    }
}
