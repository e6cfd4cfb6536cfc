/*
 * Shows a map of traffic cameras next to one camera image. onCreate loads ads, requests the map
 * asynchronously and wires the image and button clicks. If the intent has link, latitude and
 * longitude extras, it posts a one-shot runnable after 300 ms that loads that image and moves the
 * map to the point. onMapReady stores the map, creates the cluster manager, applies the traffic
 * and location flags and calls onDefaultView. onDefaultView starts CameraLoadTask, which fetches
 * the camera XML online or from an asset, converts it to JSON, fills MainActivity.cameras and adds
 * markers. Info-window taps build an image URL into the static imageUrl and load it with Volley.
 */
package com.zenlalin.londontrafficcam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.zenlalin.util.PermissionRequester;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

/**
 * Receives the async map through onMapReady and permission results through the compat callback
 * interface.
 */
public class ViewActivity extends AppCompatActivity implements android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, OnMapReadyCallback {

    /**
     * Static; filled from a string resource by initDeviceId.
     */
    public static String deviceId = "";

    /**
     * Static, so it outlives this instance. It holds the last image link, which the refresh and
     * zoom buttons and the image click reuse.
     */
    static String imageUrl = "";
    /**
     * Target coordinates parsed from the launching intent in onCreate.
     */
    double latitude;
    double longitude;

    /**
     * Null until onMapReady; methods that touch it go through isMapReady first.
     */
    private GoogleMap map;
    /**
     * Created in onMapReady before onDefaultView starts the first load, which parseCameraList
     * needs in cluster mode.
     */
    private ClusterManager<Camera> clusterManager;

    private AdView adView = null;

    private Runnable refreshRunnable = null;

    /**
     * Created at most once per instance, so the delayed refresh is posted only once.
     */
    private Handler handler = null;

    private MapView mapView;

    /**
     * Created lazily by the first loadImage and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Every animation lasts 10 ms. The callback may be null.
     * Before onMapReady there is no map to move, so isMapReady only shows its toast.
     */
    private void animateCameraWithCallback(CameraUpdate update, GoogleMap.CancelableCallback callback) {
        if (isMapReady())
            map.animateCamera(update, 10, callback);
    }

