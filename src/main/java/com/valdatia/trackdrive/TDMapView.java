/*
 * Wraps a map view whose map controller arrives asynchronously; until it does, overlays and
 * ready-callbacks are queued. When the controller arrives, onMapReady configures gestures,
 * positions the camera, creates four hidden markers and replays both queues. Several methods
 * return early or return null while the controller is missing, but others use it directly and need
 * onMapReady to have run. Screen and geographic conversions go through the controller's
 * projection. fpos, set by the caller, is the point that the centring methods and centred zoom
 * steps follow.
 */
package com.valdatia.trackdrive;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.maps.CameraUpdateFactory;
import app.maps.MapController;
import app.maps.MapView;
import app.maps.MapsInitializer;
import app.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import gps.FixPoint;
import app.maxima.Maximum;
import app.overlay.DashPainter;
import app.ui.DisplayInfo;

import java.util.ArrayList;

public class TDMapView extends MapView implements
	OnMapReadyCallback{
	
	MapController map;
	MapController.Listener clickListener;
	
	
	Marker startMarker, endMarker, marker1, marker2;
	FixPoint fpos;
	/**
	 * Callbacks registered before the map exists; onMapReady runs them in insertion order and then
	 * clears the list.
	 */
	ArrayList<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
	/**
	 * Overlays registered before the map exists; createMarkers shows them once the controller
	 * arrives.
	 */
	ArrayList<Maximum> pendingOverlays = new ArrayList<Maximum>();
	/**
	 * When true, the zoom step methods also recentre on fpos instead of zooming about the current
	 * centre.
	 */
	boolean centerAfterZoom = false;
	private boolean mapReady = true;
	/**
	 * distanceBetween writes the distance in metres into res[0]; a one-element array asks for the
	 * distance only, with no bearings.
	 */
	public static double distanceMeters(LatLng a, LatLng b) {
	    float[] res = new float[1];
	    Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, res);
	    return res[0];
	}
	public TDMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(VISIBLE);
		try {
			MapsInitializer.initialize(getContext().getApplicationContext());
		} catch (Exception e) {
			// the map still gets requested if initialisation fails
		}
		
		// The map is delivered later through onMapReady, so map stays null until then.
		getMapAsync(this);
		setClickable(true);
	}
	
	
	public void show() {
		
		setVisibility(VISIBLE);
		
	}
	public LatLng toLatLng(Point p) {
		  // Both conversions return null while the map is not ready or when the argument is null.
		  if (map == null) return null;
		  return p == null ? null : map.getProjection().fromScreenLocation(p);
		}
	public Point toPoint(LatLng ll) {
		  if (map == null) return null;
		  return ll == null ? null : map.getProjection().toScreenLocation(ll);
		}
	public Marker getF1() {
		return marker1;
	}
	public Marker getF2() {
		return marker2;
	}
	public int getZoomLevel()
	{
		
		// Camera zoom is a float and the cast truncates it, so 15.7 gives 15.
		return (int)map.getCameraPosition().zoom;
		
	}
	@Override
	public void invalidate()
	{
		super.invalidate();
	}
	
	public void setClickListener(MapController.Listener listener) {
	    this.clickListener = listener;
	  }
	/**
	 * Called only from onMapReady, so map is already set. Start and end markers use anchor (0,1),
	 * which puts the icon's bottom-left corner on the point. The two point markers are centred and
	 * flat, so they lie on the map surface and turn with it. All four start hidden at 0,0 until a
	 * caller positions them.
	 */
	void createMarkers() {
	  LatLng zero = new LatLng(0.0, 0.0);
	  
	  startMarker = map.addMarker(new MarkerOptions()
	    .icon(BitmapDescriptorFactory.fromBitmap(
	    		DashPainter.startMarkerIcon
	    ))
	    .anchor(0f, 1f)
	    .position(zero)
	    .visible(false)
	  );
	  
	  endMarker = map.addMarker(new MarkerOptions()
	    .icon(BitmapDescriptorFactory.fromBitmap(
	    		DashPainter.endMarkerIcon
	            ))
	    .anchor(0f, 1f)
	    .position(zero)
	    .visible(false)
	  );
	  
	  marker1 = map.addMarker(new MarkerOptions()
	    .icon(BitmapDescriptorFactory.fromBitmap(
	    		DashPainter.pointMarkerIcon
	    ))
	    .anchor(0.5f, 0.5f)
	    .flat(true)
	    .visible(false)
	    .position(zero)
	  );
	  
	  marker2 = map.addMarker(new MarkerOptions()
	    .icon(BitmapDescriptorFactory.fromBitmap(
	    		DashPainter.pointMarkerIcon
	    ))
	    .anchor(0.5f, 0.5f)
	    .flat(true)
	    .visible(false)
	    .position(zero)
	  );
	  
	  // Overlays queued through addWhenReady before the map existed are shown now.
	  for (Maximum m : pendingOverlays) {
	    m.showOnMap(map);
	  }
	}
	public void addWhenReady(Maximum om) {
		  // Before the map exists the overlay is queued; afterwards it is shown at once.
		  if (map == null) pendingOverlays.add(om);
		  else om.showOnMap(map);
		}
	public void addMapWhenReady(OnMapReadyCallback cb) {
		  // A callback runs immediately when the map exists; otherwise it waits for onMapReady.
		  if (map != null) cb.onMapReady(map);
		  else pendingCallbacks.add(cb);
		}
	
	@Override
	public void onMapReady(MapController m) {
		  // Assigned first, so overlays or callbacks added from inside this method go straight to
		  // the map instead of into the queues.
		  map = m;
		
		  map.setMyLocationEnabled(false);

		  map.getUiSettings().setTiltGesturesEnabled(false);
		  map.getUiSettings().setMyLocationButtonEnabled(false);
		  map.getUiSettings().setCompassEnabled(false);
		  map.getUiSettings().setZoomControlsEnabled(true);
		  map.getUiSettings().setScrollGesturesEnabled(true);
		  map.getUiSettings().setRotateGesturesEnabled(true);
		  map.getUiSettings().setZoomGesturesEnabled(true);
		  map.setMapType(1);
		  
		  
		  LocationManager l = (LocationManager) getContext().getSystemService(
					Context.LOCATION_SERVICE);
			Location loc = null;
			try {
				// A NullPointerException here, for example from a null LocationManager, is treated
				// as having no fix.
				loc = l.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				
			} catch (NullPointerException e) {
				
			}
			// With a last GPS fix the camera centres there at zoom 15; without one only the zoom
			// changes.
			if (loc != null) {
				LatLng mapCenter = new LatLng(loc.getLatitude(), loc.getLongitude());
			    map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 15));
			} else
				map.moveCamera(CameraUpdateFactory.zoomTo(15));

		  
		  
		  // Markers are created before the queued callbacks run, so those callbacks can use getF1,
		  // getF2 and setMarkerPositions.
		  createMarkers();

		  for (OnMapReadyCallback cb : pendingCallbacks) cb.onMapReady(map);
		  pendingCallbacks.clear();
		  
		  map.setOnMapClickListener(new MapController.OnMapClickListener() {
			  @Override
			  public void onMapClick(LatLng point) {
			    // The listener is read at click time, so setClickListener works before or after
			    // the map is ready; taps are ignored while none is set.
			    if (clickListener != null) {
			      clickListener.onLatLngSelected(point);
			    }
			  }
		  });
		  
		// move the compass to the bottom left corner
		try {
			// If no child carries that tag, findViewWithTag returns null and the caught
			// NullPointerException leaves the layout unchanged.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) this
					.findViewWithTag("GoogleMapCompass").getLayoutParams();
			rlp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			// A short side of 1080 px gives a bottom margin of 140 px.
			rlp.bottomMargin = (int) (DisplayInfo.getShortSide() * 0.13);
		} catch (NullPointerException n) {
		}

	  }
	
	
	public void centerOn(LatLng ll) {
		if(ll == null) return;
		  map.moveCamera(CameraUpdateFactory.newLatLng(ll));
		}
	public void centerOnFpos() {
		  if (fpos != null) {
		    map.moveCamera(CameraUpdateFactory.newLatLng(fpos.getLatLng()));
		  }
		}
	public void centerOnFposOffset() {
		  if (fpos != null) {
			  
		    // The camera moves to a point 15% of the short side below fpos, which leaves fpos that
		    // far above the centre; a 1080 px short side gives 162 px.
		    Point p =  map.getProjection().toScreenLocation(fpos.getLatLng());
		    p.set(p.x, (int)(p.y + DisplayInfo.getShortSide() * 0.15));
		    LatLng ll = map.getProjection().fromScreenLocation(p);
		    map.moveCamera(CameraUpdateFactory.newLatLng(ll));
		    
		  }
		}
	
	public void setZoom(int zoomLevel) {
		if (map == null)return;
		  map.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
		  
		}
	public double pixelDistance(LatLng a, LatLng b) {
		  Point aP = toPoint(a);
		  Point bP = toPoint(b);
		  // Works in screen pixels: points at (0,0) and (300,400) are 500 apart.
		  return Math.hypot(aP.x - bP.x, aP.y - bP.y);
		}
	public void setCenterAfterZoom(boolean centerAfterZoom) {
		  this.centerAfterZoom = centerAfterZoom;
		}
	public void setFpos(FixPoint f) {
	    this.fpos = f;
	  }
	public void hide() {
		
		setVisibility(INVISIBLE);
	}
	public void setNormalMapType() {
		if (map == null)return;
		map.setMapType(1);
		invalidate();
	}
	public void setSatelliteMapType() {
		if (map == null)return;
	    map.setMapType(2);
	    invalidate();
	}
	public void zoomInStep() {
		if (map == null)return;
	    // Recentres on fpos at the truncated zoom plus one, so 14.6 becomes 15. Without
	    // centerAfterZoom it zooms one step about the current centre.
	    if(centerAfterZoom) {
	      map.moveCamera(CameraUpdateFactory.newLatLngZoom(fpos.getLatLng(), getZoomLevel()+1));
	    } else {
	      map.moveCamera(CameraUpdateFactory.zoomIn());
	    }
	  }
	public void zoomOutStep() {
		if (map == null)return;
	    if(centerAfterZoom) {
	      map.moveCamera(CameraUpdateFactory.newLatLngZoom(fpos.getLatLng(), getZoomLevel()-1));
	    } else {
	      map.moveCamera(CameraUpdateFactory.zoomOut());
	    }
	  }
	public void setMarkerPositions(LatLng f, LatLng t) {
	    // Shows the start and end markers at the given points; these markers exist only after
	    // onMapReady.
	    startMarker.setPosition(f);
	    startMarker.setVisible(true);
	    endMarker.setPosition(t);
	    endMarker.setVisible(true);
	  }
}
