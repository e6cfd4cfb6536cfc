/*
 * Runs the app's main user journeys end to end under Robolectric against the feed server. It
 * covers the pager, loading and the map's layers, menu and modes, the camera and incident popups,
 * the camera list and favourites pages, ViewActivity, ImageActivity, and settings that outlive a
 * restart. Each test launches through AppTestBase and then waits on results a user can see: marker
 * counts, popup texts, started intents and saved preferences.
 */
package com.zenlalin.londontrafficcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JobsTest extends AppTestBase {
    /**
     * The base of every camera image URL the feed serves, so each expected link is this plus the
     * camera's file name.
     */
    static final String IMAGES = "http://localhost:8089/images/";

    @Test
    public void startShowsThePagesOwnFragments() {
        MainActivity activity = launch().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Only pages 0 and 1 are checked as added, because the pager creates the current page and
        // its neighbour, and page 2 is added only when it is reached.
        assertTrue(activity.getSupportFragmentManager().getFragments().containsAll(Arrays.asList(
                activity.pagerAdapter.getItem(0), activity.pagerAdapter.getItem(1))));
        assertTrue(activity.pagerAdapter.getItem(0) instanceof TrafficMapFragment);
        assertTrue(activity.pagerAdapter.getItem(2) instanceof FavoritesFragment);
    }

    @Test
    public void mapShowsTheAvailableCamerasSortedByTitleOnceLoaded() throws Exception {
        final List<Runnable> held = new ArrayList<Runnable>();
        // Background tasks are queued here instead of run, so the status keeps its loading text
        // until the test releases them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final TrafficMapFragment page = mapPage(launch().get());
        TextView status = (TextView) find(page, R.id.status_msg);
        assertEquals("Loading traffic data...", status.getText().toString());
        // The executor is restored before the held tasks run, so any tasks they start go through
        // the normal serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
        held.forEach(Runnable::run);
        waitFor(() -> !markers(find(page, R.id.map)).isEmpty());
        List<String> titles = new ArrayList<String>();
        for (ImageView marker : markers(find(page, R.id.map)))
            titles.add(marker.getContentDescription().toString());
        // Park Lane S is not available; "test" and empty views fall back to the location.
        assertEquals(Arrays.asList("Euston Rd/Gower St", "Holloway Rd N", "Tower Bridge N", "Vauxhall Cross"), titles);
        // Once loading ends, the status text is cleared.
        assertEquals("", status.getText().toString());
    }

    @Test
    public void layersSpinnerSetsTheMapType() {
        TrafficMapFragment page = mapPage(launch().get());
        Spinner layers = (Spinner) find(page, R.id.layers_spinner);
        int[] types = {1, 4, 2, 3, 0}; // normal, hybrid, satellite, terrain, none_map
        for (int i = 0; i < types.length; i++) {
            // Spinner position i should give map type types[i], and idling lets the selection
            // listener run before the map is read.
            layers.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(types[i], googleMap(page).getMapType());
        }
    }

    @Test
    public void menuSwitchesTrafficAndAsksForLocation() {
        MainActivity activity = launch().get();
        TrafficMapFragment page = mapPage(activity);
        GoogleMap map = googleMap(page);
        // Traffic starts on because resetSharedState sets showTraffic.
        assertTrue(map.isTrafficEnabled());
        assertTrue(chooseMenuItem(page, R.id.traffic));
        assertFalse(map.isTrafficEnabled());

        // With showMyLocation set, launching asks for fine location, and the layer stays off until
        // that permission is granted.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(map.isMyLocationEnabled());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        chooseMenuItem(page, R.id.my_location);
        assertTrue(map.isMyLocationEnabled());
    }

    @Test
    public void clusterModeDrawsEveryCameraAndIsSaved() throws Exception {
        MainActivity activity = launch().get();
        final TrafficMapFragment page = mapPage(activity);
        chooseMenuItem(page, R.id.cluster_mode);
        // The mode is saved as soon as it is chosen, so the preference already holds it before the
        // redraw finishes.
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("clusterMode", false));
        // Clustered, the unavailable camera is drawn too.
        waitFor(() -> markers(find(page, R.id.map)).size() == 5);
        tapInfoWindow(find(page, R.id.map), "Park Lane S");
        // The popup shows the location of the camera behind the tapped marker.
        assertEquals("Marble Arch", ((TextView) latestPopup().getContentView().findViewById(R.id.viewStr)).getText().toString());
    }

    @Test
    public void onlineModeLoadsTheFeedAndDefaultViewReturnsToLondon() throws Exception {
        final TrafficMapFragment page = mapPage(launch().get());
        // Four markers are the available cameras, before any mode is changed.
        waitFor(() -> markers(find(page, R.id.map)).size() == 4);
        chooseMenuItem(page, R.id.online_mode);
        tapInfoWindow(find(page, R.id.map), "Tower Bridge N");
        latestPopup().getContentView().findViewById(R.id.zoom_map).performClick();
        // The popup's map button zooms to level 15 on the camera.
        assertEquals(15, googleMap(page).getCameraPosition().zoom, 0);

        // The default view returns to zoom 10 on defaultLocation, and in online mode the reload
        // gives five markers.
        find(page, R.id.default_view).performClick();
        waitFor(() -> markers(find(page, R.id.map)).size() == 5);
        CameraPosition camera = googleMap(page).getCameraPosition();
        assertEquals(10, camera.zoom, 0);
        assertEquals(TrafficMapFragment.defaultLocation.latitude, camera.target.latitude, 0);
    }

    @Test
    public void optionsRefreshShowsIncidentsWithTheirCategoryIcons() throws Exception {
        final TrafficMapFragment page = mapPage(launch().get());
        chooseMenuItem(page, R.id.options);
        PopupWindow options = latestPopup();
        tap((CheckBox) options.getContentView().findViewById(R.id.traffic_incident));
        options.getContentView().findViewById(R.id.refresh).performClick();
        // Refresh closes the options popup before the load finishes.
        assertFalse(options.isShowing());
        // Twelve markers: four cameras and eight incidents.
        waitFor(() -> markers(find(page, R.id.map)).size() == 12);
        List<Integer> icons = new ArrayList<Integer>();
        for (ImageView marker : markers(find(page, R.id.map))) {
            // getCreatedFromResId tells which drawable resource each marker's icon came from, so
            // the camera icons can be filtered out.
            int icon = shadowOf(marker.getDrawable()).getCreatedFromResId();
            if (icon != R.drawable.camera_w)
                icons.add(icon);
        }
        // The feed's incidents in order; the second Works one is an Emergency.
        assertEquals(Arrays.asList(R.drawable.accident_m, R.drawable.breakdown_m, R.drawable.emergency_m,
                R.drawable.traffic_incident_m, R.drawable.hazard_m, R.drawable.road_work_marker_m,
                R.drawable.emergency_m, R.drawable.major_event_m), icons);
    }

    @Test
    public void cameraPopupShowsTheImageAndKeepsTheFavourite() throws Exception {
        MainActivity activity = launch().get();
        final TrafficMapFragment page = mapPage(activity);
        waitFor(() -> markers(find(page, R.id.map)).size() == 4);
        tapInfoWindow(find(page, R.id.map), "Holloway Rd N");
        final View popup = latestPopup().getContentView();
        // The popup shows the tapped camera's location.
        assertEquals("A1 Holloway Rd/Seven Sisters Rd", ((TextView) popup.findViewById(R.id.viewStr)).getText().toString());
        // The image loads asynchronously, so the test waits until a bitmap is set.
        waitFor(() -> ((ImageView) popup.findViewById(R.id.imageView)).getDrawable() instanceof BitmapDrawable);

        // Ticking favourite adds the camera and saves the favourites at once.
        tap((CheckBox) popup.findViewById(R.id.favorite));
        assertEquals("A1 Holloway Rd/Seven Sisters Rd", MainActivity.favorites.get(0).location);
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("favorites", "").contains("Seven Sisters"));

        // The zoom button starts ImageActivity with the camera's full image URL.
        popup.findViewById(R.id.zoom).performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(IMAGES + "00001.01251.jpg", image.getStringExtra(Intent.EXTRA_TEXT));
        // zoom_map centres the map on the camera's latitude.
        popup.findViewById(R.id.zoom_map).performClick();
        assertEquals(51.5531, googleMap(page).getCameraPosition().target.latitude, 0);
    }

    @Test
    public void incidentPopupShowsTheIncident() throws Exception {
        final TrafficMapFragment page = mapPage(launch().get());
        showIncidents(page);
        // The incident marker is found by its category title.
        tapInfoWindow(find(page, R.id.map), "Traffic Incidents");
        View popup = latestPopup().getContentView();
        assertEquals("Traffic Incidents - Collision", ((TextView) popup.findViewById(R.id.infoTitle)).getText().toString());
        String text = ((TextView) popup.findViewById(R.id.content)).getText().toString();
        assertTrue(text, text.startsWith("[A406] North Circular Road (E4) (Waltham Forest)"));
        assertTrue(text, text.contains("Status: [Active]") && text.contains("Severity: Moderate"));
        // The start and end times appear in the popup with a "T:" separator.
        assertTrue(text, text.contains("Start Time: 2026-12-15 T: 07:30") && text.contains("End Time: 2026-12-15 T: 18:00"));
        assertTrue(text, text.contains("Comments: Collision on North Circular Road.")
                && text.contains("Current Update: Traffic is moving slowly."));
        popup.findViewById(R.id.zoom_map).performClick();
        CameraPosition camera = googleMap(page).getCameraPosition();
        assertEquals(51.6133, camera.target.latitude, 0);
        assertEquals(-0.0046, camera.target.longitude, 0);
    }

    @Test
    public void cameraListKeepsFavouritesAndOpensTheCamera() throws Exception {
        MainActivity activity = launch().get();
        // Five cameras: the whole feed list, the unavailable one included.
        waitFor(() -> MainActivity.cameras.size() == 5);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.camera_list);
        assertEquals("London", list.getExpandableListAdapter().getGroup(0));
        // Child 1 of group 0 is the second camera in the list's order.
        View row = list.getExpandableListAdapter().getChildView(0, 1, false, null, list);
        assertEquals("Holloway Rd N", ((TextView) row.findViewById(R.id.title)).getText().toString());

        // Ticking and then unticking the same row's box adds and then removes the favourite. The
        // favourites page's list follows it, and the saved string ends as an empty JSON array.
        tap((CheckBox) row.findViewById(R.id.favorite));
        assertEquals(1, MainActivity.favorites.size());
        assertEquals(1, ((ListView) activity.findViewById(R.id.favorites_list)).getAdapter().getCount());
        tap((CheckBox) row.findViewById(R.id.favorite));
        assertEquals(0, MainActivity.favorites.size());
        assertEquals("[]", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("favorites", ""));

        // Tapping the camera opens ViewActivity with link and latitude passed as string extras.
        row.findViewById(R.id.traffic_camera).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(IMAGES + "00001.01251.jpg", view.getStringExtra("link"));
        assertEquals("51.5531", view.getStringExtra("latitude"));
    }

    @Test
    public void favouritesPageRemovesAFavouriteAndOpensTheCamera() throws Exception {
        MainActivity activity = launch().get();
        waitFor(() -> MainActivity.cameras.size() == 5);
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView cameras = activity.findViewById(R.id.camera_list);
        // Child 3 of group 0 is Tower Bridge N, made a favourite here from the camera list.
        tap((CheckBox) cameras.getExpandableListAdapter().getChildView(0, 3, false, null, cameras).findViewById(R.id.favorite));
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();

        ListView favourites = activity.findViewById(R.id.favorites_list);
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("Tower Bridge N", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.findViewById(R.id.traffic_camera).performClick();
        assertEquals(IMAGES + "00001.03601.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("link"));

        // Unticking on the favourites page removes the row, clears the mark on the matching camera
        // and saves an empty array.
        tap((CheckBox) row.findViewById(R.id.favorite));
        assertEquals(0, favourites.getAdapter().getCount());
        assertFalse(MainActivity.getCameraByLocation("Tower Bridge Approach").favorite);
        assertEquals("[]", activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("favorites", ""));
    }

    /**
     * Starts ViewActivity the way the list pages do, with link, latitude and longitude passed as
     * string extras.
     */
    static ViewActivity startViewActivity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewActivity.class)
                .putExtra("link", IMAGES + "00001.03601.jpg").putExtra("latitude", "51.5081").putExtra("longitude", "-0.0740");
        return Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
    }

    @Test
    public void viewActivityCentresOnItsCameraAndLoadsTappedCameras() throws Exception {
        final ViewActivity activity = startViewActivity();
        final ImageView image = activity.findViewById(R.id.imageView);
        // idleFor moves the main looper's clock on by 300 ms, so delayed camera moves run before
        // the map is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(51.5081, googleMap(activity).getCameraPosition().target.latitude, 0);
        // ViewActivity opens at zoom 15 on the camera given in its extras.
        assertEquals(15, googleMap(activity).getCameraPosition().zoom, 0);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable && markers(activity.findViewById(R.id.map)).size() == 4);
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.ad_view)).getText().toString());
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        tapInfoWindow(activity.findViewById(R.id.map), "Holloway Rd N");
        // Tapping a marker's info window sets the static imageUrl to that camera's image.
        assertEquals(IMAGES + "00001.01251.jpg", ViewActivity.imageUrl);
        // The drawable is cleared, so the wait below passes only after a new load.
        image.setImageDrawable(null);
        long dispatchers = volleyDispatchers();
        activity.findViewById(R.id.refresh).performClick();
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Each load reuses the screen's request queue, so no new dispatcher threads are left running.
        assertEquals(dispatchers, volleyDispatchers());
        activity.findViewById(R.id.zoom).performClick();
        assertEquals(IMAGES + "00001.01251.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    static long volleyDispatchers() {
        // Counts the live Volley NetworkDispatcher threads across the whole JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void viewActivityFollowsClusterAndOnlineModes() throws Exception {
        // The modes are set directly, as loadSettings would set them after a restart.
        MainActivity.clusterMode = true;
        MainActivity.onlineMode = true;
        final ViewActivity activity = startViewActivity();
        // Clustered, every camera of the feed is drawn, the unavailable one too.
        waitFor(() -> markers(activity.findViewById(R.id.map)).size() == 6);
        tapInfoWindow(activity.findViewById(R.id.map), "Blackwall Tunnel S");
        assertEquals(IMAGES + "00001.06514.jpg", ViewActivity.imageUrl);
    }

    @Test
    public void imageActivityShowsTheImageAtFullSize() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class)
                .putExtra(Intent.EXTRA_TEXT, IMAGES + "00001.01251.jpg");
        final ImageView image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get().findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // 352 is the served image's own width, which a 0 by 0 size limit leaves unscaled.
        assertEquals(352, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void settingsAndFavouritesOutliveARestart() throws Exception {
        ActivityController<MainActivity> first = launch();
        waitFor(() -> MainActivity.cameras.size() == 5);
        TrafficMapFragment page = mapPage(first.get());
        chooseMenuItem(page, R.id.online_mode);
        chooseMenuItem(page, R.id.cluster_mode);
        tapInfoWindow(find(page, R.id.map), "Euston Rd/Gower St");
        tap((CheckBox) latestPopup().getContentView().findViewById(R.id.favorite));
        // Destroying the first activity and clearing the static fields leaves only the saved
        // preferences to bring them back.
        first.pause().stop().destroy();
        MainActivity.clusterMode = false;
        MainActivity.onlineMode = false;
        MainActivity.favorites.clear();

        // loadSettings on this launch has to restore both modes and the favourite.
        MainActivity activity = launch().get();
        assertTrue(MainActivity.clusterMode);
        assertTrue(MainActivity.onlineMode);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView favourites = activity.findViewById(R.id.favorites_list);
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("Euston Rd/Gower St", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
