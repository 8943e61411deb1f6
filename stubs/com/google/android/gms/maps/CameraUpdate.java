package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' camera move: it only says where the camera goes, for GoogleMap's text.
 */
public class CameraUpdate {
    private final String description;

    CameraUpdate(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
