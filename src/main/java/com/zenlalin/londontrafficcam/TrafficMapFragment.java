/*
 * Shows a map that loads a traffic camera list and a disruption feed, both XML turned into
 * org.json objects, fills the shared MainActivity.cameras and MainActivity.incidents lists from
 * them, and puts markers on the map. The map arrives asynchronously: onCreateView asks for it, and
 * onMapReady stores it and calls resetMap. resetMap starts the load tasks through refreshData,
 * moves the view, rebuilds the cluster manager and installs the info-window click handler. Each
 * task downloads or reads its XML on a worker thread, then in onPostExecute builds the model
 * objects and markers on the main thread. A click on an info window finds the matching incident or
 * camera and opens a popup; for cameras it first stores imagePath and selectedCameraName in static
 * fields that the camera popup and its buttons read. Several actions need googleMap, which is null
 * until onMapReady, and checkMapReady shows a toast and refuses while it is.
 */
package com.zenlalin.londontrafficcam;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlalin.util.PermissionRequester;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Map fragment showing traffic cameras and traffic incidents.
 */
public class TrafficMapFragment extends android.support.v4.app.Fragment implements
        android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback, AdapterView.OnItemSelectedListener, com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Passed to the camera position builder in resetMap for the default view; static, so every
     * instance of the fragment shares it.
     */
    static public float defaultZoom = 10;
    /**
     * Built by the info-window click handler as the traffic_image_root string plus "/" plus the
     * camera's file, then read by the camera popup for its first load, its refresh button and the
     * full-image intent. Starts empty, and loadImage requests nothing for an empty URL.
     */
    static String imagePath = "";
    /**
     * Set by the info-window click handler just before showCameraPopup; the popup shows it as its
     * title and matches it against the location fields of favorites and cameras with exact,
     * case-sensitive compareTo.
     */
    static String selectedCameraName = "";
    static public List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<com.google.android.gms.maps.model.Marker>();
    /**
     * Read by updateTraffic and used to seed the popup menu's traffic item; static, so it outlives
     * a single fragment instance.
     */
    static public boolean showTraffic = true;
    /**
     * Cleared by updateMyLocation when the fine-location permission is missing, so the next menu
     * shows the item unchecked rather than claiming the layer is on.
     */
    static public boolean showMyLocation = true;
    /**
     * Target of the default view that resetMap animates to.
     */
    static public LatLng defaultLocation = new LatLng( 51.5471 , -0.107127 );

    /**
     * Inflates custom_infowindow and fills its title and subtitle from the marker. When marker.c()
     * is null, getInfoContents returns null and no custom view is built.
     */
    public class InfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {
        /**
         * Source of the layout inflater for the info contents view.
         */
        private Activity activity;

        public InfoWindowAdapter(Activity activity) {
            this.activity = activity;
        }
        /**
         * Returning null here tells the Maps API to keep its default window frame and to ask
         * getInfoContents for the inner contents.
         */
        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
            View view = null;
            if (marker.c() != null){
                // Inflated with a null parent on every call, so each marker gets its own view.
                view = activity.getLayoutInflater().inflate(R.layout.custom_infowindow, null);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

                tv_title.setText(marker.c());
                tv_subtitle.setText(marker.d());
            }
            return view;
        }
    }

    /**
     * Null until onMapReady; checkMapReady and the null checks in applyMapLayer and showOptions
     * cover that period.
     */
    private com.google.android.gms.maps.GoogleMap googleMap;
    private MapView mapView;
    /**
     * Created lazily on the first image load and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    private Spinner layersSpinner;
    private ImageButton menuButton;
    private ImageButton defaultViewButton;
    /**
     * Null until onCreateView finds it; setStatus ignores calls made before then.
     */
    private TextView statusMessage = null;
    /**
     * Rebuilt by setupClusterManager while cameras are shown. When MainActivity.clusterMode is on,
     * loadCameras and the cluster menu item call into it directly, so setupClusterManager must
     * have run with showCameras true before either of them.
     */
    private com.google.maps.android.clustering.ClusterManager<Camera> clusterManager = null;

    /**
     * Argument keys that onCreate reads into firstParam and secondParam.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    public TrafficMapFragment() {
        // Required empty public constructor
    }

    private boolean mapLoaded = false;
    private boolean drawImage = false;
    /**
     * Off by default and set only by the options popup checkbox. It decides whether refreshData
     * loads incidents, whether info-window clicks look up incidents, and whether handleCameras may
     * clear the status line.
     */
    private boolean showIncidents = false;
    private boolean viewIncident = false;
    private boolean makeCameraMarkers = false;
    private boolean showClusters = false;
    private boolean liveData = false;
    private boolean iconsLoaded = false;
    /**
     * On by default; gates camera loading in refreshData, cluster manager creation, and camera
     * lookups on info-window clicks.
     */
    private boolean showCameras = true;

    /**
     * Runs the feed download and XML conversion on a worker thread, then on the main thread turns
     * the result into Incident objects and markers. A new instance is needed for every load, since
     * an AsyncTask can execute only once.
     */
    private class LoadIncidentsTask extends AsyncTask {
        /**
         * Reads the whole response into one string and converts it with org.json.XML.toJSONObject.
         * Returns null when the read fails, the conversion throws or the rebuild throws; the
         * caller treats null as nothing to show.
         */
        protected org.json.JSONObject downloadGeoJson(String... urls) {
            try {

                // Only the first argument is used; fetchIncidents passes exactly one URL.
                URL url = new URL(urls[0]);
                InputStream in = url.openStream();
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new InputStreamReader((in)));
                String nextLine;
                // readLine drops the line terminators, so consecutive lines are joined with
                // nothing between them.
                while( (nextLine = br.readLine()) != null)
                    sb.append(nextLine);

                br.close();
                in.close();

                org.json.JSONObject jsonObject = null;
                try {
                    jsonObject = org.json.XML.toJSONObject(sb.toString());
                } catch (org.json.JSONException e) {
                    Log.e("JSON exception", e.getMessage());
                    e.printStackTrace();
                }
                if (jsonObject == null)
                    return null;
                // Serialises the converted object and parses the text again into a separate
                // JSONObject; a JSONException from this step reaches the outer catch and yields
                // null.
                org.json.JSONObject rootObject = new org.json.JSONObject(jsonObject.toString());
                return rootObject;
            } catch (IOException e) {
                Log.e("Maps", "GeoJSON file could not be read");
            } catch (org.json.JSONException e) {
                Log.e("Maps", "GeoJSON file could not be converted to a JSONObject");
            }
            return null;
        }

        /**
         * A null result leaves the incident list and the map untouched and does not clear the
         * status line, so the loading text stays visible after a failed load.
         */
        protected void handleIncidents( org.json.JSONObject rootObject ) {
            if( rootObject != null ) {
                loadIncidents( rootObject );
                // Runs after loadIncidents has refilled MainActivity.incidents, so the marker tags
                // index into the freshly loaded list.
                addIncidentMarkers(MainActivity.incidents);
                // Clears the status as soon as incidents are done, even if the camera task is
                // still running.
                setStatus("");
            }
        }

        /**
         * execute receives the String[] built in fetchIncidents as its varargs array unchanged, so
         * the runtime type here is String[] and the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            return downloadGeoJson( (String[])params );
        }
        @Override
        protected void onPostExecute(Object rootObject) {
            handleIncidents((org.json.JSONObject)rootObject);
        }
    }

    /**
     * Same split between worker thread and main thread as LoadIncidentsTask, applied to the camera
     * list.
     */
    private class LoadCamerasTask extends AsyncTask {
        protected org.json.JSONObject loadCameraData(String... urls) {
            // onlineMode is read when the task runs, so toggling it in the menu affects only the
            // next load: online fetches the URL, offline parses the bundled
            // jamcams-camera-list.xml asset.
            return MainActivity.onlineMode ? fetchGeoJson( urls ) : loadCameraListLocal();
        }

        /**
         * loadCameras refills the shared camera list and, in cluster mode, feeds the cluster
         * manager; addCameraMarkers then adds plain markers only outside cluster mode.
         */
        protected void handleCameras(org.json.JSONObject rootObject) {
            if (rootObject != null) {
                loadCameras(rootObject);
                addCameraMarkers(MainActivity.cameras);
                MainActivity.updateCameras();
                // When incidents are also being loaded, clearing the status is left to the
                // incident task.
                if( ! showIncidents )
                    setStatus("");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadCameraData((String[]) params);
        }
        @Override
        protected void onPostExecute(Object rootObject) {
            handleCameras( (org.json.JSONObject)rootObject );
        }
    }
    /**
     * Handles the five items of menu_popup by id and returns false for any other id.
     */
    private PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean retVal = true;
            switch (item.getItemId()) {
                case R.id.traffic: {
                    // Checkable popup menu items do not toggle themselves on click, so each
                    // handler flips the checked state and then reads it back into its flag.
                    item.setChecked(!item.isChecked());
                    showTraffic = item.isChecked();
                    updateTraffic();
                } break;
                case R.id.my_location: {
                    item.setChecked(!item.isChecked());
                    showMyLocation = item.isChecked();
                    updateMyLocation();
                } break;
                case R.id.cluster_mode: {
                    // Without a map the toast is shown and the item's checked state is left
                    // unchanged.
                    if( ! checkMapReady() ) break;
                    item.setChecked( ! item.isChecked() );
                    MainActivity.clusterMode = item.isChecked();
                    if( ! MainActivity.clusterMode )
                        clusterManager.e();
                    MainActivity.saveSettings( getContext() );
                    // The mode is saved first, then resetMap reloads the data and rebuilds the
                    // cluster manager under the new mode; the markers for either mode come from
                    // that reload.
                    resetMap( null );
                } break;
                case R.id.online_mode: {
                    item.setChecked( ! item.isChecked() );
                    // Only the flag changes here; nothing reloads until the next refresh.
                    MainActivity.onlineMode = item.isChecked();
                } break;
                case R.id.options: {
                    showOptions(null);
                } break;
                default:
                    retVal = false;
                break;
            }
            return retVal;
        }
    };

    /**
     * Applies showTraffic to the map; without a map it only shows the not-ready toast.
     */
    private void updateTraffic() {
        if (checkMapReady()) {
            googleMap.a(showTraffic);
        }
    }

    /**
     * Turning the layer off needs no permission. Turning it on checks ACCESS_FINE_LOCATION first;
     * when that is missing, the flag is cleared and a request with code 0 is started through
     * PermissionRequester, so the layer is not enabled in this call.
     */
    private void updateMyLocation() {
        if (checkMapReady()) {
            if (!showMyLocation) {
                googleMap.b(false);
            } else {
                int permission =
                        android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION);

                if (permission == PackageManager.PERMISSION_GRANTED) {
                    googleMap.b(true);
                } else {
                    showMyLocation = false;
                    PermissionRequester.requestPermission((android.support.v7.app.AppCompatActivity) getActivity(), 0,
                            android.Manifest.permission.ACCESS_FINE_LOCATION, false);
                }
            }
        }
    }

    /**
     * Returns whether onMapReady has run, showing a short toast as a side effect when it has not;
     * callers return early on false.
     */
    private boolean checkMapReady() {
        if( googleMap == null ) {
            Toast.makeText( getActivity(),
                    R.string.map_not_ready,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds the options popup and shows it centred in the window. The checkboxes write straight
     * into showIncidents and showCameras, and nothing reloads until Refresh is pressed.
     */
    private void showOptionsPopup( final Activity context ) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        int popupWidth = (int) (width * 0.6666667f);
        int popupHeight = (int) (height * 0.5f);

        // Inflate the popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.optionsPopup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to that root and returns the root;
        // with a null root it returns the new layout itself.
        View layout = layoutInflater.inflate(R.layout.activity_options, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setFocusable(true);

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

        // Getting a reference to Close button, and close the popup when clicked.
        ImageButton close = (ImageButton) layout.findViewById(R.id.close);
        CheckBox cbIncident = (CheckBox) layout.findViewById(R.id.traffic_incident);
        CheckBox cbCamera = (CheckBox) layout.findViewById(R.id.traffic_camera);
        Button refresh = (Button) layout.findViewById(R.id.refresh);

        // The checkboxes are seeded before their listeners are attached, so setting the initial
        // state does not run the listeners.
        cbIncident.setChecked(showIncidents);
        cbCamera.setChecked(showCameras);

        cbIncident.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showIncidents = isChecked;
            }
        });

        cbCamera.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showCameras = isChecked;
            }
        });

        // refreshData reloads using whatever the checkboxes now say; if the map is not ready it
        // shows its toast and loads nothing, and the popup is dismissed either way.
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshData();
                Toast.makeText( getActivity() , "Tap on icon & icon title for more...", Toast.LENGTH_SHORT).show();
                popup.dismiss();
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    public void showOptions(View view) {
        showOptionsPopup(getActivity());
        // This runs as soon as the popup opens, so it sees showCameras as it was before any change
        // made in the popup.
        // Before the map arrives there is nothing to set up: onMapReady does it.
        if( googleMap != null )
            setupClusterManager();
    }

    /**
     * Adds one marker per incident and chooses its icon from category and subCategory; any pairing
     * not listed keeps the generic traffic_incident_m icon.
     */
    private void addIncidentMarkers(List<Incident> incidents) {
        final int numIncidents = incidents.size();
        for(int i=0; i<numIncidents; ++i ) {
            Incident incident = incidents.get(i);
            int iconIndex = R.drawable.traffic_incident_m;
            // loadIncidents fills category and subCategory with optString, which gives an empty
            // string rather than null for a missing key, so these string switches never meet null.
            // Example: category "Traffic Incidents" with subCategory "Collision" gives accident_m,
            // while the same category with an unlisted subCategory keeps traffic_incident_m.
            switch(incident.category) {
                case "Traffic Incidents":
                    switch( incident.subCategory) {
                        case "Collision":
                            iconIndex = R.drawable.accident_m;
                            break;
                        case "Breakdown":
                            iconIndex = R.drawable.breakdown_m;
                        break;
                        case "Emergency Services Incident":
                            iconIndex = R.drawable.emergency_m;
                            break;
                    }
                break;
                case "Infrastructure Issue":
                    iconIndex = R.drawable.traffic_incident_m;
                break;
                case "Hazard(s)":
                    iconIndex = R.drawable.hazard_m;
                break;
                case "Works":
                    iconIndex = R.drawable.road_work_marker_m;
                    // The match ignores case: subCategory "emergency" or "EMERGENCY" under "Works"
                    // both switch to emergency_m.
                    if( 0 == incident.subCategory.compareToIgnoreCase("Emergency")) {
                        iconIndex = R.drawable.emergency_m;
                    }
                break;
                case "Special and Planned Events":
                    iconIndex = R.drawable.major_event_m;
                break;
            }
            final com.google.android.gms.maps.model.Marker m = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(incident.position)
                    .a(incident.category)
                    .b(incident.location)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconIndex))
                    .a(0.5f,0.5f));
            // The tag is the incident's index in the list passed in, which is
            // MainActivity.incidents in the shown caller.
            m.setTag(Integer.valueOf(i));
        }
    }

    /**
     * Clears MainActivity.incidents and rebuilds it from Root, then Disruptions, then its
     * Disruption array. Any exception, such as a missing nested object or a bad number, ends the
     * loop, and incidents added before it stay in the list.
     */
    private void loadIncidents( org.json.JSONObject rootObject ) {
        MainActivity.incidents.clear();
        try {
            // Get Root object
            org.json.JSONObject jsonIncidents = rootObject.getJSONObject("Root");
            // optJSONArray gives null when Disruption is absent or is not an array, and the list
            // then stays empty.
            org.json.JSONArray arrayIncidents = jsonIncidents.getJSONObject("Disruptions").optJSONArray("Disruption");
            if( null != arrayIncidents) {
                final int numIncidents = arrayIncidents.length();
                for(int i=0; i<numIncidents; ++i )
                {
                    Incident incident = new Incident();
                    org.json.JSONObject disruption = arrayIncidents.optJSONObject(i);
                    if( null != disruption ) {
                        incident.id = disruption.optString("id");
                        incident.status = disruption.optString("status");
                        incident.severity = disruption.optString("severity");
                        incident.levelOfInterest = disruption.optString("levelOfInterest");
                        incident.category = disruption.optString("category");
                        incident.subCategory = disruption.optString("subCategory");
                        incident.startTime = disruption.optString("startTime");
                        incident.endTime = disruption.has("endTime") ? disruption.optString("endTime") : "";
                        incident.currentUpdate = disruption.has("currentUpdate") ? disruption.optString("currentUpdate") : "";
                        incident.location = disruption.optString("location");
                        incident.corridor = disruption.has("corridor") ? disruption.optString("corridor") : "";
                        incident.comments = disruption.optString("comments");
                        incident.lastModTime = disruption.optString("lastModTime");
                        // getJSONObject throws when any of CauseArea, DisplayPoint or Point is
                        // missing, which stops the whole loop through the outer catch.
                        org.json.JSONObject jsonPoint = disruption.getJSONObject("CauseArea").getJSONObject("DisplayPoint").getJSONObject("Point");
                        String coords = jsonPoint.get("coordinatesLL").toString();
                        // Coordinates are given as "longitude,latitude"
                        String strSplit[] = coords.split(",");
                        // Example: a coordinatesLL of "-0.12,51.5" splits into "-0.12" and "51.5",
                        // giving LatLng(51.5, -0.12). A value without a comma makes strSplit[1]
                        // throw and stops the loop.
                        incident.position = new LatLng( Double.parseDouble(strSplit[1]), Double.parseDouble(strSplit[0]));
                        MainActivity.incidents.add(incident);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(MainActivity.class.getSimpleName(), "JSON file access error: " + e.getMessage());
        }
    }

    /**
     * Same download and conversion as LoadIncidentsTask.downloadGeoJson, used for the camera list
     * in online mode from the camera task's worker thread; returns null on a read or conversion
     * failure.
     */
    protected org.json.JSONObject fetchGeoJson(String... params) {
        try {

            URL geoJsonFile = new URL(params[0]);
            InputStream in = geoJsonFile.openStream();
            StringBuilder sb=new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader((in)));
            String nextLine;
            while( (nextLine = br.readLine()) != null)
                sb.append(nextLine);

            br.close();
            in.close();

            org.json.JSONObject jsonObject = null;
            try {
                jsonObject = org.json.XML.toJSONObject(sb.toString());
            } catch (org.json.JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
            }
            if (jsonObject == null)
                return null;
            org.json.JSONObject rootObject = new org.json.JSONObject(jsonObject.toString());
            return rootObject;
        } catch (IOException e) {
            Log.e("Maps", "GeoJSON file could not be read");
        } catch (org.json.JSONException e) {
            Log.e("Maps", "GeoJSON file could not be converted to a JSONObject");
        }
        return null;
    }

    /**
     * Adds plain markers only outside cluster mode; in cluster mode loadCameras has already passed
     * each camera to the cluster manager. Cameras whose available flag is false get no marker.
     */
    private void addCameraMarkers(List<Camera> cameras) {
        if( ! MainActivity.clusterMode ) {
            final int numCams = cameras.size();
            for(int i=0; i<numCams; ++i ) {
                Camera camera = cameras.get(i);
                if( camera.available ) {
                final com.google.android.gms.maps.model.Marker m = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(camera.position)
                        .a(camera.title)
                        .b(camera.location)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.camera_w))
                        .a(0.5f, 0.5f));
                    // loadCameras sorts MainActivity.cameras before this runs, so the tag is the
                    // camera's index in the sorted list, and skipped cameras leave gaps in the tag
                    // numbers.
                    m.setTag(Integer.valueOf(i));
                }
            }
        }
    }

    /**
     * Shows the camera popup for selectedCameraName and imagePath, which the caller must set
     * first. The favorite checkbox adds or removes the camera in MainActivity.favorites and saves
     * settings; the buttons reload the image, open it full size, or move the map to pt.
     */
    private void showCameraPopup(final Activity context, LatLng pt ) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Example: on a display 1080 pixels wide the popup is 720 pixels wide.
        int popupWidth = (int) (width * 0.6666667f);
        int popupHeight = (int) (height * 0.5f);
        // Inflate the popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.camPopup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.activity_cam_popup, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setFocusable(true);

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

        // Getting a reference to Close button, and close the popup when clicked.
        final ImageView mImageView = (ImageView) layout.findViewById(R.id.imageView);
        ImageButton close = (ImageButton) layout.findViewById(R.id.close);
        ImageButton refresh = (ImageButton) layout.findViewById(R.id.refresh);
        ImageButton zoom = (ImageButton) layout.findViewById(R.id.zoom);
        ImageButton zoom_map = (ImageButton) layout.findViewById(R.id.zoom_map);
        CheckBox cb = (CheckBox) layout.findViewById(R.id.favorite);
        cb.setButtonDrawable(R.drawable.favorite_selector);
        TextView title = (TextView)layout.findViewById(R.id.viewStr);
        title.setText(selectedCameraName);

        // Pre-checks the favorite box on an exact location match, before the listener is attached,
        // so this step cannot add a duplicate favorite.
        int numCams = MainActivity.favorites.size();
        for( int cCam=0; cCam < numCams; ++cCam ) {
            if( MainActivity.favorites.get(cCam).location.compareTo(selectedCameraName) == 0 ) {
                cb.setChecked(true);
                break;
            }
        }
        // The image arrives later through Volley; until then the view shows whatever the layout
        // gives it.
        loadImage(imagePath, mImageView);
        final LatLng location = pt;
        // Checking adds the camera only if no favorite has the same location, and then takes the
        // first camera in MainActivity.cameras with that exact location; when none matches,
        // nothing is added or saved. Unchecking removes the first favorite with that location and
        // saves.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean addCamera = true;
                final int numCams = MainActivity.favorites.size();
                if( isChecked ) {
                    for (int cCam = 0; cCam < numCams; ++cCam) {
                        if (MainActivity.favorites.get(cCam).location.compareTo( selectedCameraName ) == 0 ) {
                            addCamera = false;
                            break;
                        }
                    }
                    if( addCamera ) {
                        final int numCams2 = MainActivity.cameras.size();
                        for( int index=0; index < numCams2; ++index ) {
                            Camera cam = MainActivity.cameras.get(index);
                            if( cam.location.compareTo(selectedCameraName) == 0 ) {
                                cam.favorite = true;
                                MainActivity.favorites.add(cam);
                                MainActivity.saveSettings( getContext() );
                                // Returns after the first matching camera, so at most one favorite
                                // is added per check.
                                return;
                            }
                        }
                    }
                } else {
                    for (int cCam = 0; cCam < numCams; ++cCam) {
                        if (MainActivity.favorites.get(cCam).location.compareTo( selectedCameraName ) == 0 ) {
                            MainActivity.favorites.remove( cCam );
                            MainActivity.saveSettings( getContext() );
                            return;
                        }
                    }
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Dismisses the popup, then animates the map to a position built around the camera's
        // coordinates.
        zoom_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
                final CameraPosition position =
                        new CameraPosition.Builder()
                                .target(new LatLng(location.latitude, location.longitude)).a(15).c(0).b(0).build();
                moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadImage(imagePath, mImageView);
            }
        });
        zoom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both the zoom button and a tap on the image start ImageActivity with imagePath
                // as EXTRA_TEXT.
                Intent intent = new Intent( getContext() , ImageActivity.class);
                intent.putExtra( Intent.EXTRA_TEXT, imagePath );
                TrafficMapFragment.this.startActivity( intent );
            }
        });
        mImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent( getContext() , ImageActivity.class);
                intent.putExtra( Intent.EXTRA_TEXT, imagePath );
                TrafficMapFragment.this.startActivity( intent );
            }
        });
    }

    /**
     * Shows a popup with a title, a heading, an HTML body and a button that moves the map to pt.
     */
    private void showInfoPopup(final Activity context, String title, String heading, String info, LatLng pt ) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Example: a display 1080 pixels wide gives a popup 864 pixels wide.
        int popupWidth = (int) (width * 0.8f);
        int popupHeight = (int) (height * 0.5f);

        // Inflate the popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.infoPopup);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.activity_info, viewGroup);

        // Creating the PopupWindow
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        popup.setFocusable(true);

        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

        // Getting a reference to Close button, and close the popup when clicked.
        final ImageButton close = (ImageButton) layout.findViewById(R.id.close);
        ImageButton zoom_map = (ImageButton) layout.findViewById(R.id.zoom_map);
        final TextView txtTitle = (TextView)layout.findViewById(R.id.winTitle);
        TextView txtHeading = (TextView)layout.findViewById(R.id.infoTitle);
        TextView txtContent = (TextView)layout.findViewById(R.id.content);

        txtTitle.setText(title);
        txtHeading.setText(heading);
        // Html.fromHtml turns the <b> and <br/> tags built by showIncidentInfo into bold text and
        // line breaks.
        txtContent.setText(Html.fromHtml(info));

        final LatLng location = pt;

        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        // Unlike the camera popup, this one starts the map animation before it is dismissed.
        zoom_map.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CameraPosition position =
                        new CameraPosition.Builder()
                                .target(new LatLng(location.latitude, location.longitude)).a(15).c(0).b(0).build();
                moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position));
                popup.dismiss();
            }
        });
    }

    /**
     * Opens the info popup for the first incident whose category equals title and whose location
     * equals strLocation, both by exact compareTo; without a match nothing is shown. The body is
     * HTML built field by field.
     */
    public void showIncidentInfo( String title, String strLocation, List<Incident> incidents ) {
        final int numIncidents = incidents.size();
        for( int i=0; i<numIncidents; ++i ) {
            Incident incident = incidents.get(i);
            if( incident.category.compareTo(title) == 0 && incident.location.compareTo(strLocation) == 0 ) {
                String strOut = "";
                String winTitle = incident.category + " - " + incident.subCategory;
                strOut += "<b>" + incident.location + "</b><br/><br/>";
                strOut += "Status: [" + incident.status + "]<br/>";
                strOut += "Severity: " + incident.severity + "<br/><br/>";
                // replace changes every "T", not only the first, and substring then drops the last
                // four characters. Example: "aTbbbbbb" becomes "a T: bbbbbb" and then "a T: bb".
                // Each time string must be at least four characters long after the replacement, or
                // substring throws.
                String data = incident.startTime.replace("T", " T: ");
                strOut += "Start Time: " + data.substring(0, data.length() - 4) + "<br/>";
                // endTime and currentUpdate are empty when the feed lacks them, and their lines
                // are then left out.
                if( 0 != incident.endTime.compareTo("") ) {
                    data = incident.endTime.replace("T", " T: ");
                    strOut += "End Time: " + data.substring(0, data.length() - 4) + "<br/>";
                }
                data = incident.lastModTime.replace("T"," T: ");
                strOut += "Last Update: " + data.substring(0, data.length() - 4) + "<br/><br/>";
                strOut += "Comments: " + incident.comments + "<br/><br/>";
                if( 0 != incident.currentUpdate.compareTo("") )
                    strOut += "Current Update: " + incident.currentUpdate + "<br/>";
                showInfoPopup( getActivity(), incident.category, winTitle, strOut, incident.position );
                break;
            }
        }
    }

    /**
     * Offline source of the camera list: converts the bundled asset from XML to JSON and returns a
     * rebuilt copy, or null on a conversion error.
     */
    protected org.json.JSONObject loadCameraListLocal() {
        try {
            org.json.JSONObject json = null;
            try {
                json = org.json.XML.toJSONObject( loadAsset("jamcams-camera-list.xml") );
            } catch (org.json.JSONException e) {
                Log.e("JSON exception", e.getMessage());
                e.printStackTrace();
            }
            if (json == null)
                return null;
            return new org.json.JSONObject(json.toString());
        } catch (org.json.JSONException e) {
            Log.e(MainActivity.class.getSimpleName(), "Json parsing error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads an asset into a UTF-8 string and returns null when the asset cannot be opened or read.
     */
    public String loadAsset(String fileName) {
        String result;
        try {
            InputStream is = getActivity().getAssets().open(fileName);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            result = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Clears MainActivity.cameras and rebuilds it from syndicatedFeed, then cameraList, then its
     * camera array, and in cluster mode also passes each camera to the cluster manager. An
     * exception ends the loop and keeps the cameras added so far.
     */
    private void loadCameras(org.json.JSONObject rootObject ) {
        MainActivity.cameras.clear();
        if(MainActivity.clusterMode)
            clusterManager.e();
        try {
            // Get Root object
            org.json.JSONObject jsonCameras = rootObject.getJSONObject("syndicatedFeed");
            org.json.JSONObject list = jsonCameras.getJSONObject("cameraList");
            org.json.JSONArray camsList = list.optJSONArray("camera");
            if( null != camsList) {
                final int numCams = camsList.length();
                for(int i=0; i<numCams; ++i )
                {
                    Camera camera = new Camera();
                    org.json.JSONObject disruption = camsList.optJSONObject(i);
                    if( null != disruption ) {
                        // Only the text "true", in any case, marks a camera available; a missing
                        // value gives an empty string and so false.
                        camera.available = ( 0 == disruption.optString("available").toString().compareToIgnoreCase("true") );
                        camera.id = disruption.optString("id");
                        camera.corridor = disruption.optString("corridor");
                        camera.location = disruption.optString("location");
                        // Example: a currentView of "Test", "TEST" or "" makes the title the
                        // location; any other value becomes the title itself.
                        camera.title = disruption.optString("currentView").compareToIgnoreCase("test")==0 ||
                                disruption.optString("currentView").compareToIgnoreCase("")==0 ?
                                camera.location : disruption.optString("currentView");
                        camera.file = disruption.optString("file");
                        camera.captureTime = disruption.optString("captureTime");
                        camera.easting = disruption.optString("easting");
                        camera.northing = disruption.optString("northing");
                        // A missing lat or lng gives an empty string, which parseDouble rejects,
                        // and that ends the loop through the outer catch.
                        camera.position = new LatLng(Double.parseDouble(disruption.optString("lat")), Double.parseDouble(disruption.optString("lng")));
                        camera.osgr = disruption.optString("osgr");
                        camera.postCode = disruption.optString("postCode");
                        MainActivity.cameras.add(camera);
                        if( MainActivity.clusterMode )
                            clusterManager.a( camera );
                    }
                }
            }
        } catch (Exception e) {
            Log.e(MainActivity.class.getSimpleName(), "JSON file access error: " + e.getMessage());
        }
        // Runs after the loop whether or not parsing stopped early, since the catch does not
        // return.
        if( MainActivity.clusterMode ) {
            clusterManager.f();
        }
        // Sorting comes last, after the cluster manager has received the cameras, so the marker
        // tags from addCameraMarkers follow the sorted order.
        Collections.sort( MainActivity.cameras, new NameComparator() );
    }

    /**
     * While cameras are shown, builds a new cluster manager on every call and replaces any earlier
     * one; in cluster mode it also installs a CameraClusterRenderer and makes the manager the
     * map's camera-idle listener. With cameras hidden, it clears the shared camera list if a
     * manager was ever built.
     */
    void setupClusterManager () {
        if( showCameras ) {
            // Needs googleMap: the callers reach this only after onMapReady, either from resetMap
            // or from showOptions behind a null check.
            clusterManager = new com.google.maps.android.clustering.ClusterManager<Camera>(getContext(), googleMap);
            if( MainActivity.clusterMode ) {
                final CameraClusterRenderer renderer = new CameraClusterRenderer(getContext(), googleMap,clusterManager);
                clusterManager.a(renderer);
                googleMap.setOnCameraIdleListener(clusterManager);
            }
        } else if( null != clusterManager ) {
            MainActivity.cameras.clear();
            if( MainActivity.clusterMode )
                clusterManager.e();
        }
    }

    /**
     * Copies the optional arguments; both stay null when none were supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString( ARG_PARAM1 );
            secondParam = getArguments().getString( ARG_PARAM2 );
        }
    }

    /**
     * Creates the map view and asks for the map asynchronously; onMapReady runs later, and the map
     * setup waits for it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_maps, container, false);

        mapView = (MapView) rootView.findViewById(R.id.map);
        // The saved state reaches the MapView before getMapAsync is called.
        mapView.a(savedInstanceState);
        mapView.getMapAsync(this);

        layersSpinner = (Spinner) rootView.findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> layersAdapter = ArrayAdapter.createFromResource(
                getContext(), R.array.layers_array, android.R.layout.simple_spinner_item);
        layersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        layersSpinner.setAdapter(layersAdapter);
        // A selection reported before the map is ready does nothing in applyMapLayer; onMapReady
        // applies the current selection once the map exists.
        layersSpinner.setOnItemSelectedListener(this);

        menuButton = (ImageButton) rootView.findViewById(R.id.menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        defaultViewButton = (ImageButton) rootView.findViewById(R.id.default_view);
        defaultViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetMap(v);
            }
        });

        statusMessage = (TextView) rootView.findViewById(R.id.status_msg);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
            }
        }
    }

    /**
     * Stores the map, then applies the layer, traffic and location settings, which did nothing
     * while the map was null.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.a( true );
        this.googleMap.c().e(true);
        this.googleMap.c().a(true);
        this.googleMap.c().h(true);
        this.googleMap.c().b(true);
        this.googleMap.c().i(true);

        this.googleMap.c().c(true);
        this.googleMap.c().g(true);
        this.googleMap.c().d(true);
        this.googleMap.c().f(true);

        applyMapLayer(layersSpinner);
        updateTraffic();
        updateMyLocation();

        // resetMap performs the first data load and installs the info-window click handler.
        resetMap( null );

        // The adapter is installed last, after the first load has started.
        InfoWindowAdapter infoAdapter = new InfoWindowAdapter(getActivity());
        this.googleMap.a(infoAdapter);
    }

    public void loadImage( String url, final ImageView imageView) {
        // Nothing is requested for a null or empty URL. On error the callback only prints the
        // error, so the view keeps its previous image.
        // Every load uses the fragment's one request queue, which onDestroy stops.
        if( url != null && !url.isEmpty() ) {
            if( requestQueue == null )
                requestQueue = Volley.newRequestQueue( getContext() );
            // A maximum width and height of 0 ask for no downscaling; Volley delivers both
            // callbacks on the main thread, so the bitmap is set on the UI thread.
            requestQueue.add( new ImageRequest( url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }, 0, 0, ImageView.ScaleType.CENTER, null,
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }));
        }
    }

    /**
     * Called when an item in the layers spinner is selected.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Reapplies the layer from the spinner's current item and ignores the position argument.
        applyMapLayer(layersSpinner);
    }

    /**
     * Called when the "show menu" button is pressed.
     */
    public void showMenu(View view) {
        // A new menu is built each time and its checkboxes are seeded from the current flags, so
        // changes made elsewhere show up, such as updateMyLocation clearing showMyLocation.
        PopupMenu menu = new PopupMenu(getActivity(), view);
        menu.inflate(R.menu.menu_popup);
        menu.setOnMenuItemClickListener(menuItemListener);
        menu.getMenu().findItem(R.id.traffic).setChecked(showTraffic);
        menu.getMenu().findItem(R.id.my_location).setChecked(showMyLocation);
        menu.getMenu().findItem(R.id.cluster_mode).setChecked(MainActivity.clusterMode);
        menu.getMenu().findItem(R.id.online_mode).setChecked(MainActivity.onlineMode);
        menu.show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Do nothing.
    }

    /**
     * Does nothing before onCreateView has found the status view.
     */
    void setStatus( String str ) {
        if( statusMessage != null ) {
            statusMessage.setText( str );
        }
    }
    /**
     * Starts a fresh load for each enabled source; when both are enabled they run as two separate
     * tasks that share one status line.
     */
    public void refreshData() {
        if (!checkMapReady()) return;
        googleMap.b();
        if (showCameras) {
            setStatus("Loading traffic data...");
            fetchCameras();
        }
        if( showIncidents ) {
            setStatus("Loading traffic data...");
            fetchIncidents();
        }
    }
    /**
     * Reloads the data, animates to defaultLocation, rebuilds the cluster manager and replaces the
     * info-window click listener. Both load tasks deliver in onPostExecute, which runs on the main
     * thread after this method returns, so loadCameras sees the manager built here.
     */
    public void resetMap(View view) {
        if( ! checkMapReady() ) return;
        refreshData();
        CameraPosition position = new CameraPosition.Builder().target(
                defaultLocation )
                .a( defaultZoom ).c(0).b(0).build();
        CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(position);
        moveCamera( cameraUpdate );
        setupClusterManager();
        // Incidents are checked first and cameras second, so one click can open an incident popup
        // and then a camera popup if both look-ups match.
        googleMap.setOnInfoWindowClickListener(  new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                if( showIncidents ) {
                    String title = marker.c();
                    String content = marker.d();
                    if (title != null && content != null && showIncidents) {
                        showIncidentInfo(title, content, MainActivity.incidents);
                    }
                }
                if( showCameras ) {
                    final int numCams2 = MainActivity.cameras.size();
                    for( int index=0; index < numCams2; ++index ) {
                        Camera camera = MainActivity.cameras.get(index);
                        if( 0 == camera.location.compareToIgnoreCase(marker.d()) ) {
                            // Example: a camera whose file is "x.jpg" gives the traffic_image_root
                            // string followed by "/x.jpg". Both statics are set before
                            // showCameraPopup because the popup reads them.
                            imagePath = TrafficMapFragment.this.getString( R.string.traffic_image_root ) + "/" + camera.file;
                            selectedCameraName = marker.d();
                            showCameraPopup( getActivity(), camera.position );
                            return;
                        }
                    }
                }
            }

        });
    }
    /**
     * Matches the spinner's text against localized layer names; an unmatched name is logged and
     * leaves the map type as it was. Does nothing before the map exists.
     */
    private void applyMapLayer(Spinner spinner) {
        if (googleMap != null) {
            String selectedLayerName = (String) spinner.getSelectedItem();
            // Map types: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid
            if (selectedLayerName.equals(getString(R.string.normal))) {
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NORMAL);
            } else if (selectedLayerName.equals(getString(R.string.hybrid))) {
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_HYBRID);
            } else if (selectedLayerName.equals(getString(R.string.satellite))) {
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_SATELLITE);
            } else if (selectedLayerName.equals(getString(R.string.terrain))) {
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN);
            } else if (selectedLayerName.equals(getString(R.string.none_map))) {
                googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE);
            } else {
                Log.i("LDA", "Error setting layer with name " + selectedLayerName);
            }
        }
    }

    /**
     * Animated move with no completion callback.
     */
    private void moveCamera(CameraUpdate update) {
        moveCameraWithCallback(update, null);
    }

    /**
     * animateCamera runs with a 10 ms duration, so moves appear almost instant; a non-null
     * callback hears when the move finishes or is cancelled.
     */
    private void moveCameraWithCallback(CameraUpdate update, com.google.android.gms.maps.GoogleMap.CancelableCallback callback) {
        // Move the map camera.
        googleMap.animateCamera(update, 10, callback);
    }

    /**
     * A new task per call, since an AsyncTask instance can execute only once; the URL comes from
     * the traffic_incidents_link string resource.
     */
    private void fetchIncidents() {
        String[] myTaskParams = { getString(R.string.traffic_incidents_link) };
        new LoadIncidentsTask().execute( myTaskParams );
    }

    /**
     * Same for the camera list, using traffic_cam_link; the task itself chooses between this URL
     * and the bundled asset.
     */
    private void fetchCameras() {
        String[] myTaskParams = {getString(R.string.traffic_cam_link) };
        new LoadCamerasTask().execute(myTaskParams);
    }

    /**
     * Each lifecycle method forwards to the MapView only when onCreateView has created it.
     */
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

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.a();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.d();
        }
        // Stopping the queue ends its dispatchers, so image requests still pending get no
        // response.
        if (requestQueue != null) {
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

    /**
     * Passes the outgoing state to the MapView as well.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.b(outState);
        }
    }

}
