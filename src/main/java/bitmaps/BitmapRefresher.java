package bitmaps;

import com.valdatia.testdrive.archiv.OnUpdateImagesInterface;

/**
 * Told that an image changed; the archive's OnUpdateImagesInterface under the name the new
 * archive classes use.
 */
public interface BitmapRefresher extends OnUpdateImagesInterface {

    void refresh();

    @Override
    default void update() {
        refresh();
    }
}
