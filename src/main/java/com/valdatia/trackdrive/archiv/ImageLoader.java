/*
 * Worker thread that decodes one image file, scales it to the shared TrackAdapter size and passes
 * the result to the callback. If decoding fails, the callback receives null.
 */
package com.valdatia.trackdrive.archiv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class ImageLoader extends Thread {

	/** decodeOptions zum dekodieren von Bitmaps */
	private static final BitmapFactory.Options decodeOptions;
	static{
		// All loader threads share these options and their temp buffer, so the decode call locks
		// on them.
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inDither = false;
		decodeOptions.inTempStorage = new byte[32 * 1000];
		decodeOptions.inJustDecodeBounds = false;
		// RGB_565 stores 2 bytes per pixel, half the size of ARGB_8888, with no alpha channel.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	
	/** callback */
	private OnLoadedInterface callback;
	
	/** String für Bild */
	private String filename;
	
	
	/** Konstruktor */
	public ImageLoader(OnLoadedInterface cb, String filename) {
		this.filename = filename;
		this.callback = cb;
	}

	
	@Override
	public void run() {
		if (callback != null) {
			Bitmap loadedBMP;
			synchronized (decodeOptions) {
				loadedBMP = BitmapFactory.decodeFile(filename, decodeOptions);
			}

			Bitmap scaledBMP = null;
			
			if (loadedBMP != null) {
				scaledBMP = Bitmap.createScaledBitmap(loadedBMP,
						TrackAdapter.width, TrackAdapter.height, true);
				
				// createScaledBitmap can return the source itself when the size already matches,
				// so the source is only recycled when a new bitmap was made.
				if (scaledBMP != loadedBMP)
					loadedBMP.recycle();
			}

			if (callback == null){
				if (scaledBMP != null)
					scaledBMP.recycle();
			}
			else
				callback.takeBMP(scaledBMP);
		}
	}

}
