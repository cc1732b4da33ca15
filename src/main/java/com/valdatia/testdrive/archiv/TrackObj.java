/*
 * One gallery entry: it holds its data row and current ImageView and moves through the states
 * EMPTY, REQUESTED and LOADED, with TO_DELETE as a final state set by cleanUp. loadBMP starts an
 * ImageLoader only from EMPTY. The loader thread calls takeBMP, which, holding the object lock,
 * swaps in a view for the bitmap while the state is still REQUESTED and recycles it otherwise. It
 * then notifies the updater. The synchronized methods keep status and imageView consistent between
 * the UI thread and the loader threads.
 */
package com.valdatia.testdrive.archiv;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Gallery;
import android.widget.ImageView;

// Ein Element einer Liste
public final class TrackObj implements OnLoadedInterface {
    
    /**
     * Needs integer values for borderLeft, borderRight and modus; a missing key makes the unboxing
     * in loadBMP throw NullPointerException.
     */
    private final ContentValues cv_data;
    private final OnUpdateImagesInterface updater;
    
    // Bildobjekt
    private ImageView imageView;
    
    protected static final String endung = ".png";
    
    private int status = STATUS_EMPTY;
    
    public static final int STATUS_LOADED = 0;
    public static final int STATUS_REQUESTED = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_TO_DELETE = 3;
    
    public TrackObj(final ContentValues cv, final OnUpdateImagesInterface updater) {
        this.cv_data = cv;
        this.imageView = getDummyView();
        this.updater = updater;

    }
    
    /**
     * The returned view is replaced on load and on clearImage, so callers must fetch it again
     * after an update.
     */
    protected synchronized ImageView getImageView() {
        return imageView;
    }
    
    /**
     * Back to EMPTY so a later loadBMP starts a new request. A load that is still running then has
     * its bitmap recycled on arrival, unless loadBMP set REQUESTED again first.
     */
    protected synchronized void clearImage() {
        recycleBMP();
        imageView = getDummyView();
        status = STATUS_EMPTY;
    }
    
    /**
     * Only detaches the drawable without recycling it; from now on loadBMP does nothing and any
     * arriving bitmap is recycled.
     */
    protected synchronized void cleanUp() {
        status = STATUS_TO_DELETE;
        imageView.setImageDrawable(null);
        
    }
    
    /**
     * Only a BitmapDrawable is recycled; the empty placeholder has no drawable and is skipped.
     */
    private void recycleBMP() {
        final Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            
            if (((BitmapDrawable) drawable).getBitmap() != null)
                ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
    
    protected synchronized void loadBMP() {
        // nur ausführen wenn nicht schon am laden oder schon geladen
        if (status == STATUS_TO_DELETE) return;
        // Together this reduces to status == EMPTY, so REQUESTED and LOADED items start no second
        // loader.
        if (status != STATUS_REQUESTED && status == STATUS_EMPTY) {
            status = STATUS_REQUESTED;
            final int links = cv_data.getAsInteger("borderLeft");
            final int rechts = cv_data.getAsInteger("borderRight");
            final int modus = cv_data.getAsInteger("modus");

            // Each request starts a new thread.
            new ImageLoader(this, links, rechts, modus).start();
        }
    }
    
    /**
     * The placeholder uses the same size as loaded images so the gallery layout does not jump.
     */
    private ImageView getDummyView() {
        final ImageView imageView = new ImageView(TrackAdapter.context);
        // Raumaufteilung
        imageView.setLayoutParams(new Gallery.LayoutParams(TrackAdapter.width, TrackAdapter.height));
        return imageView;
    }
    
    /**
     * Sized to the bitmap, which ImageLoader scales to TrackAdapter.width by TrackAdapter.height.
     */
    private ImageView getBitmapView(final Bitmap bmp) {
        final ImageView imageView = new ImageView(TrackAdapter.context);
        // Raumaufteilung
        imageView.setLayoutParams(new Gallery.LayoutParams(bmp.getWidth(), bmp.getHeight()));
        imageView.setImageBitmap(bmp);
        return imageView;
    }
    
    /**
     * A null bitmap changes nothing here.
     */
    private void setImage(final Bitmap bmp) {
        if (bmp != null) {
            if (status != STATUS_REQUESTED) {
                bmp.recycle();
            } else {
                imageView = getBitmapView(bmp);
                status = STATUS_LOADED;
            }
        }
    }
    
    /**
     * Runs on the loader thread; update is called even when the bitmap was recycled.
     */
    public void takeBMP(final Bitmap bmp) {
        synchronized (this) {
            setImage(bmp);
            updater.update();
        }
    }
    
}
