/*
 * Builds Typeface objects with the platform Font, FontFamily and Typeface.CustomFallbackBuilder
 * APIs from three sources: resource font entries of a family, font files opened through a content
 * resolver, and a single resource font. The two family methods add each font that loads to one
 * FontFamily, skip any that throw IOException, and return null if none loaded. The requested style
 * bits then pick the family's style.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import provider.FontProvider;
import resource.FontProviderResult;

import java.io.IOException;

public class PlatformTypefaceProvider extends TypefaceProvider {
    public PlatformTypefaceProvider() {
        super();
    }

    @Override
    public Typeface createFromFontFamily(final Context context, final FontProviderResult.FontFamilyResult fontFamilyResult, final Resources resources, final int style) {
        final FontProviderResult.FontFileEntry[] entries = fontFamilyResult.getEntries();
        FontFamily.Builder builder = null;
        for (final FontProviderResult.FontFileEntry fontFileEntry : entries) {
            try {
                // Each entry keeps its own weight, italic flag, collection index and variation
                // settings.
                final Font build = new Font.Builder(resources, fontFileEntry.getResourceId()).setWeight(fontFileEntry.getWeight()).setSlant(fontFileEntry.isItalic() ? 1 : 0).setTtcIndex(fontFileEntry.getTtcIndex()).setFontVariationSettings(fontFileEntry.getVariationSettings()).build();
                // The first loaded font starts the family builder, which needs a font to be
                // constructed; later fonts are added to it.
                if (builder == null) {
                    builder = new FontFamily.Builder(build);
                }
                else {
                    builder.addFont(build);
                }
            }
            catch (IOException ex) {}
        }
        if (builder == null) {
            return null;
        }
        // Bit 0x1 selects weight 700, else 400, and bit 0x2 selects slant 1. Example: style 3
        // gives FontStyle(700, 1) and style 2 gives FontStyle(400, 1).
        int weight;
        if ((style & 0x1) != 0) {
            weight = 700;
        }
        else {
            weight = 400;
        }
        int slant = 0;
        if ((style & 0x2) != 0x0) {
            slant = 1;
        }
        return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(new FontStyle(weight, slant)).build();
    }

    @Override
    public Typeface createFromFontInfo(final Context context, final CancellationSignal cancellationSignal, final FontProvider.FontInfo[] fonts, final int style) {
        final ContentResolver contentResolver = context.getContentResolver();
        FontFamily.Builder builder = null;
        for (final FontProvider.FontInfo fontInfo : fonts) {
            // Each URI is opened read-only with the cancellation signal, and try-with-resources
            // closes the descriptor after the font is built.
            try (final ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(fontInfo.getUri(), "r", cancellationSignal)) {
                // A null descriptor skips that font.
                if (openFileDescriptor == null) {
                    continue;
                }
                // No variation settings are set on fonts from this source, unlike the resource
                // entries.
                final Font build = new Font.Builder(openFileDescriptor).setWeight(fontInfo.getWeight()).setSlant(fontInfo.isItalic() ? 1 : 0).setTtcIndex(fontInfo.getTtcIndex()).build();
                if (builder == null) {
                    builder = new FontFamily.Builder(build);
                }
                else {
                    builder.addFont(build);
                }
            }
            catch (IOException ex) {}
        }
        if (builder == null) {
            return null;
        }
        int weight;
        if ((style & 0x1) != 0) {
            weight = 700;
        }
        else {
            weight = 400;
        }
        int slant = 0;
        if ((style & 0x2) != 0x0) {
            slant = 1;
        }
        return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(new FontStyle(weight, slant)).build();
    }

    @Override
    public Typeface createFromResourcesFontFile(final Context context, final Resources resources, final int resourceId, final String path, final int style) {
        try {
            // Ignores path and style: the typeface takes the style read from the font itself, and
            // a load failure returns null.
            final Font build = new Font.Builder(resources, resourceId).build();
            return new Typeface.CustomFallbackBuilder(new FontFamily.Builder(build).build()).setStyle(build.getStyle()).build();
        }
        catch (IOException ex) {
            return null;
        }
    }
}
