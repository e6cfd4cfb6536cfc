// Stand-in for Google Maps (not available here): where the map's camera looks.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Nothing is checked here, unlike Google Maps, which rejects a null target or a tilt
        // outside 0 to 90 and wraps the bearing into 0 to 360.
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static class Builder {
        private LatLng target = new LatLng(0, 0);
        private float zoom;
        private float tilt;
        private float bearing;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        // Sets the zoom level.
        public Builder a(float zoom) {
            this.zoom = zoom;
            return this;
        }

        // Sets the tilt in degrees.
        public Builder b(float tilt) {
            this.tilt = tilt;
            return this;
        }

        // Sets the bearing in degrees.
        public Builder c(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, tilt, bearing);
        }
    }
}
