// Stand-in for Google Maps' GoogleMap (not available here). It keeps the markers, the map type,
// the traffic and my-location layers and the camera, and lays each marker out inside its MapView
// as a view that a user can tap: a tap shows the marker's info window, and a tap on the window
// calls the OnInfoWindowClickListener. No map tiles are drawn; the map type sets a plain
// background colour.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;
    /** Background per map type: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    private static final int[] BACKGROUNDS = {0xFFFFFFFF, 0xFFF2EFE9, 0xFF2F3D2E, 0xFFDCE8C8, 0xFF4E5E47};
    private static final int WRAP = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Has only onFinish here; Google Maps' CancelableCallback also declares onCancel, for an
     * animation that is stopped.
     */
    public interface CancelableCallback {
        void onFinish();
    }

    public interface InfoWindowAdapter {
        // The whole info window of the marker, or null to use getInfoContents.
        View getInfoWindow(Marker marker);

        // The contents of the marker's info window, or null for its title and snippet.
        View getInfoContents(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition camera = new CameraPosition.Builder().build();
    private int mapType;
    private boolean traffic;
    private boolean myLocation;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnCameraIdleListener cameraIdleListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        setMapType(MAP_TYPE_NORMAL);
    }

    public void setMapType(int type) {
        mapType = type;
        mapView.setBackgroundColor(BACKGROUNDS[type]);
    }

    public int getMapType() {
        return mapType;
    }

    // Shows or hides the traffic layer.
    public void a(boolean enabled) {
        traffic = enabled;
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    // Shows or hides the my-location layer.
    public void b(boolean enabled) {
        myLocation = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocation;
    }

    // The settings of the map's controls and gestures.
    public UiSettings c() {
        return uiSettings;
    }

    // Removes all markers.
    public void b() {
        for (Marker marker : new ArrayList<Marker>(markers))
            remove(marker);
    }

    // Sets the adapter that builds the info windows.
    public void a(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, new ImageView(mapView.getContext()));
        marker.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        markers.add(marker);
        mapView.addView(marker.view, WRAP, WRAP);
        return marker;
    }

    public void remove(Marker marker) {
        markers.remove(marker);
        mapView.removeView(marker.view);
        if (marker == infoWindowMarker)
            hideInfoWindow();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Moves the camera at once; the callback and the camera-idle listener follow on the main thread. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // durationMs is ignored and nothing is animated, unlike Google Maps, which moves the
        // camera over that many milliseconds and can cancel the move.
        camera = update.position;
        mapView.requestLayout();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null)
                    callback.onFinish();
                if (cameraIdleListener != null)
                    cameraIdleListener.onCameraIdle();
            }
        });
    }

    private void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View content = infoWindowAdapter == null ? null : infoWindowAdapter.getInfoWindow(marker);
        if (content == null && infoWindowAdapter != null)
            content = infoWindowAdapter.getInfoContents(marker);
        if (content == null) {
            if (marker.c() == null)
                return;
            TextView text = new TextView(mapView.getContext());
            text.setTextColor(Color.BLACK);
            text.setText(marker.d() == null ? marker.c() : marker.c() + "\n" + marker.d());
            content = text;
        }
        FrameLayout window = new FrameLayout(mapView.getContext());
        window.setBackgroundColor(Color.WHITE);
        window.addView(content);
        window.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (infoWindowClickListener != null)
                    infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = window;
        infoWindowMarker = marker;
        mapView.addView(window, WRAP, WRAP);
    }

    private void hideInfoWindow() {
        if (infoWindow != null)
            mapView.removeView(infoWindow);
        infoWindow = null;
        infoWindowMarker = null;
    }

    /** Places each marker at its position relative to the camera (Web Mercator), and the info window above its marker. */
    void layOut(int width, int height) {
        // Tilt and bearing are left out here, so the markers are never rotated or tilted as Google
        // Maps would draw them.
        double pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360 * mapView.getResources().getDisplayMetrics().density;
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            marker.placeAt((float) (width / 2.0 + (position.longitude - camera.target.longitude) * pixelsPerDegree),
                    (float) (height / 2.0 - (mercator(position.latitude) - mercator(camera.target.latitude)) * pixelsPerDegree));
        }
        if (infoWindow != null) {
            View icon = infoWindowMarker.view;
            infoWindow.setX(icon.getX() + (icon.getWidth() - infoWindow.getWidth()) / 2f);
            infoWindow.setY(icon.getY() - infoWindow.getHeight());
        }
    }

    /** The Mercator y of a latitude, in degrees. */
    private static double mercator(double latitude) {
        return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)));
    }
}
