// Stand-in for Google Maps' MapView (not available here): a plain view that holds its map's
// markers and info window as child views that a user can tap. No map tiles are drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.layOut(getWidth(), getHeight());
    }

    // Create: nothing to set up, as no tiles or location are loaded.
    public void a(Bundle savedInstanceState) {
    }

    // Resume: nothing to restart.
    public void a() {
    }

    // Start: nothing to restart.
    public void b() {
    }

    // Stop: nothing to halt.
    public void c() {
    }

    // Pause: nothing to halt.
    public void onPause() {
    }

    // Destroy: removes the map's markers.
    public void d() {
        map.b();
    }

    // Save state: nothing to save.
    public void b(Bundle outState) {
    }
}
