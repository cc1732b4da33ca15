/*
 * Lets the user set or view the two points of a start/finish line on a satellite map, then start
 * timing. A track with either stored point missing counts as fresh. For a fresh track, two map
 * taps place draggable markers msz_l and then msz_r, joined by a white polyline that is redrawn
 * after each drag; a stored track shows its points as fixed markers. A fresh track moves the
 * camera to the first location fix and a stored one to its start point; when LapDB has a track
 * line for the track, it is drawn in green with yellow extra markers. The button saves the points
 * of a fresh track and opens LapTime.
 */
package com.valdatia.lapdrive.frag;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import app.ui.Toasts;
import app.ui.Typography;
import com.valdatia.lapdrive.LapDB;
import com.valdatia.lapdrive.Racetrack;
import com.valdatia.trackdrive.R;

import java.util.ArrayList;

public class StartZiel extends com.valdatia.lapdrive.frag.LDFragment
		implements OnMapReadyCallback {

	Racetrack rt;

	/** Startpunkte Marker */
	public Marker msz_l, msz_r;

	/**
	 * The white start/finish line; it is created only once both markers exist, which the drag
	 * listener relies on when it removes it.
	 */
	Polyline sz;

	public GoogleMap map = null;

	MapView mMapView;

	/**
	 * True when either stored start point is null; it decides whether map taps create the line and
	 * whether the button saves it.
	 */
	boolean fresh = false;

  /**
   * Braucht das LOCATIONFIX um neue Strecke anlegen zu können
   */
	public StartZiel(Racetrack rt) {
		this.rt = rt;
		if (rt.start_r == null || rt.start_l == null) {
			fresh = true;
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_ld_startziel, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMapView = (MapView) view.findViewById(R.id.mapView);
		// MapView needs the fragment lifecycle passed to it; onCreate and onResume are called here
		// because the view only now exists, and the methods at the end of the class pass on the
		// rest.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();
		try {
			// A failure here is only printed, and the map is still requested below.
			MapsInitializer.initialize(this.getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mMapView.getMapAsync(this);
	}

	@Override
	public void onMapReady(GoogleMap gmap) {
		map = gmap;

		// For a stored track both markers are set here, so the click listener below places nothing
		// and these fixed markers never fire the drag listener.
		if (rt.start_l != null && rt.start_r != null) {
			msz_l = map.addMarker(new MarkerOptions().position(rt.start_l)
					.draggable(false));
			msz_r = map.addMarker(new MarkerOptions().position(rt.start_r)
					.draggable(false));

			sz = map.addPolyline(new PolylineOptions().color(Color.WHITE).add(msz_l.getPosition()).add(msz_r.getPosition()));
		}

		gmap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			public void onMarkerDragStart(Marker arg0) {
			}

			public void onMarkerDragEnd(Marker arg0) {
				// Only the markers placed by taps are draggable, so a drag ends with both markers
				// set and sz already present.
				if (msz_l != null && msz_r != null) {
					sz.remove();
					sz = map.addPolyline(new PolylineOptions().color(Color.WHITE)
							.add(msz_l.getPosition()).add(msz_r.getPosition()));
				}
			}

			public void onMarkerDrag(Marker arg0) {
			}
		});

		// This needs the location permission to be granted at runtime, or the Maps API throws a
		// SecurityException.
		gmap.setMyLocationEnabled(true);
		gmap.getUiSettings().setZoomControlsEnabled(false);
		gmap.getUiSettings().setMyLocationButtonEnabled(true);
		gmap.getUiSettings().setRotateGesturesEnabled(true);
		gmap.getUiSettings().setMapToolbarEnabled(false);
		gmap.getUiSettings().setZoomGesturesEnabled(true);
		gmap.getUiSettings().setCompassEnabled(true);

		gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		gmap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				// The first tap sets the left point, the second sets the right point and draws the
				// line, and any further tap does nothing; points can then only be moved by
				// dragging.
				if (msz_l == null) {
					msz_l = map.addMarker(new MarkerOptions().position(point)
							.draggable(true));
					Toasts.showShortToast(getContext(), "Start 1 gesetzt");
				} else if (msz_r == null) {
					msz_r = map.addMarker(new MarkerOptions().position(point)
							.draggable(true));
					Toasts.showShortToast(getContext(), "Start 2 gesetzt");

					sz = map.addPolyline(new PolylineOptions().color(Color.WHITE)
							.add(msz_l.getPosition()).add(msz_r.getPosition()));
				}
			}
		});

		if (fresh) {
			// Zooms to level 19 on the first location fix and then removes itself, so the camera
			// does not keep following the user.
			gmap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
				public void onMyLocationChange(Location location) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 19));
					map.setOnMyLocationChangeListener(null);
				}
			});
		} else {
			// This branch runs only when both start points were non-null at construction, so
			// start_l is set.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(rt.start_l, 18));
		}

		// The chosen track's best lap, with its start and end marked; a track without laps has no
		// line. Otherwise this camera move replaces the one above.
		ArrayList<LatLng> list = LapDB.getTrackLine(rt.id);
		// Returning here also skips the yellow markers below, so they appear only when a track
		// line exists.
		if (list.isEmpty()) return;
		map.addPolyline(new PolylineOptions().color(Color.GREEN).addAll(list));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(list.get(0), 18));
		// Start
		map.addMarker(new MarkerOptions().position(list.get(0))
				.draggable(false)
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
		// Ziel
		map.addMarker(new MarkerOptions()
				.position(list.get(list.size() - 1))
				.draggable(false)
				.icon(BitmapDescriptorFactory
						.defaultMarker(BitmapDescriptorFactory.HUE_RED)));

		// Extra points stored for the track, drawn as fixed yellow markers.
		ArrayList<LatLng> markers = LapDB.getMarkers(rt.id);
		for (LatLng latLng : markers) {
			map.addMarker(new MarkerOptions()
					.position(latLng)
					.draggable(false)
					.icon(BitmapDescriptorFactory
							.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
		}
	}

	@Override
	public boolean onBackButton() {
		return true;
	}

	@Override
	protected void setButton1(Button b1) {
		b1.setVisibility(View.VISIBLE);
		Typography.styleButton(b1);
		b1.setText("Aufzeichnung starten");
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both markers are required. For a fresh track their positions are copied into rt
				// and saved before LapTime starts; a stored track keeps its saved points.
				if (msz_l != null && msz_r != null) {
					if (fresh) {
						rt.start_l = msz_l.getPosition();
						rt.start_r = msz_r.getPosition();
						LapDB.intoDB(rt);
					}
					
					FragmentTransaction ft = getFragMan().beginTransaction();
					ft.replace(R.id.centerContainer,
							new LapTime(getContext(), rt), "LapTime");
					ft.commit();
				} else {
					Toasts.showShortToast(getContext(), "Start Ziel setzen");
				}
			}
		});
	}

	@Override
	protected void setButton2(Button b2) {
		b2.setVisibility(View.GONE);
	}

	@Override
	protected String getHeader() {
		return null;
	}
	
	/**
	 * Passes the fragment lifecycle calls on to mMapView, which the map view needs in order to
	 * work.
	 */
	@Override
  public void onResume() {
    super.onResume();
    mMapView.onResume();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    mMapView.onPause();
  }
  
@Override
  public void onDestroy() {
    super.onDestroy();
    mMapView.onDestroy();
  }
  
@Override
  public void onLowMemory() {
    super.onLowMemory();
    mMapView.onLowMemory();
  }
}
