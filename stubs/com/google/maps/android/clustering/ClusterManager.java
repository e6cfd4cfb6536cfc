// Stand-in for the map clustering library (not available here: it is built on Google Maps).
// Plain form: each item is drawn through the renderer as a marker of its own, again each time
// the camera stops moving, and a tap on an item's info window goes to the item listener.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener {

    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private final Map<Marker, T> drawn = new HashMap<Marker, T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    // Adds an item.
    public void a(T item) {
        items.add(item);
    }

    // Removes all items.
    public void e() {
        items.clear();
    }

    // Clusters the items: draws each one again through the renderer.
    public void f() {
        // Runs at once on the calling thread, unlike the library, which clusters and renders in
        // the background.
        for (Marker marker : drawn.keySet())
            map.remove(marker);
        drawn.clear();
        for (T item : items)
            drawn.put(renderer.render(item), item);
    }

    // Sets the renderer.
    public void a(DefaultClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    @Override
    public void onCameraIdle() {
        f();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = drawn.get(marker);
        if (item != null && itemInfoWindowClickListener != null)
            itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
    }
}
