// Stand-in for Google Maps (see com.google.android.gms.maps.GoogleMap): a drawable resource id,
// or 0 with the hue of a default pin.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
