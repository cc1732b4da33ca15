package com.valdatia.basic.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.TypedValue;

import com.valdatia.basic.debug.Logs;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * cache für Bitmaps<br>
 */

public class BitmapHelper {

	/**
	 * Soft references let the GC clear bitmaps under memory pressure; a cleared entry counts as a
	 * miss and is loaded again. Callers with equal parameters share the same Bitmap instance.
	 */
	static HashMap<BitmapID, SoftReference<Bitmap>> cache = new HashMap<>();
	static Matrix matrix = new Matrix();

	/**
	 * Cache für Bitmaps.<br>
	 * Wenn diese Bitmap zu diesen Parametern schon geladen ist wird sie aus dem Cache genommen, ansonsten geladen
	 * und cached
	 *
	 * @param res Ressourcen für Laden des Bitmap
	 * @param resId des Bitmap
	 * @param reqHeight neue Höhe
	 * @param reqWidth neue Breite
	 * @param stretch wenn false: verhältnistreu skaliert, Überstehendes wird abgeschnitten
	 * @return die Bitmap
	 */
	public static Bitmap getCachedBitmap (Resources res, int resId, int reqWidth, int reqHeight, boolean stretch) {
		// BitmapID takes height before width, the reverse of this method's parameters.
		BitmapID id = new BitmapID(res, resId, reqHeight, reqWidth, stretch);
		Logs.v("BMP getCached '"+id.filename+"'");
		Bitmap cached = getFromCache(id);
		if (cached == null) {
			Bitmap origBMP = getBitmapFromResource(res, resId);
			Bitmap target;
			if (stretch)
				target = Bitmap.createScaledBitmap(origBMP, reqWidth, reqHeight, true);
			else {
					int width = origBMP.getWidth();
					int height = origBMP.getHeight();
					float sx = (float) reqWidth / (float) width;
					float sy = (float) reqHeight / (float) height;
					matrix.reset();
					// Uses the larger factor so the image covers the whole target. There is no
					// translation, so the overflow is cut off at the right or bottom. Example:
					// 100x50 into 200x200 gives sx 2, sy 4, scale 4, drawn 400x200, right half
					// cut.
					if (sx >= sy)
						matrix.setScale(sx, sx);
					else
						matrix.setScale(sy, sy);
				// Some decoded formats report a null config, so ARGB_8888 is used then.
				target = Bitmap.createBitmap(reqWidth, reqHeight, origBMP.getConfig() != null ? origBMP.getConfig() : Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(target);
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				paint.setAntiAlias(true);
				c.drawBitmap(origBMP, matrix, paint);
			}
			Logs.i("BMP new image "+id+" put into cache (cache size: "+cache.size()+")");
			cache.put(id, new SoftReference<>(target));
			cached = target;
		}
        return cached;
	}

	private static Bitmap getFromCache (BitmapID id) {
		if (cache.containsKey(id)) {
			SoftReference<Bitmap> softbmp = cache.get(id);
			Bitmap bitmap = softbmp.get();
			// A recycled bitmap cannot be drawn, so it is treated like a cleared reference.
			if (bitmap == null || bitmap.isRecycled()) {
				Logs.w("BMP image no longer in cache");
				cache.remove(id);
			} else {
				Logs.d("BMP cached image still alive, returning");
				return bitmap;
			}
		}
		return null;
	}

	private static Bitmap getBitmapFromResource (Resources res, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// No density scaling on decode and DENSITY_NONE afterwards, so pixel sizes match the file
		// and drawing does not rescale by screen density.
		options.inScaled = false;
		options.inJustDecodeBounds = false;
		options.inMutable = true;
		Bitmap rawBMP = BitmapFactory.decodeResource(res, resId, options);
		rawBMP.setDensity(Bitmap.DENSITY_NONE);
		return rawBMP;
	}

	/**
	 * ID für die Bitmap-Parameter.<br>
	 * Wird als HashMap-Key für Bitmaps benutzt
	 */
	static final class BitmapID {

		final int resID;
		final int height;
		final int width;
		final boolean stretch;
		/**
		 * Used only for logging and toString; it is not part of equals.
		 */
		final String filename;

		public BitmapID(Resources res, int resID, int height, int width, boolean stretch) {
			this.resID = resID;
			this.height = height;
			this.width = width;
			this.stretch = stretch;
			filename = readFilename(res);
		}

		/* Für die HashMap wichtig - nur gleich wenn resID UND die Bitmap-Größe stimmt */
		@Override
		public boolean equals(Object o) {
			if (o instanceof BitmapID) {
				BitmapID comp = (BitmapID) o;
				if (comp.resID == this.resID && comp.height == this.height && comp.width == this.width && comp.stretch == this.stretch)
					return true;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return resID;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("'");
			sb.append(filename);
			sb.append("' (");
			sb.append(resID);
			sb.append(") h ");
			sb.append(height);
			sb.append(" w ");
			sb.append(width);
			sb.append(" ");
			sb.append(stretch ? "stretch" : "crop");
			return sb.toString();
		}

		/**
		 * Reads the real filename from the resources
		 *
		 * @param res
		 * @return Filename
		 */
		private String readFilename(Resources res) {
			TypedValue value = new TypedValue();
			res.getValue(resID, value, true);
			if (value.string != null)
				try {
					// Keeps the last path segment. Example: "res/drawable/icon.png" gives
					// "icon.png". The result is an empty string if the resource has no string
					// value.
					String[] ss = value.string.toString().split("/");
					return ss[ss.length - 1];
				} catch (Exception e) {
				}
			return "";
		}

	}
}
