// Stand-in for the Google Maps renderer (not served by any registry here). It draws nothing: it
// keeps the map type, the markers and the camera it is given, so that a run can see them.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_SATELLITE = 2;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private int mapType = 1;
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraUpdate camera;

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraUpdate getCamera() {
		return camera;
	}
}
