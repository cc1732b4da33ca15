/*
 * Holds one gallery thumbnail for a document entry and moves it through empty (2), loading (1),
 * loaded (0) and released (3). startLoad passes an empty slot to loading and starts a
 * ThumbnailLoader with this slot as its BitmapCallback. onBitmapLoaded then swaps in an ImageView
 * sized to the bitmap, or recycles the bitmap when the slot is no longer loading, and notifies the
 * LoadListener. reset recycles the shown bitmap and returns to empty so a later startLoad can load
 * again. The state-changing methods are synchronized on the instance, so the loader callback and
 * the other calls never interleave.
 */
package com.valdatia.trackdrive.archiv;

import media.BitmapCallback;
import media.LoadListener;

import app.documents.DocumentEntry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Gallery;
import android.widget.ImageView;

public final class GalleryImageSlot implements BitmapCallback {

	private ImageView view;
	private final DocumentEntry source;
	private Context context;
	// 0 = loaded, 1 = loading, 2 = empty, 3 = released
	private int state = 2;
	private final LoadListener callback;

	public GalleryImageSlot(Context context, DocumentEntry source, LoadListener callback) {
		this.context = context;
		view = createEmptyView();
		this.callback = callback;
		this.source = source;
	}

	private ImageView createImageView(Bitmap bitmap) {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
		image.setImageBitmap(bitmap);
		return image;
	}

	private ImageView createEmptyView() {
		ImageView image = new ImageView(context);
		image.setLayoutParams(new Gallery.LayoutParams(CoverFlowAdapter.thumbWidth, CoverFlowAdapter.thumbHeight));
		return image;
	}

	private void recycleDrawable() {
		Drawable drawable = view.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable)drawable;
			if (bmpDrawable.getBitmap() != null) {
				bmpDrawable.getBitmap().recycle();
			}
		}
	}

	private void applyBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}

		// A bitmap that arrives after reset or release finds a state other than 1 and is recycled
		// instead of shown, so a stale load never replaces the view.
		if (state != 1) {
			bitmap.recycle();
		} else {
			view = createImageView(bitmap);
			state = 0;
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap) {
		synchronized (this) {
			try {
				applyBitmap(bitmap);
			} catch (Exception e) {
			}
			// The listener is told even when the bitmap was null, was dropped, or applying it
			// threw.
			callback.onLoadFinished();
		}
	}

	synchronized void release() {
		state = 3;
		view.setImageDrawable(null);
		context = null;
	}

	synchronized void reset() {
		recycleDrawable();
		view = createEmptyView();
		state = 2;
	}

	/**
	 * The view object is replaced when a load finishes and on reset, so callers must fetch it
	 * again instead of keeping an old reference.
	 */
	synchronized ImageView getView() {
		return view;
	}

	synchronized void startLoad() {
		// A released slot never reloads, and a running load is not started twice; only an empty
		// slot starts a loader.
		if (state == 3) {
			return;
		}

		if (state == 1) {
			return;
		}

		if (state == 2) {
			state = 1;
			new ThumbnailLoader(this, source).start();
		}
	}
}
