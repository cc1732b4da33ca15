package bitmaps;

import android.graphics.Bitmap;

import com.valdatia.testdrive.archiv.OnLoadedInterface;

/**
 * Receives a finished thumbnail; the archive's OnLoadedInterface under the name the new archive
 * classes use.
 */
public interface BitmapListener extends OnLoadedInterface {

    void onBitmapReady(Bitmap bitmap);

    @Override
    default void takeBMP(Bitmap bmp) {
        onBitmapReady(bmp);
    }
}
