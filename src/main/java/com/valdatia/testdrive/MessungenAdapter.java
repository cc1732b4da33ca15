/*
 * Gallery adapter for measurement tiles. The constructor sizes the tiles from the screen height
 * and scales one shared background. createImages renders one tile per file name, drawing the two
 * texts of the matching CoverItem onto it. getView returns the image view of a MessungObj after
 * checks has loaded the four neighbours in the scroll direction and cleared the one ten places
 * back. The context, height and width are static, so each new adapter overwrites them for all
 * instances. update posts notifyDataSetChanged to the UI thread.
 */
package com.valdatia.testdrive;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.valdatia.basic.Typo;
import com.valdatia.basic.utils.BitmapHelper;
import com.valdatia.testdrive.archiv.OnUpdateImagesInterface;

import java.util.ArrayList;

public class MessungenAdapter extends BaseAdapter implements OnUpdateImagesInterface
{

	/** Liste an MessungObjekten */
	private ArrayList<MessungObj> messungen = new ArrayList<MessungObj>();

	/**
	 * This is the reference index for checks' window; only setSelected changes it.
	 */
	private int selected = 0;
	private String[] fn;
	/** Context der Gallerie */
	protected static Context imageAdapterContext;

	private final ImageView[] mImages;
	private final Integer[] mImageIds;
	private float h;

	/** Referenz auf die Liste mit den LoadingObjekten die dem MessungObjekt zum laden der Bitmaps */
	private ArrayList<CoverItem> loadingObjectsList;
	/** Hintergrundbild der Gallerie-Bilder */
	private Bitmap backgroundBitmap;
	/**
	 * These are static and reset by every constructor call; drawBitmap and createImages read them.
	 */
	protected static float height, width;

	/**
	 * The context must be an Activity, because the cast below throws ClassCastException otherwise.
	 * fileNames must be non-null, because fn.length is read right away.
	 */
	public MessungenAdapter(Context c, String[] fileNames, ArrayList<CoverItem> loadObjLt)
	{

		imageAdapterContext = c;

		// IMAGES:::

		fn = fileNames;
		mImages = new ImageView[fn.length];
		mImageIds = new Integer[fn.length];

		for (int i = 0; i < fn.length; i++)
		{
			mImageIds[i] = i;
		}
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) imageAdapterContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		h = displaymetrics.heightPixels;
		// Tiles are 39% of screen height and 1.5 times as wide. A 1920-pixel screen gives 748.8 by
		// 1123.2, which truncates to a 1123 by 748 bitmap.
		height = displaymetrics.heightPixels * (float) 0.39;
		width = height * (float) 1.5;