    /**
     * Adds markers only outside cluster mode, and only for available cameras. Each marker's tag is
     * its index i in filteredList, so the third camera gets tag 2. The info-window listener looks
     * that index up in MainActivity.cameras, which is the list handleResult passes here.
     */
    private void addCameraMarkers(List<Camera> filteredList) {
        if (!MainActivity.clusterMode) {
            int i = 0;
            for (int n = filteredList.size(); i < n; i++) {
                Camera camera = filteredList.get(i);
                if (camera.available) {
                    Marker marker = map.addMarker(
                            new MarkerOptions()
                                    .position(camera.position)
                                    .a(camera.title)
                                    .b(camera.location)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.camera_w))
                                    .a(0.5f, 0.5f));
                    marker.setTag(Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * The list is cleared first so that a reload replaces the cameras instead of appending to
     * them.
     */
    private void parseCameraList(JSONObject jsonObject) {
        MainActivity.cameras.clear();

        if (MainActivity.clusterMode)
            clusterManager.e();

        try {
            // Path syndicatedFeed → cameraList → camera. optJSONArray gives null when "camera" is
            // absent or is not an array. An XML feed with only one camera element converts to an
            // object, so it yields no cameras.
            JSONArray cameras = jsonObject.getJSONObject("syndicatedFeed").getJSONObject("cameraList").optJSONArray("camera");

            if (cameras != null) {
                Camera camera;
                int i = 0;
                for (int n = cameras.length(); i < n; i++) {
                    camera = new Camera();

                    // Entries that are not JSON objects are skipped.
                    JSONObject cameraInfo = cameras.optJSONObject(i);

                    if (cameraInfo != null) {

                        // Case-insensitive, so "TRUE" and "true" both count; a missing value
                        // becomes "" and gives false.
                        camera.available = cameraInfo.optString("available").toString().compareToIgnoreCase("true") == 0;

                        camera.id = cameraInfo.optString("id");
                        camera.corridor = cameraInfo.optString("corridor");
                        camera.location = cameraInfo.optString("location");
                        camera.title = cameraInfo.optString("currentView");
                        camera.file = cameraInfo.optString("file");
                        camera.captureTime = cameraInfo.optString("captureTime");
                        camera.easting = cameraInfo.optString("easting");
                        camera.northing = cameraInfo.optString("northing");
                        // A missing lat or lng gives "" to parseDouble, which throws. The catch
                        // below then ends the loop, and cameras added before that point stay in
                        // the list.
                        camera.position = new LatLng(Double.parseDouble(cameraInfo.optString("lat")), Double.parseDouble(cameraInfo.optString("lng")));
                        camera.osgr = cameraInfo.optString("osgr");
                        camera.postCode = cameraInfo.optString("postCode");

                        MainActivity.cameras.add(camera);

                        if (MainActivity.clusterMode)
                            clusterManager.a(camera);
                    }
                }
            }
        } catch (Exception error) {
            Log.e(MainActivity.class.getSimpleName(), "JSON file access error: " + error.getMessage());
        }

        if (MainActivity.clusterMode)
            clusterManager.f();
    }

    /**
     * Fetches and converts off the main thread; parsing and markers run in onPostExecute on the
     * main thread, where the map may be touched.
     */
    private class CameraLoadTask extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(JSONObject camerasObject) {
            handleResult(camerasObject);
        }

        protected JSONObject fetchInBackground(String... params) {
            // MainActivity.onlineMode picks the URL given in params[0] or the bundled asset.
            return MainActivity.onlineMode ? fetchRemoteCameras(params) : loadLocalCameras();
        }

        protected void handleResult(JSONObject camerasObject) {
            // A null result from a failed fetch or conversion leaves the previous cameras and
            // markers as they were.
            if (camerasObject != null) {
                parseCameraList(camerasObject);
                addCameraMarkers(MainActivity.cameras);
                MainActivity.updateCameras();
            }
        }
    }

    /**
     * Shows the map_not_ready toast and returns false while onMapReady has not run yet.
     */
    private boolean isMapReady() {
        if (map == null) {
            Toast.makeText(this, R.string.map_not_ready, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void updateTraffic() {
        if (isMapReady())
            map.a(TrafficMapFragment.showTraffic);
    }

    private void enableMyLocation() {

        if (!isMapReady()) return;

        // TrafficMapFragment.showMyLocation decides which branch runs; the permission check
        // happens only when the flag is true.
        if (!TrafficMapFragment.showMyLocation) {
            map.b(false);
        } else {

            // Check to see whether the permissions has been granted

            if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                //the permission has been granted
                map.b(true);
            } else {
                // Clearing the flag makes later calls take the first branch instead of asking for
                // the permission again.
                TrafficMapFragment.showMyLocation = false;
                //request the permission
                PermissionRequester.requestPermission(this, 0,
                        Manifest.permission.ACCESS_FINE_LOCATION, false);
            }
        }
    }

    private void loadCameras() {
        // The traffic_cam_link URL is used only in online mode; loadLocalCameras ignores it.
        new CameraLoadTask().execute(getString(R.string.traffic_cam_link));
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; returns
     * null on IOException.
     */
    public String readAsset(String filename) {
        String result = null;

        try {
            AssetManager manager = getAssets();
            InputStream is = manager.open(filename);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    protected JSONObject fetchRemoteCameras(String... params) {
        JSONObject jsonCameras = null;

        try {
            // Any failure to open or read lands in the IOException handler below, which logs and
            // returns null.
            InputStream inputStream = new URL(params[0]).openStream();
            StringBuilder buffer = new StringBuilder();
            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream));

            String line = "";
            // Lines are appended without their line breaks, so the document arrives as one long
            // string.
            while ((line = bufferReader.readLine()) != null)
                buffer.append(line);

            bufferReader.close();

            inputStream.close();

            try {
                // org.json's XML converter turns elements into keys and repeated elements into
                // arrays.
                jsonCameras = XML.toJSONObject(buffer.toString());
            } catch (JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
            }

            if (jsonCameras == null)
                return null;

            return new JSONObject(jsonCameras.toString());

        } catch (IOException ex) {
            Log.e("Maps", "GeoJSON file could not be read");
        } catch (JSONException ex) {
            Log.e("Maps", "GeoJSON file could not be converted to a JSONObject");
        }

        return null;
    }

    /**
     * Same as animateCameraWithCallback with no callback, so nothing is told when the move ends.
     */
    public void animateCamera(CameraUpdate update) {
        animateCameraWithCallback(update, null);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map must be set before updateTraffic, enableMyLocation and onDefaultView, because all
        // three use it.
        this.map = googleMap;

        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        this.map.a(true);

        this.map.c().e(true);
        this.map.c().a(true);
        this.map.c().h(true);
        this.map.c().b(true);
        this.map.c().i(true);
        this.map.c().c(true);
        this.map.c().g(true);
        this.map.c().d(true);
        this.map.c().f(true);

        // Must exist before onDefaultView below triggers loadCameras, since parsing uses it in
        // cluster mode.
        clusterManager = new ClusterManager<>(this.getBaseContext(), this.map);

        updateTraffic();
        enableMyLocation();

        // Passes null because no view was clicked; this starts the first camera load.
        onDefaultView(null);

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);

        // clusterMode is read once here, so the listeners stay wired for the mode in effect when
        // the map became ready.
        if (MainActivity.clusterMode) {
            clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<Camera>() {
                @Override
                public void onClusterItemInfoWindowClick(Camera item) {
                    imageUrl = getString(R.string.traffic_image_root) + "/" + item.file;
                    loadImage(imageUrl, imageView);
                }
            });

            clusterManager.a(new CameraClusterRenderer(this.getBaseContext(), this.map, clusterManager));

            this.map.setOnCameraIdleListener(clusterManager);
            this.map.setOnInfoWindowClickListener(clusterManager);
        } else {
            this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Markers without a tag are ignored; only addCameraMarkers sets tags.
                    if (marker.getTag() == null) return;

                    // The tag is the camera's index in MainActivity.cameras, set when the marker
                    // was added.
                    int idx = (Integer) marker.getTag();

                    Camera camera = MainActivity.cameras.get(idx);
                    if (camera != null) {
                        // The image URL is traffic_image_root + "/" + file, stored in the static
                        // imageUrl so the refresh button reloads the same camera.
                        imageUrl = getString(R.string.traffic_image_root) + "/" + camera.file;
                        loadImage(imageUrl, imageView);
                    }
                }
            });
        }
    }

