/*
 * Keeps the markers, routes and last camera update and reports each change as text, drawing
 * nothing, unlike Google Maps.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' map, which needs Google Play services: it keeps the markers, routes
 * and camera, and writes them out as text on every change.
 */
public class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraUpdate camera;
    private final Runnable onChange;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        onChange.run();
        return new Marker(options, onChange);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
        onChange.run();
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
        onChange.run();
    }

    /**
     * True when the style is a JSON array, the form map styles take.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            // Only checks that the style is a JSON array, where Google Maps also rejects unknown
            // feature types and stylers.
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append("Marker ").append(marker.getTitle()).append(" (").append(marker.getIcon()).append(") at ").append(format(marker.getPosition())).append('\n');
        }
        for (PolylineOptions polyline : polylines) {
            text.append("Route of ").append(polyline.getPoints().size()).append(" points, colour ").append(String.format("#%06X", polyline.getColor() & 0xFFFFFF)).append('\n');
        }
        if (camera != null) {
            text.append("Camera ").append(camera);
        }
        return text.toString();
    }

    static String format(LatLng latLng) {
        return String.format("%.5f,%.5f", latLng.latitude, latLng.longitude);
    }
}
