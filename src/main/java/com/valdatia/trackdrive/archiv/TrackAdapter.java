/*
 * Backs a gallery of track previews with one TrackObj per row, and keeps bitmaps loaded only
 * around the shown position. The constructor sets the static size and context that TrackObj and
 * ImageLoader read, so it must run before any TrackObj is built. When a loader finishes, TrackObj
 * calls update, which posts notifyDataSetChanged to the UI thread.
 */
package com.valdatia.trackdrive.archiv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 
 * ACHTUNG: thread unsafe!
 * 
 */
public final class TrackAdapter extends BaseAdapter implements OnUpdateImagesInterface{

	
	/** Array mit Bildern */
	private ArrayList<TrackObj> tracks;
	
	/** aktuell ausgewählter index */
	private int selected = 0;
	
	
	/** breite/hoehedes Bildes */
	protected static int width;
	protected static int height;
	
	/** context: über den die activity bekannt ist */
	protected static Context context;
	
	/** notifyDataSetChanged als updateRunnable */
	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	
	
	/** Konstruktor */
	public TrackAdapter(Context context, ArrayList<ContentValues> cvs, int startingPos, boolean sdcard) {
		TrackAdapter.context = context;
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		// Height is 39% of the screen height and width is 1.5 times that: a 1280 px high screen
		// gives 499 × 748.
		TrackAdapter.height = (int)(displaymetrics.heightPixels * 0.39f);
		TrackAdapter.width = (int)(TrackAdapter.height * 1.5f);
		// If the height rounds down to 0, the size falls back to 800 × 480.
		if (TrackAdapter.height==0){
			 TrackAdapter.height = 480;
			 TrackAdapter.width = 800;
		}

		int size = cvs.size();
		tracks = new ArrayList<TrackObj>(size);
		for(int i=0;i<size;i++)
			tracks.add(new TrackObj(cvs.get(i),this,sdcard));
		
		//Das aktully track wird immer geladen
		tracks.get(startingPos).loadBMP();
		// Preloads both neighbours; loadcheck drops out-of-range indices, so startingPos 0 skips
		// -1.
		loadcheck(startingPos+1);
		loadcheck(startingPos-1);
	}
	

	public void cleanUp() {
		for(TrackObj tr : tracks)
			tr.cleanUp();
		
		tracks.clear();
		notifyDataSetChanged();
	}

	
	
	@Override
	public int getCount() {
		return tracks.size();
	}

	
	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item, not the TrackObj.
		return position;
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		checks(position); // load/delete tracks
			  
		// The view always comes from the TrackObj; convertView is not reused.
		return tracks.get(position).getImageView();
	}

	
	/** setzt den anzuzeigenden, ausgewählten index */
	protected void setSelected(int i) {
		this.selected=i;
	}

	
	/** löscht das bild auf postion */
	protected void delete(int pos) {
		TrackObj t = tracks.remove(pos);
		t.clearImage();
		notifyDataSetChanged();
	}

	
	/** macht checks über deletes und load */
	private void checks(int position) {
		// Acts only within 5 of the selected index. With selected 20 and position 24, it loads
		// 25–28 and clears 14; with position 16, it loads 15–12 and clears 26.
		if (Math.abs(selected-position) <= 5){
			if (position > selected){
			   	loadcheck(position+1);
			   	loadcheck(position+2);
			   	loadcheck(position+3);
			   	loadcheck(position+4);
			   	
			   	deletecheck(position-10);
			}
			else{
			   	loadcheck(position-1);
			   	loadcheck(position-2);
			   	loadcheck(position-3);
			   	loadcheck(position-4);
			   	
			   	deletecheck(position+10);
			}
	    }
	}

	
	/** lädt das Bild an pos, falls pos gültig ist */
	private void loadcheck(int pos) {
		if (pos < tracks.size() && pos >= 0)
			tracks.get(pos).loadBMP();
	}
	
	
	/** löscht evtl unnötige Inhalte */
	private void deletecheck(int pos) {
		if (pos < tracks.size() && pos >= 0)
			tracks.get(pos).clearImage();
	}


	@Override
	public void update() {
		synchronized (this) {
			// With context cleared, the refresh is skipped rather than posted.
			if (context != null)
				((Activity)context).runOnUiThread(updateRunnable);
		}
	}
	
}