    /**
     * Null or empty URLs are ignored, and every call uses the activity's one request queue, which
     * onDestroy stops. A maximum width and height of 0 decode the image at full size. On error the
     * previous image stays.
     */
    public void loadImage(String imageUrl, final ImageView imageView) {
        if (imageUrl != null && imageUrl != "") {

            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue
                    .add(new ImageRequest(
                            imageUrl,
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap img) {
                                    imageView.setImageBitmap(img);
                                }
                            },
                            0, 0,
                            ImageView.ScaleType.CENTER, null,
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            }));
        }
    }

    /**
     * Must run after setContentView, because loadAds looks up ad_view in the layout.
     */
    protected void initDeviceId() {
        deviceId = getString(R.string.my_deviceID);
        loadAds();
    }

    protected void loadAds() {
        adView = (AdView) findViewById(R.id.ad_view);
        // Both builder calls receive a device string: a literal and the my_deviceID resource.
        AdRequest adRequest = new AdRequest.Builder()
                .b("YOUR_TEST_DEVICE_ID")
                .b(getString(R.string.my_deviceID))
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Offline path: converts the bundled jamcams-camera-list.xml the same way as the remote feed.
     * Returns null if conversion fails.
     */
    protected JSONObject loadLocalCameras() {
        JSONObject jsonCameras;

        try {
            jsonCameras = XML.toJSONObject(readAsset("jamcams-camera-list.xml"));
        } catch (JSONException e) {
            Log.e("JSON exception", e.getMessage());
            e.printStackTrace();
            jsonCameras = null;
        }

        if (jsonCameras == null)
            return null;

        try {
            return new JSONObject(jsonCameras.toString());
        } catch (JSONException ex) {
            Log.e(MainActivity.class.getSimpleName(), "Json parsing error: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Sends the current imageUrl to ImageActivity as EXTRA_TEXT; an empty string is sent if no
     * image was chosen yet.
     */
    public void onClickImageActivity(View v) {
        Intent intent = new Intent(this, ImageActivity.class);
        intent.putExtra(Intent.EXTRA_TEXT, imageUrl);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // Comes after setContentView, so ad_view exists when loadAds runs.
        initDeviceId();

        mapView = (MapView) findViewById(R.id.map);
        // The saved state goes to the map view before the map is requested; onMapReady is called
        // back later. Each lifecycle method below also forwards to the map view.
        mapView.a(savedInstanceState);
        mapView.getMapAsync(this);

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickImageActivity(v);
            }
        });

        FloatingActionButton refresh = (FloatingActionButton) findViewById(R.id.refresh);

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadImage(imageUrl, imageView);
            }
        });

        FloatingActionButton zoom = (FloatingActionButton) findViewById(R.id.zoom);

        zoom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickImageActivity(v);
            }
        });

        Toast.makeText(this, "Tap on icon & icon title for image update...", Toast.LENGTH_SHORT).show();

        // All three extras are required. Without them no image is loaded and the map stays at the
        // default view set by onMapReady.
        if (getIntent() != null &&
                getIntent().hasExtra(getString(R.string.link)) &&
                getIntent().hasExtra(getString(R.string.latitude)) &&
                getIntent().hasExtra(getString(R.string.longitude)))
        {
            imageUrl = getIntent().getStringExtra(getString(R.string.link));

            // Parses strings written by Double.toString in the list screens, for example "51.5"
            // back to 51.5.
            latitude = Double.parseDouble(getIntent().getStringExtra(getString(R.string.latitude)));
            longitude = Double.parseDouble(getIntent().getStringExtra(getString(R.string.longitude)));

            // The handler check means the runnable is posted only once per instance, not repeated.
            if (handler == null) {
                handler = new Handler();

                refreshRunnable = new Runnable() {
                    public void run() {
                        loadImage(imageUrl, imageView);

                        CameraPosition cmr = new CameraPosition.Builder()
                                .target(new LatLng(latitude, longitude))
                                .a(15)
                                .c(0)
                                .b(0)
                                .build();

                        animateCamera(CameraUpdateFactory.newCameraPosition(cmr));
                    }
                };

                // Runs once after 300 ms. If the map is still not ready then, animateCamera only
                // shows the toast, but the image is still loaded.
                handler.postDelayed(refreshRunnable, 300);
            }
        }
    }

    /**
     * Public with a View parameter so it can also serve as a click handler. Each call reloads all
     * cameras and moves to the default location and zoom from TrafficMapFragment.
     */
    public void onDefaultView(View v) {
        loadCameras();

        animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(TrafficMapFragment.defaultLocation).a(TrafficMapFragment.defaultZoom).c(0).b(0).build()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.d();
        }
        if (requestQueue != null) {
            // Stops the request queue created lazily by loadImage, if there is one.
            requestQueue.stop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.a();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.b(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) {
            mapView.b();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mapView != null) {
            mapView.c();
        }
    }
}
