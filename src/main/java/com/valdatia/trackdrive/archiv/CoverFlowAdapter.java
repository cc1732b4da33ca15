/*
 * Keeps one GalleryImageSlot per track handle, in list order, and loads or resets their thumbnails
 * around the position the coverflow is drawing. The constructor sizes thumbnails from the screen
 * and loads the initial slot and its two neighbours. getView then widens the loaded window in the
 * scroll direction. Slots report finished loads through onLoadFinished, which refreshes the list
 * on the main thread.
 */
package com.valdatia.trackdrive.archiv;

import app.documents.DocumentEntry;
import media.LoadListener;
import app.overlay.TrackFiles;
import app.ui.DisplayInfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Feeds the track archive coverflow: one {@link GalleryImageSlot}
 * per track, prefetching the slots adjacent to whichever is visible
 * as the user scrolls. Thumbnail bounds are derived once from the
 * screen size.
 */
public final class CoverFlowAdapter extends BaseAdapter implements LoadListener {

  /**
   * Static so that ThumbnailLoader can read the scale target; each new adapter overwrites them.
   * Example: a short side of 1080 gives a height of 421 and a width of 631.
   */
  static int thumbHeight, thumbWidth;

  private final ArrayList thumbs;
  private int selectedIndex = 0;

  public CoverFlowAdapter(Context context, ArrayList slots, int initialIndex) {

    thumbHeight = (int) (DisplayInfo.getShortSide() * 0.39f);
    thumbWidth = (int) (thumbHeight * 1.5f);
    // A zero short side would give empty thumbnails, so fixed bounds of 800 by 480 are used
    // instead.
    if (thumbHeight == 0) {
      thumbHeight = 480;
      thumbWidth = 800;
    }
    int count = slots.size();
    thumbs = new ArrayList(count);

    // The slot list keeps the order of the handle list, so a position in the coverflow matches a
    // position in the caller's track lists.
    for (int i = 0; i < count; i++)
      thumbs.add(new GalleryImageSlot(context, TrackFiles.pngFile((DocumentEntry) slots.get(i)), this));
    ((GalleryImageSlot) thumbs.get(initialIndex)).startLoad();
    loadThumb(initialIndex + 1);
    loadThumb(initialIndex - 1);
  }

  private void preloadAround(int index) {
    // only load if something is nearby
    int offset = Math.abs(selectedIndex - index);
    // Positions more than five away from the selection do nothing.
    if (offset > 5)
      return;
    // Example with selection 20: drawing 22 loads 23 to 26 and resets 12, while drawing 18 loads
    // 17 down to 14 and resets 28.
    if (index > selectedIndex) {
      loadThumb(index + 1);
      loadThumb(index + 2);
      loadThumb(index + 3);
      loadThumb(index + 4);
      releaseThumb(index - 10);
    } else {
      loadThumb(index - 1);
      loadThumb(index - 2);
      loadThumb(index - 3);
      loadThumb(index - 4);
      releaseThumb(index + 10);
    }
  }

  /**
   * Out-of-range indices are ignored, so callers can pass offsets that run past either end.
   */
  private void releaseThumb(int index) {
    if (index >= thumbs.size())
      return;
    if (index < 0)
      return;
    ((GalleryImageSlot) thumbs.get(index)).reset();
  }

  private void loadThumb(int index) {
    if (index >= thumbs.size())
      return;
    if (index < 0)
      return;
    ((GalleryImageSlot) thumbs.get(index)).startLoad();
  }

  @Override
  public void onLoadFinished() {
    synchronized (this) {
      // Load callbacks can come from loader threads, but the adapter refresh must run on the main
      // thread.
      Handler refresh = new Handler(Looper.getMainLooper());
      refresh.post(new Runnable() {
        @Override
        public void run() {
          notifyDataSetChanged();
        }
      });
    }
  }

  public void releaseAll() {
    for (GalleryImageSlot thumb : (ArrayList<GalleryImageSlot>) thumbs)
      thumb.release();
    thumbs.clear();
    // nach release refreshen
    notifyDataSetChanged();
  }

  /**
   * deletes track item
   *
   * @param itemIndex number of track to be deleted
   */
  void removeAt(int itemIndex) {
    ((GalleryImageSlot) thumbs.remove(itemIndex)).reset();
    // Later slots shift down by one, matching the removals the archive makes in its own lists at
    // the same position.
    notifyDataSetChanged();
  }

  /**
   * Set index of selected track
   *
   * @param index of selected track
   */
  void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  @Override
  public int getCount() {
    return thumbs.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the slot.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    preloadAround(position);
    return ((GalleryImageSlot) thumbs.get(position)).getView();
  }
}
