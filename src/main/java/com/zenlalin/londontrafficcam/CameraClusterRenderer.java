/*
 * Sets up the marker of each single camera that the clustering library draws, while
 * DefaultClusterRenderer keeps the grouping and the cluster icons.
 */
package com.zenlalin.londontrafficcam;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws each clustered camera with the camera icon, its title and, as the snippet, its location,
 * which the info-window listeners match cameras by.
 */
public class CameraClusterRenderer extends DefaultClusterRenderer<Camera> {

    /**
     * Passes the context, map and manager to the base renderer, which needs all three to draw
     * markers on that map.
     */
    public CameraClusterRenderer(Context context, GoogleMap map, ClusterManager<Camera> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(Camera camera, MarkerOptions markerOptions) {
        // Runs before each unclustered item's marker is created, so the options set here are the
        // ones that marker is built with.
        markerOptions.a(camera.title)
                .b(camera.location)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.camera_w))
                .a(0.5f, 0.5f);
    }
}
