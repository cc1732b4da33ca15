/*
 * Called by a list item after its image changed, so the owner can refresh.
 */
package com.valdatia.testdrive.archiv;

public interface OnUpdateImagesInterface {
    
    public abstract void update();

}
