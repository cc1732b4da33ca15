/*
 * Base for the typeface factories used by TypefaceCompat, with one method per font source: a
 * family of resource fonts, font files from a font provider, and a single resource font. The shown
 * implementation returns null when no font can be built.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;
import provider.FontProvider;
import resource.FontProviderResult;

import java.util.concurrent.ConcurrentHashMap;

abstract class TypefaceProvider
{
    private ConcurrentHashMap cache;
    
    TypefaceProvider() {
        this.cache = new ConcurrentHashMap();
    }
    
    public abstract Typeface createFromFontFamily(final Context context, final FontProviderResult.FontFamilyResult fontFamilyResult, final Resources resources, final int style);
    
    /**
     * In the shown implementation, style bit 0x1 selects bold weight and bit 0x2 selects italic.
     */
    public abstract Typeface createFromFontInfo(final Context context, final CancellationSignal cancellationSignal, final FontProvider.FontInfo[] fonts, final int style);
    
    public abstract Typeface createFromResourcesFontFile(final Context context, final Resources resources, final int resourceId, final String path, final int style);
}
