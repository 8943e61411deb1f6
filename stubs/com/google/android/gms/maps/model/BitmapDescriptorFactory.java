package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' marker images: a default pin of a hue, or a drawable.
 */
public class BitmapDescriptorFactory {
    public static final float HUE_RED = 0f;
    public static final float HUE_GREEN = 120f;
    public static final float HUE_BLUE = 240f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor("pin of hue " + hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("drawable 0x" + Integer.toHexString(resourceId));
    }
}