		this.loadingObjectsList = loadObjLt;
		// The background is scaled once to the tile size and reused by every drawBitmap call.
		backgroundBitmap = BitmapHelper.getCachedBitmap(imageAdapterContext.getResources(), R.drawable.archivbg2_neu,
				(int) width, (int) height, true);
	}

	/** Erzeugt die Bilder fuer die Gallerie, gibt immer true zurueck */
	public boolean createImages()
	{
		// The offset is 0.1% of the tile height, truncated, so 748.8 gives 0 pixels.
		int topOffset = (int) (height * 0.001); // abstand des Bildes nach oben fuer Schatten
		if (fn != null) for (int imageId = 0; imageId < fn.length; imageId++)
		{
			// drawBitmap reads loadingObjectsList at the same index. The list therefore needs at
			// least fn.length entries, or get throws IndexOutOfBoundsException.
			Bitmap originalImage = drawBitmap(imageId);

			// The canvas is 2% wider than the tile and topOffset taller; the tile is drawn 0.6% of
			// its width in from the left.
			Bitmap bitmapWithReflection = Bitmap.createBitmap((int) (width * 1.02f), // Platz fuer Schatten
					Math.round(originalImage.getHeight() + topOffset), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmapWithReflection);
			canvas.drawBitmap(originalImage, originalImage.getWidth() * (float) 0.006, topOffset, null);
			ImageView imageView = new ImageView(imageAdapterContext);
			imageView.setImageBitmap(bitmapWithReflection);
			imageView.setLayoutParams(new Gallery.LayoutParams(bitmapWithReflection.getWidth(), bitmapWithReflection
					.getHeight()));
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			mImages[imageId] = imageView;

		}
		return true;
	}

	private Bitmap drawBitmap(int pos)
	{
		String text = loadingObjectsList.get(pos).getMessbereich();

		Paint paint = new Paint();

		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);
		paint.setTextSize(Typo.getTextSizePixel(0.0881f));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		backgroundBitmap.getHeight();
		backgroundBitmap.getWidth();

		// Offsets and text positions scale with the full screen height h, not the tile size.
		canvas.drawBitmap(backgroundBitmap, (int) (h * 0.001), (int) (h * 0.001), paint);

		paint.setColor(Color.WHITE);
		canvas.drawText(text, (int) (h * 0.3), (int) (h * 0.19), paint);

		paint.setTextSize(Typo.getTextSizePixel(0.0522f));

		canvas.drawText(loadingObjectsList.get(pos).getMessbereichText(), (int) (h * 0.295), (int) (h * 0.270), paint);

		return bitmap;
	}

	/** Raeumt alle MessungObjekte auf und leert die Liste */
	public void cleanUp()
	{
		// Each object is cleaned up before the list is emptied, and the gallery is then told it
		// has zero items.
		for (MessungObj mr : messungen)
			mr.cleanUp();
		messungen.clear();
		notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		return messungen.size();
	}

	@Override
	public Object getItem(int position)
	{
		// This returns the boxed position, not the MessungObj.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/* Hier werden die ImageViews zum anzeigen bereitgestellt bzw erzeugt. */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Neighbour loading and unloading happens as a side effect of every view request.
		checks(position);
		return messungen.get(position).getImageView();
	}

	// HELPER METHODS

	/** Legt das aktuell gewaehlte Element fest */
	protected void setSelected(int index)
	{
		selected = index;
	}

	/** Loescht das MessungsObjekt auf pos */
	protected void delete(int pos)
	{
		// The remove shifts later items left, and selected is not changed here.
		MessungObj m = messungen.remove(pos);
		m.clearImage();
		notifyDataSetChanged();
	}

	/** Beladet elemente in Sichtweite des Users, und entlaedt elemente die nicht mehr sichtbar sind */
	private void checks(int position)
	{
		// Requests more than 5 away from selected do nothing. With selected 3, position 9 is
		// skipped.
		if (Math.abs(selected - position) > 5) return; // SafetyCheck
		// position equal to selected falls to the else branch and loads leftward.
		if (position > selected)
		{ // man bewegt sich nach rechts
			// With selected 10 and position 12, items 13 to 16 are loaded and item 2 is cleared.
			loadcheck(position + 1);
			loadcheck(position + 2);
			loadcheck(position + 3);
			loadcheck(position + 4);
			deletecheck(position - 10);

		}
		else
		{
			loadcheck(position - 1);
			loadcheck(position - 2);
			loadcheck(position - 3);
			loadcheck(position - 4);
			deletecheck(position + 10);
		}
	}

	private void loadcheck(int pos)
	{
		// Indices out of range are silently ignored, so the list edges need no special case.
		if (pos < messungen.size() && pos >= 0) messungen.get(pos).loadBMP();
	}

	private void deletecheck(int pos)
	{
		if (pos < messungen.size() && pos >= 0) messungen.get(pos).clearImage();
	}

	@Override
	public void update()
	{
		// The lock only covers posting the runnable; notifyDataSetChanged runs later on the UI
		// thread. With no context, nothing happens.
		synchronized (this)
		{
			if (imageAdapterContext != null) ((Activity) imageAdapterContext).runOnUiThread(upd);
		}

	}

	/**
	 * A single Runnable is reused for every update post.
	 */
	private final Runnable upd = new Runnable()
	{
		@Override
		public void run()
		{
			notifyDataSetChanged();
		}
	};

}
