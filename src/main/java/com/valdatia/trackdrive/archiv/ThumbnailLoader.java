package com.valdatia.trackdrive.archiv;

import app.application.BaseApplication;
import app.documents.DocumentEntry;
import media.BitmapCallback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a track preview image off the main thread.
 *
 * <p>
 * The bitmap is decoded, scaled to the coverflow's thumbnail size and
 * handed back through a {@link BitmapCallback}.
 *
 */
public final class ThumbnailLoader extends Thread {
  /**
   * Shared options: dithering off, a 32000 byte scratch buffer and
   * RGB_565 colours. {@link #run()} synchronizes its decode on this
   * instance, so only one thumbnail is decoded at a time.
   */
  private static final BitmapFactory.Options DECODE_OPTIONS = new BitmapFactory.Options();
  static {
    DECODE_OPTIONS.inDither = false;
    DECODE_OPTIONS.inTempStorage = new byte[32000];
    DECODE_OPTIONS.inJustDecodeBounds = false;
    DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
  }

  private final DocumentEntry trackFile;
  private final BitmapCallback listener;

  public ThumbnailLoader(BitmapCallback callback, DocumentEntry imageFile) {
    this.trackFile = imageFile;
    this.listener = callback;
  }

  /**
   * Always calls the listener exactly once, with null when the image is missing or cannot be
   * decoded. The callback runs on this loader thread.
   */
  @Override
  public void run() {
    InputStream imageStream;
    Bitmap decoded = null;
    Bitmap scaled = null;

    // The lock on the shared options lets only one loader thread decode at a time.
    synchronized (ThumbnailLoader.DECODE_OPTIONS) {
      try {
        imageStream = BaseApplication.getAppContext().getContentResolver()
            .openInputStream(trackFile.getUri());
        decoded = BitmapFactory.decodeStream(imageStream);
        imageStream.close();
      } catch (FileNotFoundException e) {
        // missing image: no thumbnail
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    if (decoded != null) {
      // Uses the static thumbnail size set by the CoverFlowAdapter constructor. The full-size
      // bitmap is recycled right after scaling.
      scaled = Bitmap.createScaledBitmap(decoded, CoverFlowAdapter.thumbWidth, CoverFlowAdapter.thumbHeight, true);
      if (scaled != decoded) decoded.recycle();
    }
    listener.onBitmapLoaded(scaled);
  }
}
