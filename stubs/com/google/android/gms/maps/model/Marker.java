package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on Google Maps' map: moving it redraws the map.
 */
public class Marker {
    private final MarkerOptions options;
    private final Runnable onChange;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.options = options;
        this.onChange = onChange;
    }

    public void setPosition(LatLng position) {
        options.position(position);
        onChange.run();
    }
}
