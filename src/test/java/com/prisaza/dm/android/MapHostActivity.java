package com.prisaza.dm.android;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisaza.dm.android.mapsdk.MapView;

/**
 * The host's part for the SDK tests: an activity that shows one MapView, as an app screen would.
 */
public class MapHostActivity extends AppCompatActivity {
    /**
     * Public, so tests can reach the view directly.
     */
    public MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new MapView(this);
        // The MapView is the whole content view, the only map on the screen.
        setContentView(mapView);
    }
}
