/*
 * Its view is a TextView of the map's text rather than a drawn map.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps' map fragment: its view is GoogleMap's text.
 */
public class SupportMapFragment extends Fragment {
    private TextView text;
    private final GoogleMap map = new GoogleMap(() -> {
        if (text != null) {
            text.setText(this.map.toString());
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        text.setText(map.toString());
        return text;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
