package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' camera moves: centring at a zoom, or fitting bounds.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate("centred on " + GoogleMap.format(latLng) + " at zoom " + zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate("fitted to " + GoogleMap.format(bounds.southwest) + " - " + GoogleMap.format(bounds.northeast));
    }
}
