// Stand-in for Google Maps (see GoogleMap): a camera target and zoom; a null target keeps the
// current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {

	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraUpdate applyTo(CameraUpdate current) {
		if (target == null && current != null) {
			return new CameraUpdate(current.target, zoom);
		}
		return this;
	}
}
