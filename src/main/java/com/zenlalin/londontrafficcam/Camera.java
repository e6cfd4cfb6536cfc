/*
 * Holds one camera's data as public fields and gives its position to the clustering library
 * through getPosition, so a ClusterManager can place and group it.
 */
package com.zenlalin.londontrafficcam;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A traffic camera from the camera list. favorite tells whether MainActivity.favorites holds a
 * camera with the same location.
 */
public class Camera implements ClusterItem {
    public String id;
    public boolean available;
    public String corridor;
    public String location;
    public String title;
    public String file;
    public String captureTime;
    public String easting;
    public String northing;
    public LatLng position;
    public String osgr;
    public String postCode;
    /**
     * MainActivity.updateCameras first resets this to false, then sets it again from a location
     * match, so it changes each time that method runs.
     */
    public boolean favorite;

    @Override
    public LatLng getPosition() {
        return position;
    }
}
