/*
 * Decodes an image file on its own thread, scales it to the shared TrackAdapter width and height,
 * and hands the result to a callback. One static set of decode options is shared by every loader.
 */
package com.valdatia.testdrive.vonTD;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdatia.testdrive.archiv.OnLoadedInterface;
import com.valdatia.testdrive.archiv.TrackAdapter;

/**
 * Helper Thread to load Bitmaps while scrolling
 */
public final class ImageLoader extends Thread
{

	private OnLoadedInterface callback;
	private String filename;

	private static final BitmapFactory.Options options;
	static
	{
		options = new BitmapFactory.Options();
		options.inDither = false;
		// RGB_565 stores two bytes per pixel instead of four, which halves the memory of each
		// decoded image.
		options.inTempStorage = new byte[32 * 1000];
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
	}
	
	
	public ImageLoader(OnLoadedInterface callback, String filename)
	{
		this.filename = filename;
		this.callback = callback;
	}

	@Override
	public void run()
	{

		if (callback != null)
		{
			Bitmap b =null;
			
			// shared decode options are not thread-safe
			synchronized(options)
			{
				b = BitmapFactory.decodeFile(filename, options);
			}

			Bitmap b2= null;
			if(b!=null)
			{
				b2 = Bitmap.createScaledBitmap(b, TrackAdapter.width, TrackAdapter.height, true);
				// createScaledBitmap can return the source object itself when the size already
				// matches, so the source is recycled only when a new bitmap was made.
				if (b2 != b) b.recycle();
			}
			if (callback == null)
			{
				if (b2!=null)
				{
					b2.recycle();
				}
			} else
			{
				// b2 is still null when decoding failed, so in that case the callback receives
				// null.
				callback.takeBMP(b2);
			}
		}
	}
}
