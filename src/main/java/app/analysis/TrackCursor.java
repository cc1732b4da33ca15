/*
 * Keeps a map marker on one sample index of a TripRecorder and moves it by steps, to a given index
 * or toward a tapped screen point. Each of these changes goes through refresh, which clamps the
 * index to the recorded samples, repositions the marker, updates the recording's segment
 * statistics up to that index when syncing is on, and notifies the listener.
 */
package app.analysis;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.valdatia.trackdrive.TDMapView;

import com.google.android.gms.maps.model.Marker;

import app.ui.DisplayInfo;

public class TrackCursor
{
    public interface IndexListener {
        void onIndexChanged(TrackCursor cursor);
    }

    final boolean syncEnabled;
    final TripRecorder data;
    final Marker layer;
    final TDMapView mapView;
    final int hitRadius;
    private int index = 0;
    private Point point = new Point();
    IndexListener listener;

    public TrackCursor(TripRecorder data, Marker layer, TDMapView mapView, boolean syncEnabled, IndexListener listener)
    {
        this.syncEnabled = syncEnabled;
        this.listener = listener;
        this.data = data;
        this.layer = layer;
        this.layer.setPosition(data.routeBuffer.getFirstPoint());

        this.mapView = mapView;
        // Touch tolerance is 5% of the display's long side, so 1920 px gives 96 px.
        hitRadius = (int)(DisplayInfo.getLongSide() * 0.05);
    }

    private void refresh()
    {
        // With an empty recording last is -1, and the two clamps in turn leave index at 0.
        int last = data.getStatus() - 1;

        if (index > last) index = last;
        if (index < 0) index = 0;

        if (layer != null) layer.setPosition(getLatLng());
        // Only a synced cursor refreshes the time and distance up to its index.
        if (syncEnabled) data.segmentStats.computeUpTo(index);
        if (listener != null) listener.onIndexChanged(this);
    }

    /**
     * Compares the pixel distance from (x, y) to the marker with the touch tolerance; false when
     * the marker's position has no screen point.
     */
    public boolean isNear(int x, int y)
    {
        Point markerPoint = mapView.toPoint(layer.getPosition());
        if (markerPoint == null) return false;
        double dist = Math.hypot(x - markerPoint.x, y - markerPoint.y);
        return dist < hitRadius;
    }

    public LatLng getLatLng()
    {
        return data.routeBuffer.getPointAt(index);
    }

    public int getIndex()
    {
        return index;
    }

    public void move(int steps)
    {
        index += steps;
        refresh();
    }

    /**
     * Walks outward from the current index while points get closer, stopping once a probe is more
     * than 2 m farther than the best so far: with a best of 10 m, a probe at 11 m continues and
     * one at 12.5 m stops. If no point beats the current one, the index stays and refresh is not
     * called.
     */
    public void seekNearest(float px, float py)
    {
        int size = data.getStatus();
        LatLng target = mapView.toLatLng(new Point((int)px, (int)py));

        double bestDist = TDMapView.distanceMeters(target, data.routeBuffer.getPointAt(index));
        int bestIdx = -1;
        int range = 1;

        // search backwards first; the forward search only runs if nothing closer was found
        while (index - range >= 0) {
            int probe = index - range;
            double d = TDMapView.distanceMeters(target, data.routeBuffer.getPointAt(probe));
            if (d < bestDist) {
                bestDist = d;
                bestIdx = probe;
            } else if (d - bestDist > 2.0) {
                break;
            }
            range++;
        }

        if (bestIdx < 0) {
            range = 1;
            while (index + range < size) {
                int probe = index + range;
                double d = TDMapView.distanceMeters(target, data.routeBuffer.getPointAt(probe));
                if (d < bestDist) {
                    bestDist = d;
                    bestIdx = probe;
                } else if (d - bestDist > 2.0) {
                    break;
                }
                range++;
            }
        }

        if (bestIdx == -1) return;
        setIndex(bestIdx);
    }

    public void setIndex(int idx)
    {
        index = idx;
        refresh();
    }

    public void setShown(boolean show)
    {
        layer.setVisible(show);
    }
}
