package com.valdatia.trackdrive.track.aufzeichnung;

import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Projection;

/**
 * Keeps the last 300 GeoPoints in a ring buffer and turns them into a screen Path from newest to
 * oldest; it also returns the newest point in pixels and the last bearing.
 */
public final class LiveGeoSpeicher
{
	private final int SIZE = 300;
	private GeoPoint live_pfad[] = new GeoPoint[SIZE];
	/**
	 * Index of the newest point; -1 means nothing has been stored yet.
	 */
	private int head = -1;
	private float last_bearing;
	private Path livePath = new Path();

	public LiveGeoSpeicher()
	{
	}

	void takeNewGeo(GeoPoint gp, float bearing)
	{
		head++;
		// Wrapping overwrites the oldest point once 300 have been stored.
		if (head >= SIZE) head = 0;
		live_pfad[head] = gp;
		last_bearing = bearing;
	}

	public Path calcPath(Projection proj)
	{
		if (head == -1 || live_pfad[head] == null) return null;

		int nbr;
		Point p = new Point();
		// The same Path object is rewound and returned on every call, so an earlier result changes
		// on the next call.
		Path path = livePath; //liefert Pfad für die Live-Ansicht
		path.rewind();
		proj.toPixels(live_pfad[head], p);
		path.moveTo(p.x, p.y);
		int head = this.head;
		// Walks back through up to 299 older entries and stops at the first null, which happens
		// before the buffer has wrapped.
		for (int i = 1; i < SIZE; i++)
		{
			nbr = this.head - i;
			if (nbr < 0) nbr = nbr + SIZE;
			if (live_pfad[nbr] == null) break;
			proj.toPixels(live_pfad[nbr], p);
			path.lineTo(p.x, p.y);
		}
		return path;
	}

	public float getBearing()
	{
		return last_bearing;
	}

	public Point getActPos(Projection proj)
	{
		Point p = new Point();
		// Needs at least one point from takeNewGeo, because with head at -1 this index is out of
		// range.
		proj.toPixels(live_pfad[head], p);
		return p;
	}
}
