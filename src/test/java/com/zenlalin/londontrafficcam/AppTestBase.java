/*
 * Gives the Robolectric tests a shared setup and helpers. Each test starts with the feed server
 * serving its default folder and the app's static state reset, launches MainActivity through the
 * launcher intent, and then drives it with clicks, menu choices and popups. waitFor pumps the main
 * looper and sleeps so that background loads can finish. The map helpers find markers as ImageView
 * children of the map view and fetch the GoogleMap by reflection.
 */
package com.zenlalin.londontrafficcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import com.google.android.gms.maps.GoogleMap;
import com.zenlalin.feed.FeedServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app as its launcher does, with the feed stand-in serving, and waits as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static state in MainActivity and the fragments lasts between tests in one process, so it is
     * reset before each test. favorites and the two modes are left alone here, because
     * loadSettings sets them on launch.
     */
    @Before
    public void resetSharedState() throws Exception {
        FeedServer.serve(FeedServer.DEFAULT_FOLDER);
        MainActivity.cameras.clear();
        MainActivity.incidents.clear();
        TrafficMapFragment.showTraffic = true;
        TrafficMapFragment.showMyLocation = true;
        ViewActivity.imageUrl = "";
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.zenlalin.londontrafficcam", MainActivity.class.getName());
        // setup() takes the activity through create, start, resume and visible, so the pages'
        // views exist when it returns.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Lets the main thread and the app's background loads run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 tries with a 20 ms sleep each, about 10 seconds plus the idling time, before
        // the test fails.
        for (int i = 0; i < 500; i++) {
            // Idling runs the work posted to the main thread, such as results handed back by
            // background loads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The marker views of a map, in the order they were added. */
    static List<ImageView> markers(View mapView) {
        List<ImageView> found = new ArrayList<ImageView>();
        ViewGroup map = (ViewGroup) mapView;
        // Children that aren't ImageViews are skipped, and the list keeps the map view's child
        // order.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView)
                found.add((ImageView) map.getChildAt(i));
        }
        return found;
    }

    static TrafficMapFragment mapPage(MainActivity activity) {
        return (TrafficMapFragment) activity.pagerAdapter.getItem(0);
    }

    static GoogleMap googleMap(Object mapOwner) {
        // Fragments keep their map in a field named googleMap and activities keep theirs in one
        // named map, so renaming either field breaks this lookup.
        return ReflectionHelpers.getField(mapOwner, mapOwner instanceof Fragment ? "googleMap" : "map");
    }

    static View find(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    /** A tap on the marker with that title, then on its info window. */
    static void tapInfoWindow(View mapView, String title) {
        for (ImageView marker : markers(mapView)) {
            if (title.equals(marker.getContentDescription())) {
                // The marker click is expected to add its info window as the map view's last
                // child, and that child is clicked next.
                marker.performClick();
                ViewGroup map = (ViewGroup) mapView;
                map.getChildAt(map.getChildCount() - 1).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no marker has that content description.
        fail("no marker " + title);
    }

    /** A tap on the map page's menu button, then on the item. */
    static boolean chooseMenuItem(TrafficMapFragment page, int itemId) {
        find(page, R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with the item and returns whether the listener
        // handled it.
        boolean handled = shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** A user's tap on a check box: pressed while it is clicked. */
    static void tap(CompoundButton box) {
        // The pressed state is set around the click, so code that checks isPressed to tell a
        // user's tap from a change made in code treats this as a user's tap.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** Options popup: incidents checked, then Refresh; waits for the feed's eight incidents. */
    static void showIncidents(TrafficMapFragment page) throws Exception {
        chooseMenuItem(page, R.id.options);
        tap((CompoundButton) latestPopup().getContentView().findViewById(R.id.traffic_incident));
        latestPopup().getContentView().findViewById(R.id.refresh).performClick();
        // Eight incidents plus the four available camera markers make twelve markers.
        waitFor(() -> MainActivity.incidents.size() == 8 && markers(find(page, R.id.map)).size() == 12);
    }

    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
