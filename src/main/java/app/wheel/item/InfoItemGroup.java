/*
 * Lays out a row of info tiles side by side, each 15% of the screen height tall, and passes
 * drawing and touches on to them. The first tile that accepts a touch-down is remembered, gets the
 * moves and the release that follow, and is then dropped; onTouchUp returns false in every case.
 */
package app.wheel.item;

import android.graphics.Canvas;
import android.graphics.Rect;

import overlay.TouchOverlay;

public class InfoItemGroup extends TouchOverlay {
	private InfoItem[] items;
	private InfoItem selectedItem = null;

	public InfoItemGroup(InfoItem... items) {
		this.items = items;
		
		// split the screen width evenly between the items
		int itemHeight = (int) (0.15f*screenHeight);
		float n = items.length;
		for (int i=0; i<n; i++) {
			// Tile i spans i*width/n to (i+1)*width/n using float division. For example, width
			// 1080 with 3 tiles gives 0-360, 360-720 and 720-1080, so neighboring edges meet.
			Rect bounds = new Rect((int) (i*screenWidth/n), 0, (int) ((i+1)*screenWidth/n), itemHeight);
			items[i].setBounds(bounds);
		}
		
		
	}
	
	@Override
	public void draw(Canvas canvas) {
		for (InfoItem item: items) {
			item.draw(canvas);
		}
		
	}

	@Override
	public boolean onTouchDown(int x, int y) {
		for ( InfoItem item : items) {
			if ( item.onTouchDown(x, y) ) {
				selectedItem = item;
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTouchMove(int x, int y) {
		if (selectedItem!=null){
			selectedItem.onTouchMove(x, y);
		}
		
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if ( selectedItem != null ) {
			selectedItem.onTouchUp(x, y);
			selectedItem = null;
			
		}
		return false;
	}
	

}
