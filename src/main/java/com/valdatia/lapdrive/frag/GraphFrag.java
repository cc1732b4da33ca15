/*
 * Shows one lap, plus an optional comparison lap, on a satellite map next to a LapGraphView, both
 * built from the shared Racetrack and GraphData given to the constructor. The map arrives
 * asynchronously: onMapReady configures it, draws the start line and then calls visiStuff to draw
 * the lap tracks and position markers. visiStuff runs again each time the fragment is unhidden, so
 * a comparison lap set on the same GraphData while it was hidden gets drawn. The graph view reads
 * its data through onGDrequested and passes a sample index to moveMarkers. The VS button hides
 * this fragment and opens the lap list on the same GraphData.
 */
package com.valdatia.lapdrive.frag;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import app.application.BaseApplication;
import com.valdatia.lapdrive.Racetrack;
import com.valdatia.lapdrive.graph.GraphData;
import com.valdatia.lapdrive.graph.LapGraphView;
import com.valdatia.trackdrive.R;

public class GraphFrag extends LDFragment implements OnMapReadyCallback, LapGraphView.GraphDataProvider{

	Racetrack rt;
	GraphData gdata;
	MapView mMapView;
	GoogleMap map;

	/**
	 * The orange marker follows the first lap and the green marker the comparison lap; the
	 * polylines are kept so the next redraw can remove them.
	 */
	Marker bestOnTrack,compOnTrack;
	Polyline compline,bestline;


	LapGraphView gview;

	public GraphFrag(Racetrack rt, GraphData gdata) {
		this.rt = rt;
		this.gdata = gdata;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden) {
			visiStuff();
		}
	}
	/**
	 * Does nothing on the map until onMapReady has stored it, but still redraws the graph. Markers
	 * are created once and reused; both polylines are removed and added again, so repeated calls
	 * do not stack lines.
	 */
	private void visiStuff() {
		if(map!=null) {
			if(bestOnTrack==null)
				bestOnTrack = map.addMarker(new MarkerOptions().position(gdata.first.getPositions()[0]).draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
			// Each redraw puts the first-lap marker back at sample 0.
			bestOnTrack.setPosition(gdata.first.getPositions()[0]);
			if(compOnTrack==null)
				compOnTrack = map.addMarker(new MarkerOptions().position(gdata.first.getPositions()[0]).draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
			// The comparison marker stays hidden unless gdata.comp is set below.
			compOnTrack.setVisible(false);
			if(bestline!=null)
				bestline.remove();
			PolylineOptions po = gdata.first.getPoly();
			po.color(BaseApplication.getAppContext().getResources().getColor(R.color.color_selected)).width(20);
			bestline=map.addPolyline(po);

			if(compline!=null)
				compline.remove();
			if(gdata.comp!=null) {
				po = gdata.comp.getPoly();
				po.color(Color.GREEN).width(10);
				compline=map.addPolyline(po);
				// Shows the comparison marker at the comparison lap's first sample, matching the
				// reset of the first-lap marker.
				compOnTrack.setVisible(true);
				compOnTrack.setPosition(gdata.comp.getPositions()[0]);
			} else {
				compline=null; compOnTrack.setVisible(false);
			}
		}

		if(gview!=null)
			gview.invalidate();
	}
	@Override
	public GraphData onGDrequested() {
		return gdata;
	}
	// GM ***********************************
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_ld_graph, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mMapView = (MapView) view.findViewById(R.id.mapView);
		// MapView needs its lifecycle calls forwarded; onCreate with the saved state must come
		// before getMapAsync, and onResume is called here so the map renders right away.
		mMapView.onCreate(savedInstanceState);
		mMapView.onResume();
		try {
			// An initialization failure is only printed; getMapAsync is still requested.
			MapsInitializer.initialize(getActivity().getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Until onMapReady fires, map stays null and visiStuff draws nothing on it.
		mMapView.getMapAsync(this);

		gview = (LapGraphView) view.findViewById(R.id.graph);
		gview.setGraphDataProvider(this);


	}
	@Override
	public void onMapReady(GoogleMap gmap) {
		map=gmap;
		// The graph view gets the same map instance once it exists.
		gview.setMap(map);
		gmap.setMyLocationEnabled(false);
		gmap.getUiSettings().setZoomControlsEnabled(false);
		gmap.getUiSettings().setMyLocationButtonEnabled(false);
		gmap.getUiSettings().setRotateGesturesEnabled(false);
		gmap.getUiSettings().setMapToolbarEnabled(false);
		gmap.getUiSettings().setZoomGesturesEnabled(true);
		gmap.getUiSettings().setCompassEnabled(false);
		gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

		// Centers on the left start point at street-level zoom 19.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(rt.start_l, 19));
		// The start-line markers and the white line are added once and never stored, so they are
		// not removed by visiStuff.
		map.addMarker(new MarkerOptions().position(rt.start_l).draggable(false));
		map.addMarker(new MarkerOptions().position(rt.start_r).draggable(false));
		map.addPolyline(new PolylineOptions().add(rt.start_l).add(rt.start_r).color(Color.WHITE));
		visiStuff();
	}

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
	@Override
	public boolean onBackButton() {
		return true;// we can close this frag
	}
	@Override
	protected void setButton1(Button b1) {
		b1.setVisibility(View.VISIBLE);
		b1.setText("VS");
		// Keeps this fragment in the manager while hidden, so the list can later find and show it
		// again.
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragMan();
				FragmentTransaction tm = fm.beginTransaction();
				// hide this
				tm.hide(GraphFrag.this);
				// add laptable frag
				tm.add(R.id.centerContainer, new LapAuswahlFrag(rt, gdata));
				tm.commit();
			}
		});
	}
	@Override
	protected void setButton2(Button b2) {
		b2.setVisibility(View.VISIBLE);
		b2.setText("TODO Auswahl");
	}
	@Override
	protected String getHeader() {
		return null;
	}
	/**
	 * Reads the sample at index pos from each lap's positions; an index past the end, for example
	 * when the comparison lap has fewer samples, is caught and logged, and that marker stays where
	 * it was.
	 */
	@Override
	public void moveMarkers(int pos) {
		try {
			bestOnTrack.setPosition(gdata.first.getPositions()[pos]);
		} catch(Exception e) { Log.e("test","",e); }
		if(gdata.comp!=null) {
			try {
				compOnTrack.setPosition(gdata.comp.getPositions()[pos]);
			} catch(Exception e) { Log.e("test","",e); }

		}

	}

}
