/*
 * Holds one archive entry and the ImageView the gallery shows for it, tracking whether its
 * thumbnail is absent, being rendered, shown or released. load starts an ArchivBitmapThread only
 * from the absent state, and the finished bitmap is taken only while still loading; otherwise it
 * is recycled. reset recycles and returns to a placeholder, and markReleased stops all further
 * loads. Methods synchronize on the item because the result arrives on the render thread.
 */
package com.valdatia.testdrive.archiv;

import bitmaps.BitmapListener;
import bitmaps.BitmapRefresher;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Gallery;
import android.widget.ImageView;

public final class ArchivItem implements BitmapListener{

	private static final int STATE_IDLE = 0;
	private static final int STATE_LOADING = 1;
	private static final int STATE_NONE = 2;
	private static final int STATE_RELEASED = 3;

	private ImageView imageView;
	private final BitmapRefresher listener;
	private final ContentValues values;
	private int state = STATE_NONE;

	public ArchivItem(ContentValues values, BitmapRefresher listener){
		this.values = values;
		this.imageView = createPlaceholderView();
		this.listener = listener;
	}

	private ImageView createImageView(Bitmap bmp){
		ImageView iv = new ImageView(ArchivAdapter.context);
		iv.setLayoutParams(new Gallery.LayoutParams(bmp.getWidth(), bmp
				.getHeight()));
		iv.setImageBitmap(bmp);
		return iv;
	}

	/**
	 * Sized to the adapter's thumbnail dimensions, so the slot has a size before any bitmap
	 * exists.
	 */
	private ImageView createPlaceholderView(){
		ImageView iv = new ImageView(ArchivAdapter.context);
		iv.setLayoutParams(new Gallery.LayoutParams(ArchivAdapter.thumbWidth,
				ArchivAdapter.thumbHeight));
		return iv;
	}

	private void recycleImage(){
		final Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable){
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			if (bmpDrawable.getBitmap() != null){
				bmpDrawable.getBitmap().recycle();
			}
		}
	}

	private void setLoadedBitmap(Bitmap bitmap){
		// A null result, as from a released adapter, still triggers the refresh in onBitmapReady
		// but changes nothing.
		if (bitmap == null)
			return;
		else if (state != STATE_LOADING){
			bitmap.recycle();
		} else{
			imageView = createImageView(bitmap);
			state = STATE_IDLE;
		}
	}

	@Override
	public void onBitmapReady(Bitmap bitmap){
		synchronized (this){
			setLoadedBitmap(bitmap);
			listener.refresh();
		}
	}

	protected synchronized void markReleased(){
		state = STATE_RELEASED;
		// The drawable is cleared, but its bitmap is not recycled here.
		imageView.setImageDrawable(null);
	}

	protected synchronized void reset(){
		recycleImage();
		imageView = createPlaceholderView();
		state = STATE_NONE;
	}

	protected synchronized ImageView getImageView(){
		return imageView;
	}

	protected synchronized void load(){
		if (state == STATE_RELEASED || state == STATE_LOADING){
			return;
		} else if (state == STATE_NONE){
			state = STATE_LOADING;
			new ArchivBitmapThread(ArchivItem.this, values
					.getAsInteger("borderLeft"), values
					.getAsInteger("borderRight"), values
					.getAsInteger("modus")).start();
		}
	}
}
