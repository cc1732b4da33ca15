/*
 * Gallery adapter that keeps one TrackObj per ContentValues row and loads item images lazily
 * around the current scroll position. The constructor stores the context, item size, decoded
 * background, paint and text sizes in static fields before it creates any TrackObj, because
 * TrackObj and ImageLoader read them. getView loads up to four items ahead in the scroll direction
 * and frees the item ten behind. Loader threads report back through update, which posts
 * notifyDataSetChanged to the UI thread. cleanUp recycles the shared background and clears the
 * list.
 */
package com.valdatia.testdrive.archiv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valdatia.basic.Typo;
import com.valdatia.testdrive.R;

import java.util.ArrayList;

public final class TrackAdapter extends BaseAdapter implements OnUpdateImagesInterface {
    
    /**
     * Cast to Activity in the constructor and in update, so it must be an Activity.
     */
    protected static Context context;	// wird auch von TrackObj benötigt
    
    public static int height;
    public static int width;
    
    private ArrayList<TrackObj> tracks;
    
    protected static Bitmap bgPic;
    protected static float textsize_big;
    protected static float textsize_small;
    
    protected static Paint writePaint;
    
    private int selected = 0;
    protected static int height_display;
    protected static int width_display;
    
    /**
     * Shared decode options: RGB_565 uses 2 bytes per pixel, with a 32000-byte temporary buffer.
     */
    private static final BitmapFactory.Options bfo = new BitmapFactory.Options();
    
    static {
        bfo.inDither = false;
        bfo.inTempStorage = new byte[32000];
        bfo.inJustDecodeBounds = false;
        bfo.inPreferredConfig = Bitmap.Config.RGB_565;
    }
    
    public TrackAdapter(final Context context, final ArrayList<ContentValues> cvs, final int startingPos) {
        
        TrackAdapter.context = context;
        
        final DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        TrackAdapter.height_display = displaymetrics.heightPixels;
        TrackAdapter.width_display = displaymetrics.widthPixels;
        
        // The item is 39 % of the display height with a 3:2 width, e.g. 1280 px gives height 499
        // and width 748.
        TrackAdapter.height = (int) (displaymetrics.heightPixels * 0.39f);
        TrackAdapter.width = (int) (TrackAdapter.height * 1.5f);
        // Falls back to 800x480 when the computed height is 0.
        if (TrackAdapter.height == 0) {
            TrackAdapter.height = 480;
            TrackAdapter.width = 800;
        }
        
        TrackAdapter.bgPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.archivbg2_neu, bfo);
        
        TrackAdapter.writePaint = new Paint();
        TrackAdapter.writePaint.setTypeface(Typo.getTypefaceBold());
        TrackAdapter.writePaint.setColor(Color.WHITE);
        TrackAdapter.writePaint.setTextAlign(Paint.Align.CENTER);
        TrackAdapter.writePaint.setAntiAlias(true);
        
        
        TrackAdapter.textsize_big = Typo.getTextSizePixel(0.0881f);
        TrackAdapter.textsize_small = Typo.getTextSizePixel(0.0522f);

        // Runs after the statics are set, because each TrackObj builds a placeholder view from
        // context, width and height.
        final int size = cvs.size();
        tracks = new ArrayList<TrackObj>(size);
        for (int i = 0; i < size; i++) {
            tracks.add(new TrackObj(cvs.get(i), this));
        }
        
        // startingPos must be a valid index or get throws; the neighbours go through loadcheck,
        // which skips indexes out of range.
        tracks.get(startingPos).loadBMP();
        loadcheck(startingPos + 1);
        loadcheck(startingPos - 1);
    }
    
    /**
     * Puts every track into its final state, so loads still running recycle their bitmaps on
     * arrival. Then the shared background is recycled and the statics are nulled, which makes
     * later ImageLoader runs return null.
     */
    public void cleanUp() {
        for (TrackObj tr : tracks)
            tr.cleanUp();
        tracks.clear();
        
        notifyDataSetChanged();
        bgPic.recycle();
        bgPic = null;
        writePaint = null;
    }
    
    public int getCount() {
        return tracks.size();
    }
    
    /**
     * Returns the position itself, not the TrackObj.
     */
    public Object getItem(final int position) {
        return position;
    }
    
    public long getItemId(final int position) {
        return position;
    }
    
    /**
     * Starts prefetching first, then returns the item's current view, which stays an empty
     * placeholder until its bitmap arrives.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        checks(position);
        return tracks.get(position).getImageView();
    }
    
    protected void setSelected(final int i) {
        selected = i;
    }
    
    protected void delete(final int pos) {
        final TrackObj t = tracks.remove(pos);
        t.clearImage();
        notifyDataSetChanged();
    }
    
    /**
     * Acts only within 5 items of the selected one. E.g. selected 10, position 12 loads 13 to 16
     * and frees 2; position 10 takes the left branch, loading 9 to 6 and freeing 20.
     */
    private void checks(final int position) {
        if (Math.abs(selected - position) <= 5) {
            if (position > selected) { // Rechts
                loadcheck(position + 1);
                loadcheck(position + 2);
                loadcheck(position + 3);
                loadcheck(position + 4);
                deletecheck(position - 10);
            } else { // Links
                loadcheck(position - 1);
                loadcheck(position - 2);
                loadcheck(position - 3);
                loadcheck(position - 4);
                deletecheck(position + 10);
            }
        }
    }
    
    private void loadcheck(final int pos) {
        if (pos < tracks.size() && pos >= 0)
            tracks.get(pos).loadBMP();
    }
    
    private void deletecheck(final int pos) {
        if (pos < tracks.size() && pos >= 0)
            tracks.get(pos).clearImage();
    }


    /**
     * One Runnable, reused for every refresh request.
     */
    private final Runnable upd = new Runnable() {
        public void run() {
            notifyDataSetChanged(); // Refresh on main thread.
        }
    };
    
    /**
     * Called on loader threads from TrackObj.takeBMP; the actual refresh runs on the UI thread.
     */
    public void update() {
        synchronized (this) {
            if (context != null) {
                ((Activity) context).runOnUiThread(upd);
            }
        }
    }
    
}
