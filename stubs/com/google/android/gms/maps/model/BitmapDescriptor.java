package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker image: it only says which image it is.
 */
public class BitmapDescriptor {
    private final String description;

    BitmapDescriptor(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
