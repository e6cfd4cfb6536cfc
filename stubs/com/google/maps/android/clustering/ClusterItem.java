// Stand-in for the map clustering library (not available here: it is built on Google Maps):
// an item that the ClusterManager places on the map.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
