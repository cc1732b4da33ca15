package com.valdatia.trackdrive.archiv;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valdatia.commons.main.system.Disk;
import com.valdatia.trackdrive.interfaces.TrackDriveDBIdentifiers;

import java.io.File;

/**
 * 
 * ACHTUNG: ist threadsafe (hoffentlich), aber erst thread safe, wenn loadBMP aufgerufen wurde
 * 
 */
public final class TrackObj implements OnLoadedInterface, TrackDriveDBIdentifiers{
	
	/** IS the BMP empty? */
	public static final int STATUS_EMPTY = 2;
	/** loaded? */
	public static final int STATUS_LOADED = 0;
	/** requested? */
	public static final int STATUS_REQUESTED = 1;
	/** wird gelöscht! */
	public static final int STATUS_TO_DELETE = 3;

	
	/** Ladestatus des Bildes */
	private int status = STATUS_EMPTY;
	
	/** Dateityp */
	protected static final String endung = ".png";

	
	/** ImageView */
	private ImageView imageView;
	
	/** String von External-Speicher */
	private String external;
	
	/** String für Bild */
	private final String loadstring;

	/** SDCardPath */
	protected static String sdcardPath = null;
	
	
	/** Update Objekt */
	private final OnUpdateImagesInterface updater;
	
	
	/** Konstruktor */
	public TrackObj(ContentValues cv, OnUpdateImagesInterface updater, boolean sdcard) {
		this.external = Environment.getExternalStorageDirectory() + Disk.getDir(); 
		this.imageView = getDummyView();
		this.updater = updater;
		
		// sdcardPath is static, so the first instance created with sdcard set fixes it for all
		// instances.
		if (sdcard && sdcardPath == null)
			sdcardPath = Disk.getSDCardPath() + Disk.getDir(); 
		
		// For example, filename "abc" gives "abc" + SEPARATOR + "abc.png".
		loadstring = cv.getAsString("filename") + LadeBildschirm.SEPARATOR + cv.getAsString("filename") + endung;
	}


	/** gibt imageView objekt zurück */
	protected synchronized ImageView getImageView() {
		return imageView;
	}

	
	/** löscht das Bild */
	protected synchronized void clearImage() {
		// The old bitmap is recycled, so the old view must not be shown again.
		recycleBMP();
		imageView = getDummyView();
		status = STATUS_EMPTY;
	}
	
	
	/** löscht das Bild zu dirty Ende*/
	protected synchronized void cleanUp() {
		status = STATUS_TO_DELETE;
		// cleanUp only detaches the drawable and does not recycle it.
		imageView.setImageDrawable(null);
	}
	
	
	/** recycling von bitmap */
	private void recycleBMP(){
		Drawable drawable =  imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			if (((BitmapDrawable)drawable).getBitmap() != null)
				((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}
	
	
	/** läd das Bild */
	protected synchronized void loadBMP(){
		// Only an EMPTY object starts a loader. Repeated calls while requested, loaded or deleting
		// do nothing.
		if (status != STATUS_TO_DELETE && status != STATUS_REQUESTED
			  && status == STATUS_EMPTY)
		{
			status = STATUS_REQUESTED;

			File f = new File(external + loadstring);
			
			// External storage wins. Otherwise the SD path is used without checking that it
			// exists.
			if (f.exists())
				new ImageLoader(this,external + loadstring).start();
			else
				new ImageLoader(this, sdcardPath + loadstring).start();
		}
	}
	
	
	/** gibt emptyView zurück */
	private ImageView getDummyView(){
		ImageView iv = new ImageView(TrackAdapter.context);
		iv.setLayoutParams(new Gallery.LayoutParams(TrackAdapter.width,TrackAdapter.height));
		
		return iv;
	}
	
	
	/** gibt Bildview von bmp */
	private ImageView getBitmapView(Bitmap bmp) {
		ImageView iv = new ImageView(TrackAdapter.context);
		// The view takes the bitmap's size, which ImageLoader already scaled to width x height.
		iv.setLayoutParams(new Gallery.LayoutParams(bmp.getWidth(),bmp.getHeight()));
		iv.setImageBitmap(bmp);
		
		return iv;
	}
	
	
	/** holt sich das Bitmap wenn es noch gebraucht wird */
	private void setImage(Bitmap bmp){
		if (bmp != null){
			// A bitmap arriving after clearImage or cleanUp is no longer wanted and is freed.
			if (status != STATUS_REQUESTED)
				bmp.recycle();
			else{
				imageView = getBitmapView(bmp);
				status = STATUS_LOADED;
			}
		}
	}

	
	@Override
	public void takeBMP(Bitmap bmp) {
		// Runs on the loader thread. The lock keeps status and imageView consistent with the
		// synchronized methods called on the UI thread.
		synchronized(this){
			setImage(bmp); //wenn null über _lade dummy anzeigen
			updater.update();
		}
	}
	
}
