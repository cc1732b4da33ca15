// Stand-in for the Play services marker-drag callback stub (IOnMarkerDragListener.Stub): told when
// a draggable marker of the stand-in map is picked up, moved and put down.
package app.remote;

import com.google.android.gms.maps.model.Marker;

public abstract class RemoteMarkerDragStub {
  public abstract void onMarkerDragStart(Marker marker);

  public abstract void onMarkerDrag(Marker marker);

  public abstract void onMarkerDragEnd(Marker marker);
}
