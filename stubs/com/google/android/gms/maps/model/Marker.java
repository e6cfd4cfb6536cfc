// Stand-in for Google Maps (not available here): a marker on the map, shown as a view that a
// user can tap.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public class Marker {
    private final MarkerOptions options;
    private Object tag;
    public final ImageView view;

    public Marker(MarkerOptions options, ImageView view) {
        this.options = options;
        this.view = view;
        view.setContentDescription(options.title);
        // With no icon the view shows no image here, unlike Google Maps, which draws its default
        // marker.
        if (options.icon != null)
            view.setImageResource(options.icon.resourceId);
    }

    // The title.
    public String c() {
        return options.title;
    }

    // The snippet.
    public String d() {
        return options.snippet;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** Places the icon so that its anchor sits on the point (x, y) of the map view. */
    public void placeAt(float x, float y) {
        view.setX(x - options.anchorU * view.getWidth());
        view.setY(y - options.anchorV * view.getHeight());
    }
}
