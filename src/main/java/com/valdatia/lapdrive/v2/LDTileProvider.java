/*
 * Supplies map tiles for a Google Maps tile overlay. getTile builds a TileProjection for the
 * requested x, y and zoom and asks it for bounds, then returns a zero-sized tile. A per-thread
 * bitmap sized by the density-scaled TILE_SIZE, a red anti-aliased paint and a PNG encoder are set
 * up for drawing tiles.
 */
package com.valdatia.lapdrive.v2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.valdatia.lapdrive.LapDriveActivity;

import java.io.ByteArrayOutputStream;

public class LDTileProvider implements TileProvider {
	Paint paint = new Paint();
	/**
	 * Static, so the value set by the most recent constructor applies to every instance and to
	 * every bitmap created afterwards.
	 */
	static int TILE_SIZE = 256;
	
	LapDriveActivity activity;
	private BitMapThreadLocal tlBitmap;
	/**
	 * Gives each tile-loading thread its own bitmap, created on that thread's first get, so
	 * threads never draw into a shared bitmap.
	 */
	class BitMapThreadLocal extends ThreadLocal<Bitmap>{
		@Override	protected Bitmap initialValue() {
			return Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
		}
	}

	public LDTileProvider(LapDriveActivity activity, float density) {
		// Scales the tile edge to screen density, e.g. density 2.0 gives round(512.0) = 512
		// pixels.
		TILE_SIZE =  Math.round( 256f * density);
		this.activity = activity;
		tlBitmap = new BitMapThreadLocal();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
	}

	@Override
	public Tile getTile(int x, int y, int zoom) {
		Log.v("test", "getTile "+x+" "+y+" "+zoom);
		TileProjection tc =new TileProjection(TILE_SIZE, x, y, zoom);
		tc.getTileBounds(10);
		// tiles are not drawn yet, always an empty tile
		return getZeroTile();
	}
	

	private Bitmap getNewBitmap() {
		Bitmap bitmap = tlBitmap.get();
		// Clears the reused bitmap before each use.
		bitmap.eraseColor(Color.TRANSPARENT);
		return bitmap;
	}
	private static byte[] bitmapToByteArray(Bitmap bm) {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality value 100 has no effect on the output.
	    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
	    return bos.toByteArray();
	}
	
	Tile getZeroTile(){
		byte[] data = new byte[4];
		return new Tile(0, 0, data);
	}

}
