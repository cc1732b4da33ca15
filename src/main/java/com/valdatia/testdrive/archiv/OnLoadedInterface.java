/*
 * Receives a bitmap from ImageLoader's thread; the bitmap may be null.
 */
package com.valdatia.testdrive.archiv;

import android.graphics.Bitmap;

public interface OnLoadedInterface {
    
    public abstract void takeBMP(Bitmap bmp);

}
