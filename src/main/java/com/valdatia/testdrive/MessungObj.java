/*
 * Holds one measurement's gallery image. The file path is built from the "filename" entry as
 * storage dir + Disk dir + name + separator + name + ".png". loadBMP starts an ImageLoader thread
 * only while the status is EMPTY. The loader returns through takeBMP, which swaps in a
 * bitmap-sized ImageView and calls updater.update(). Status moves from EMPTY to REQUESTED to
 * LOADED; clearImage returns it to EMPTY, and cleanUp sets TO_DELETE, which blocks further loads.
 * The methods that touch imageView and status lock the instance, so loading and clearing cannot
 * interleave.
 */
package com.valdatia.testdrive;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valdatia.commons.main.system.Disk;
import com.valdatia.testdrive.archiv.OnLoadedInterface;
import com.valdatia.testdrive.archiv.OnUpdateImagesInterface;
import com.valdatia.testdrive.vonTD.ImageLoader;

import java.io.File;

/**
 * MessungObj
 * 
 * Verwaltet ein Bild einer Messung
 * 
 * 
 */

public class MessungObj implements OnLoadedInterface {


	private ImageView imageView;
	
	private final String loadstring;
	
	private final ContentValues cv_data;

	private final OnUpdateImagesInterface updater;

	private int status = STATUS_EMPTY;

	public static final int STATUS_LOADED = 0;
	public static final int STATUS_REQUESTED = 1;
	public static final int STATUS_EMPTY = 2;
	public static final int STATUS_TO_DELETE = 3;

	/**
	 * 
	 * Konstruktor
	 */
	public MessungObj(ContentValues cv, OnUpdateImagesInterface updater) {
		cv_data = cv;
		imageView = getDummyView();
		this.updater = updater;
		
		loadstring = Environment.getExternalStorageDirectory() + Disk.getDir()
				+ cv_data.getAsString(FILENAME) + SEPARATOR + cv_data.getAsString(FILENAME) + endung;
	}

	protected synchronized ImageView getImageView() {
		return imageView;
	}

	/**
	 * The old bitmap is recycled before the placeholder replaces it, and EMPTY lets a later
	 * loadBMP request the image again.
	 */
	protected synchronized void clearImage() {
		recycleBMP();
		imageView = getDummyView();
		status = STATUS_EMPTY;
	}
	
	protected synchronized void cleanUp(){
		status = STATUS_TO_DELETE;
		imageView.setImageDrawable(null);
	}
	private void recycleBMP() {
		Drawable d = imageView.getDrawable();
		if (    (d instanceof BitmapDrawable)
				&& (((BitmapDrawable)d).getBitmap() != null))
			((BitmapDrawable)d).getBitmap().recycle();
	}

	private static final String FILENAME = "filename";
	private final String SEPARATOR = File.separator;
	protected static final String endung = ".png";


	/**
	 * das komplette laden wird gesperrt, um sich mit clearImage nicht zu streiten - auch andere vorgänge, die bmp
	 * manipulieren oder ändern
	 */
	protected synchronized void loadBMP() {
		// Only EMPTY starts a loader: REQUESTED prevents a second thread, LOADED keeps the image
		// and TO_DELETE blocks loading for good.
		if (status != STATUS_TO_DELETE){ 
			if (status != STATUS_REQUESTED) {
				if (status == STATUS_EMPTY) {
					status = STATUS_REQUESTED;
					ImageLoader il = new ImageLoader(this, loadstring);
					il.start();
				}
			}
		}
	}
	
	private ImageView getDummyView(){
			ImageView v = new ImageView(MessungenAdapter.imageAdapterContext);
			v.setLayoutParams(new Gallery.LayoutParams((int) MessungenAdapter.width, (int) MessungenAdapter.height));
			return v;
	}

	private ImageView getBitmapView(Bitmap bmp) {
		ImageView v = new ImageView(MessungenAdapter.imageAdapterContext);
		v.setLayoutParams(new Gallery.LayoutParams(bmp.getWidth(), bmp.getHeight()));
		v.setImageBitmap(bmp); 
		return v;
	}
	
	/**
	 * Wenn ein BMP kommen sollte, wird es auf jeden Fall geschluckt.
	 */
	@Override
	public void takeBMP(Bitmap bmp) {	
		// Holds the same lock as clearImage, so a result cannot be installed halfway through a
		// clear.
		synchronized (this) {
			setImage(bmp);
			updater.update();
		}
	}
	
	private void setImage(Bitmap bmp){
		if (bmp != null){
			// A bitmap that arrives after a clear or cleanUp is recycled, not shown. A null bitmap
			// leaves the status at REQUESTED, so loadBMP will not retry.
			if (status != STATUS_REQUESTED){
				bmp.recycle();
			} else {
				imageView = getBitmapView(bmp);
				status = STATUS_LOADED;
			}
		}
	}
}
