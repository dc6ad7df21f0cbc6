// Stand-in for Google Maps (see com.google.android.gms.maps.GoogleMap): a marker as it was added.
package com.google.android.gms.maps.model;

public class Marker {

	public final LatLng position;
	public final String title;
	public final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public void showInfoWindow() {
	}
}
