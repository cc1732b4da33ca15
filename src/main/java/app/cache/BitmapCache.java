package app.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

import app.log.Logger;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 
 * Cache for scaled bitmaps. Delivers either a bitmap stretched to a certain height and width or
 * a scaled bitmap that fills one dimension and crops the other dimension.
 */
public abstract class BitmapCache {

    /**
     * Entries are keyed by resource id, size and mode. Values are soft references, so the
     * collector may reclaim a bitmap under memory pressure; getCached drops such stale entries
     * when it looks them up.
     */
    static HashMap<CacheKey, SoftReference<Bitmap>> cache = new HashMap<CacheKey, SoftReference<Bitmap>>();
    /**
     * One matrix is shared by all calls, so getBitmap resets it before each use.
     */
    static Matrix m = new Matrix();

    /**
     * Decodes a resource unscaled into a new mutable bitmap.
     */
    private static Bitmap decodeBitmap(Resources resources, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the resource at its own pixel size instead of scaling it to the screen density.
        options.inScaled = false;
        options.inJustDecodeBounds = false;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        // Density 0 is Bitmap.DENSITY_NONE, so later drawing does not rescale the bitmap by
        // density.
        bitmap.setDensity(0);
        return bitmap;
    }

    /**
     * Returns the scaled bitmap for a resource, taken from the cache while it is still alive there.
     * 
     * @param resources
     * @param resId
     * @param w width in px
     * @param h height in px
     * @param inscribed true: fully contain the image, false: fill the space and crop the image
     * @return the scaled bitmap
     */
    public static Bitmap getBitmap(Resources resources, int resId, int w, int h, boolean inscribed) {
        // The key constructor takes height before width. It also looks up the resource name, which
        // is used only for logging.
        CacheKey key = new CacheKey(resources, resId, h, w, inscribed);
        Logger.verbose("BMP getCached '" + key.name + "'");
        Bitmap bmp = BitmapCache.getCached(key);
        if (bmp != null)
            return bmp;
        /* image not cached, generate from resource id */
        Bitmap source = decodeBitmap(resources, resId);
        /* generate new image */
        int imageWidth = 0;
        int imageHeight = 0;
        if (inscribed) {
            /* stretch to fixed width and height */
            bmp = Bitmap.createScaledBitmap(source, w, h, true /* nice interpolation */);
        } else {
            /* fill one dimension and crop the other */
            imageWidth = source.getWidth();
            imageHeight = source.getHeight();
            // The larger of the two scales is used, so one side fits exactly and the other
            // overflows. For example, a 200x100 source into w=100, h=100 gives scaleX 0.5 and
            // scaleY 1.0, so it is drawn at 200x100.
            float scaleX = (float) w / imageWidth;
            float scaleY = (float) h / imageHeight;
            m.reset();
            if (scaleX >= scaleY) {
                /* fill in x dimension, crop y */
                m.setScale(scaleX, scaleX);
            } else {
                /* fill in y dimension, crop x */
                m.setScale(scaleY, scaleY);
            }
            Bitmap original = source;
            // getConfig() can return null for some bitmap formats, so ARGB_8888 is used in that
            // case.
            Bitmap.Config config = original.getConfig() != null ? original.getConfig() : Bitmap.Config.ARGB_8888;
            bmp = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bmp);
            Paint paint = new Paint();
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);
            // The matrix has no translation, so the overflow is cut off at the right or bottom
            // edge and the top-left part of the image is kept.
            canvas.drawBitmap(original, m, paint);
        }
        /* cache image so we do not need to create a new scaled bitmap next time */
        Logger.info("BMP new image " + key + " put into cache (cache size: " + cache.size() + ")");
        // A later put with an equal key replaces the earlier entry.
        cache.put(key, new SoftReference<Bitmap>(bmp));
        return bmp;
    }

    /**
     * Return a cached image if there is one
     * 
     * @param key
     * @return bitmap or null
     */
    private static Bitmap getCached(BitmapCache.CacheKey key) {
        Bitmap bmp = null;
        if (cache.containsKey(key)) {
            SoftReference<Bitmap> ref = cache.get(key);
            bmp = ref.get();
            /* check that image has not been garbage-collected */
            if (bmp == null || bmp.isRecycled()) {
                bmp = null;
                Logger.warn("BMP image no longer in cache");
                cache.remove(key);
            } else {
                Logger.debug("BMP cached image still alive, returning");
            }
        }
        return bmp;
    }

    /**
     * Key to cache an image, consisting of resource id, scaled width/height and the scaling mode
     */
    static final class CacheKey {

        final int resId;

        final int height;
        final int width;
        final boolean stretch;

        final String name;

        public CacheKey(Resources resources, int resId, int height, int width, boolean inscribed) {
            this.resId = resId;
            this.height = height;
            this.width = width;
            this.stretch = inscribed;
            name = resolveName(resources);
        }

        private String resolveName(Resources resources) {
            TypedValue value = new TypedValue();
            // The value string is the resource file path. Only its last segment is kept, so
            // "res/drawable/gauge.png" becomes "gauge.png".
            resources.getValue(resId, value, true);
            CharSequence charSequence = value.string;
            if (charSequence != null) {
                try {
                    String[] parts = charSequence.toString().split("/");
                    return parts[parts.length - 1];
                } catch (Exception e) {
                    return "";
                }
            } else
                return "";
        }

        @Override
        public boolean equals(Object o) {
            boolean equal = false;
            if (o instanceof CacheKey) {
                CacheKey that = (CacheKey) o;
                // The name is not compared, so keys differing only in name are equal.
                equal = that.resId == this.resId && that.height == this.height && that.width == this.width && that.stretch == this.stretch;
            }
            return equal;
        }

        @Override
        public int hashCode() {
            // Hashes by resource id only. Sizes and modes of the same resource share a bucket, and
            // equals tells them apart.
            return resId;
        }

        @Override
        public String toString() {
            return "'" + name + "' (" + resId + ")" + " h " + height + " w " + width + " " + (stretch ? "stretch" : "crop");
        }

    }
}
