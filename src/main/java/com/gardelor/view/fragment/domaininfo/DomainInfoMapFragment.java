/*
 * Shows the TLDs of the current region as map markers and opens the TLD detail by id when a
 * marker's info window is tapped. onCreateViewE sets up the maps library and builds a MapView, and
 * the fragment forwards its lifecycle calls to it. The map itself arrives later in onMapReady,
 * which stores it, hooks the info-window click and draws the markers. showMarkers runs again on
 * every resume, so it does nothing until the map is set and clears old markers before drawing.
 * setIdentifier only changes which TLDs the next draw uses.
 */
package com.gardelor.view.fragment.domaininfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.gardelor.R;
import com.gardelor.model.data.TLD;
import com.gardelor.model.data.TLDCategory;
import com.gardelor.model.enums.DomainInfoIdentifier;
import com.gardelor.view.fragment.UDAGFragment;

/**
 * The TLDs of one domain-info region as markers on a Google map, at their latitude and longitude;
 * a marker's info window opens the TLD detail. Needs Play services.
 */
public class DomainInfoMapFragment extends UDAGFragment implements OnMapReadyCallback {

	/**
	 * Region whose TLDs are drawn; it stays WORLD unless setIdentifier is called, and a change
	 * shows only at the next showMarkers.
	 */
	private DomainInfoIdentifier identifier = DomainInfoIdentifier.WORLD;
	private MapView mapView;
	/**
	 * Null until onMapReady; onResume can run before the asynchronous map arrives, which is why
	 * showMarkers checks it.
	 */
	private GoogleMap map;

	public void setIdentifier(DomainInfoIdentifier identifier) {
		this.identifier = identifier;
	}

	@Override
	public View onCreateViewE(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws Exception {
		// Any status other than SUCCESS aborts view creation with the Play services exception, so
		// no MapView is made.
		int status = MapsInitializer.initialize(getActivity());
		if (status != ConnectionResult.SUCCESS)
			throw new GooglePlayServicesNotAvailableException(status);
		mapView = new MapView(getActivity());
		// The MapView gets the saved state here and the lifecycle calls below, as an embedded map
		// requires.
		mapView.onCreate(savedInstanceState);
		mapView.getMapAsync(this);
		return mapView;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
			@Override
			public void onInfoWindowClick(Marker marker) {
				// The tag is the TLD id set in showMarkers, so each marker drawn there carries an
				// Integer for this cast.
				goToDomainInfoDetail(false, (Integer) marker.getTag());
			}
		});
		showMarkers();
	}

	/**
	 * Puts one marker on each TLD of the region that has a position.
	 */
	private void showMarkers() {
		if (map == null)
			return;
		// Removes the markers of an earlier draw so a resume does not stack duplicates.
		map.clear();
		try {
			for (TLD tld : TLDCategory.getTLDsByIdentifier(identifier)) {
				// A TLD missing either coordinate is skipped rather than placed at a default
				// position.
				if (tld.latitude == null || tld.longitude == null)
					continue;
				Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(tld.latitude, tld.longitude))
						.title("." + tld.name).snippet(tld.tldDescription));
				marker.setTag(tld.id);
			}
		} catch (Exception e) {
			// A failing TLD query shows an error; markers added before the failure stay on the
			// map.
			showError(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
			// Redraws on return so a changed identifier or newly synced TLD data shows.
			showMarkers();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null)
			mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mapView != null)
			mapView.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null)
			mapView.onLowMemory();
	}

	@Override
	public String getFragmentTitle() {
		return getString(R.string.domaininfo);
	}

	@Override
	public int getFragmentIdentifier() {
		return k_tablet_fragment_domaininfos_sub_map;
	}
}
