package com.valdatia.testdrive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valdatia.testdrive.archiv.OnLoadedInterface;

public class DD_ImageLoader extends Thread {
  /**
   * Shared by all loader threads. Decoding locks on it because inTempStorage is a single reused
   * buffer.
   */
  private final static BitmapFactory.Options bfo = new BitmapFactory.Options();

  private String filename;
  private OnLoadedInterface callback;

  public DD_ImageLoader(OnLoadedInterface cb, String filename) {
    this.filename = filename;
    callback = cb;
  }

  static {
    // No color dithering
    bfo.inDither = false;
    // Allocate a temp storage to decode images
    bfo.inTempStorage = new byte[32*1000];
    // Don't decode just the bounds of the image
    bfo.inJustDecodeBounds = false;
    // Decode the image into a 16 bit/pixel buffer
    bfo.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  @Override
  public void run() {

    if (callback == null)
      return;

    Bitmap bmp = null;
    synchronized (bfo) {
      bmp = BitmapFactory.decodeFile(filename, bfo);
    }
    Bitmap scaled = null;

    if (bmp != null) {
      // Scaled to the adapter's cell size. The full-size bitmap is recycled right away to free its
      // memory.
      scaled = Bitmap.createScaledBitmap(bmp, (int)MessungenAdapter.width, (int)MessungenAdapter.height, true);
      if (scaled != bmp) {
        bmp.recycle();
      }
    }

    // The callback also receives null when decoding failed.
    if (callback != null) {
      callback.takeBMP(scaled);
    } else {
      if (scaled != null) {
        scaled.recycle();
      }
    }
  }
}
