// Stand-in for Google Maps (not available here): what a new marker shows and where.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * Defaults to (0, 0) here, unlike Google Maps, whose addMarker rejects options with no
     * position set.
     */
    LatLng position = new LatLng(0, 0);
    String title;
    String snippet;
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    // Sets the title.
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    // Sets the snippet, the text under the title.
    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    // Sets the point of the icon, as fractions of its width and height, that sits on the position.
    public MarkerOptions a(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
