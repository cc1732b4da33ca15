/*
 * Supplies a gallery with one ArchivItem per stored entry and keeps only the items near the
 * selection rendered. The constructor sets the static sizes, background bitmap and text paint that
 * ArchivItem and ArchivBitmapThread read, so it must run before any item loads. getView drives
 * preloading, refresh brings finished renders to the UI thread, and release drops the items and
 * shared resources so later renders yield nothing.
 */
package com.valdatia.testdrive.archiv;

import app.cache.BitmapCache;
import measure.DrawableIds;
import app.ui.DisplayInfo;
import app.ui.Typography;
import bitmaps.BitmapRefresher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public final class ArchivAdapter extends BaseAdapter implements BitmapRefresher{

	public static int thumbHeight;
	public static int thumbWidth;

	protected static int screenWidth;
	protected static int screenHeight;
	protected static float unitTextSize;
	protected static float rangeTextSize;
    protected static Paint textPaint;
    protected static Context context;
    protected static Bitmap background;
	private int selectedIndex = 0;

	private final Runnable refreshRunnable = new Runnable() {

		public void run() {
			notifyDataSetChanged();
		}
	};

	private ArrayList items;

	public ArchivAdapter(Context c,	ArrayList entries, int initialPosition) {
		context = c;
		screenWidth = DisplayInfo.getShortSide();
		screenHeight = DisplayInfo.getLongSide();

		// Height is 39% of the short side and width 1.5 times that, both truncated: a short side
		// of 1080 gives 421 by 631. A zero height falls back to 480 by 800.
		thumbHeight = (int) (DisplayInfo.getShortSide() * 0.39f);
		thumbWidth = (int)(thumbHeight * 1.5f);
		if (thumbHeight == 0) {
			thumbHeight = 480;
			thumbWidth = 800;
		}
		background = BitmapCache.getBitmap(c.getResources(),DrawableIds.ARCHIV_BACKGROUND,thumbWidth,thumbHeight,false);
		textPaint = new Paint();
		textPaint.setTypeface(Typography.getSecondaryTypeface());
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setAntiAlias(true);
		
		rangeTextSize = Typography.scale(0.0881f);
		unitTextSize = Typography.scale(0.0522f);
		// initialPosition must index an existing entry. The start item and both its neighbours
		// render first, and loadItem skips a neighbour that lies past either end.
		int size = entries.size();
		items = new ArrayList(size);
		for (int i = 0; i < size; ++i) {
			items.add(new ArchivItem((ContentValues) entries.get(i), this));
		}
		((ArchivItem) items.get(initialPosition)).load();
		loadItem(initialPosition + 1);
		loadItem(initialPosition - 1);

	}

	private void preloadAround(int pos) {
		// A position more than five away from the selection does nothing. With selection 10,
		// position 12 loads 13 to 16 and resets 2; a position at or below the selection looks
		// backward instead.
		if (Math.abs(selectedIndex - pos) > 5)
			return;

		if (pos > selectedIndex) {
			loadItem(pos + 1);
			loadItem(pos + 2);
			loadItem(pos + 3);
			loadItem(pos + 4);
			recycleItem(pos - 10);
		} else {
			loadItem(pos - 1);
			loadItem(pos - 2);
			loadItem(pos - 3);
			loadItem(pos - 4);
			recycleItem(pos + 10);
		}
	}

	private void recycleItem(int position) {
		if (position >= items.size()) {
			return;
		} else if (position < 0) {
			return;
		}
		((ArchivItem) items.get(position)).reset();
	}

	private void loadItem(int pos) {
		if (pos >= items.size()) {
			return;
		} else if (pos < 0) {
			return;
		}
		((ArchivItem) items.get(pos)).load();
	}

	@Override
	public void refresh() {
		// Called from render threads. The context must be an Activity, since the change is posted
		// to its UI thread.
		synchronized (this) {
			if (context != null) {
				((Activity) context).runOnUiThread(refreshRunnable);
			}
		}
	}

	public void release(){
		Iterator iter = items.iterator();

		while(iter.hasNext()){
			ArchivItem item = (ArchivItem)iter.next();
			// A released item recycles any render still in flight instead of showing it.
			item.markReleased();
		}
		items.clear();
        notifyDataSetChanged();
        background = null;
		textPaint = null;
	}

	protected void removeItemAt(int position){
        ArchivItem item = (ArchivItem)items.remove(position);
		item.reset();
		notifyDataSetChanged();
	}

	protected void setSelectedIndex(int index){
		selectedIndex = index;
	}

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public Object getItem(int i){
        return i;
    }
    @Override
    public long getItemId(int i){
        return i;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because each item owns its ImageView, which stays a placeholder
		// until its render arrives.
		preloadAround(position);
		return ((ArchivItem)items.get(position)).getImageView();
	}
}
