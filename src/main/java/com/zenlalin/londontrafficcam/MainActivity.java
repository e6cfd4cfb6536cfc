/*
 * Starts the app by restoring the saved modes and favourites from private shared preferences, then
 * sets up a view pager over three fixed fragments. Static lists and flags hold the cameras,
 * favourites, incidents and modes, so every page and screen reads the same state. updateCameras
 * joins favourites to cameras by location string. saveSettings and saveFavorites write the state
 * back as booleans and a JSON array. onCreate calls loadSettings before it builds any page.
 */
package com.zenlalin.londontrafficcam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: a pager of the map (0), the camera list (1) and the favourites (2). Holds the
 * data that the pages share, and saves the settings and favourites.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so these lists and flags last as long as the process and are shared by every page
     * and activity without being passed around.
     */
    public static List<Camera> cameras = new ArrayList<Camera>();
    /**
     * Favourites are separate Camera objects rebuilt from preferences, and they are tied to
     * entries in cameras only by an equal location string, never by reference.
     */
    public static List<Camera> favorites = new ArrayList<Camera>();
    public static List<Incident> incidents = new ArrayList<Incident>();
    public static boolean clusterMode = false;
    public static boolean onlineMode = false;

    /**
     * The preferences file name and its keys. Renaming any of them leaves the values already saved
     * unread.
     */
    private static final String SETTINGS = "settings";
    private static final String CLUSTER_MODE = "clusterMode";
    private static final String ONLINE_MODE = "onlineMode";
    private static final String FAVORITES = "favorites";

    public PagesAdapter pagerAdapter;

    /**
     * Holds the three pages' own fragments, and getItem hands back those same instances, so the
     * pages can be refreshed through it.
     */
    public static class PagesAdapter extends FragmentPagerAdapter {
        /**
         * Built once with the adapter, so getItem returns the same three instances every time. A
         * position outside 0 to 2 makes the array index throw.
         */
        private final Fragment[] pages = {new TrafficMapFragment(), new CameraListFragment(), new FavoritesFragment()};

        PagesAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages[position];
        }

        @Override
        public int getCount() {
            return pages.length;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and the pages are created, so the fragments see the restored
        // modes and favourites from their first draw.
        loadSettings(this);
        setContentView(R.layout.activity_main);
        pagerAdapter = new PagesAdapter(getSupportFragmentManager());
        ((ViewPager) findViewById(R.id.pager)).setAdapter(pagerAdapter);
    }

    /**
     * Saves the cluster and online modes and the favourites.
     */
    public static void saveSettings(Context context) {
        // apply() writes to disk in the background, while reads made right after already see the
        // new values in memory.
        preferences(context).edit()
                .putBoolean(CLUSTER_MODE, clusterMode)
                .putBoolean(ONLINE_MODE, onlineMode)
                .putString(FAVORITES, favoritesJson())
                .apply();
    }

    /**
     * Writes only the favourites key and leaves the saved modes as they were.
     */
    public static void saveFavorites(Context context) {
        preferences(context).edit().putString(FAVORITES, favoritesJson()).apply();
    }

    /**
     * The camera in cameras with that location, or null.
     */
    public static Camera getCameraByLocation(String location) {
        // A linear search that returns the first camera whose location equals the argument
        // exactly, case included. When two cameras share a location, the later ones are never
        // returned.
        for (Camera camera : cameras) {
            if (camera.location.compareTo(location) == 0)
                return camera;
        }
        return null;
    }

    /**
     * Marks each camera as a favourite when favorites holds a camera with its location.
     */
    public static void updateCameras() {
        // Each camera is reset before the favourites are scanned, so a camera that was removed
        // from favorites loses its mark. The scan makes cameras times favourites comparisons, for
        // example 5 cameras and 2 favourites make 10.
        for (Camera camera : cameras) {
            camera.favorite = false;
            for (Camera favorite : favorites) {
                // The inner loop goes on after a match, which costs time but doesn't change the
                // result.
                if (camera.location.compareTo(favorite.location) == 0)
                    camera.favorite = true;
            }
        }
    }

    private static SharedPreferences preferences(Context context) {
        // MODE_PRIVATE makes the file readable by this app only.
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
    }

    /**
     * A favourite keeps what its row and ViewActivity need, so the favourites page works before
     * any camera list has loaded.
     */
    private static String favoritesJson() {
        JSONArray array = new JSONArray();
        // A JSONException ends the loop, so the string returned holds only the favourites written
        // before the failing one.
        try {
            for (Camera camera : favorites) {
                // Every favourite must have a position set, because its latitude and longitude are
                // read here.
                array.put(new JSONObject()
                        .put("title", camera.title)
                        .put("location", camera.location)
                        .put("file", camera.file)
                        .put("latitude", camera.position.latitude)
                        .put("longitude", camera.position.longitude));
            }
        } catch (JSONException e) {
            Log.e(MainActivity.class.getSimpleName(), "Favourites not saved: " + e.getMessage());
        }
        // With no favourites this is "[]", the same default that loadSettings reads when nothing
        // has been saved.
        return array.toString();
    }

    private static void loadSettings(Context context) {
        SharedPreferences preferences = preferences(context);
        // On a first run nothing is saved yet, so both modes default to false.
        clusterMode = preferences.getBoolean(CLUSTER_MODE, false);
        onlineMode = preferences.getBoolean(ONLINE_MODE, false);
        // Cleared first, so a second onCreate in the same process doesn't add the saved favourites
        // twice.
        favorites.clear();
        try {
            // A missing key gives an empty array, so a first run loads no favourites and raises no
            // error.
            JSONArray array = new JSONArray(preferences.getString(FAVORITES, "[]"));
            // A malformed entry stops the loop: the favourites read before it are kept, and that
            // entry and all later ones are dropped.
            for (int i = 0; i < array.length(); i++) {
                JSONObject saved = array.getJSONObject(i);
                Camera camera = new Camera();
                camera.title = saved.getString("title");
                camera.location = saved.getString("location");
                camera.file = saved.getString("file");
                camera.position = new LatLng(saved.getDouble("latitude"), saved.getDouble("longitude"));
                // A restored favourite has only title, location, file, position and this flag set,
                // and its other fields stay null.
                camera.favorite = true;
                favorites.add(camera);
            }
        } catch (JSONException e) {
            Log.e(MainActivity.class.getSimpleName(), "Favourites not read: " + e.getMessage());
        }
        // Marks any cameras already loaded, for example when the activity is created again while
        // cameras still holds a list. With an empty list it does nothing.
        updateCameras();
    }
}
