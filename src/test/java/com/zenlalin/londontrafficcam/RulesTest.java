package com.zenlalin.londontrafficcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenlalin.feed.FeedServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesTest extends AppTestBase {

    /**
     * Appends one camera element whose location is the view name plus " Rd". Only the available
     * flag, view and latitude vary; the file is always x.jpg and the longitude always -0.1. For
     * example, camera(xml, "yes", "Alpha", "51.4") gives location "Alpha Rd" and lat 51.4.
     */
    static void camera(StringBuilder xml, String available, String view, String lat) {
        xml.append("<camera available=\"").append(available).append("\"><location>").append(view)
                .append(" Rd</location><currentView>").append(view).append("</currentView><file>x.jpg</file><lat>")
                .append(lat).append("</lat><lng>-0.1</lng></camera>");
    }

    static List<String> titles(List<?> items) {
        List<String> titles = new ArrayList<String>();
        for (Object item : items)
            titles.add(item instanceof Camera ? ((Camera) item).title : ((ImageView) item).getContentDescription().toString());
        return titles;
    }

    @Test
    public void cameraParsersTakeAvailableInAnyCaseAndStopAtABadLatitude() throws Exception {
        // Four cameras in feed order Zeta, Alpha, Bad, Beta; Bad's latitude is not a number, and
        // Beta comes after it.
        StringBuilder xml = new StringBuilder("<syndicatedFeed><cameraList>");
        camera(xml, "TRUE", "Zeta", "51.5");
        camera(xml, "yes", "Alpha", "51.4");
        camera(xml, "true", "Bad", "north");
        camera(xml, "true", "Beta", "51.3");
        Path folder = Files.createTempDirectory("feed");
        Files.write(folder.resolve("jamcams-camera-list.xml"), xml.append("</cameraList></syndicatedFeed>").toString().getBytes("UTF-8"));
        // serve points the shared server at this folder for every later request, and starts the
        // server only if it is not running yet.
        FeedServer.serve(folder);
        // commit writes synchronously, so onlineMode is already true when launch() below starts
        // the activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putBoolean("onlineMode", true).commit();

        final TrafficMapFragment page = mapPage(launch().get());
        // The feed loads asynchronously, so the assertions wait until the map has at least one
        // marker.
        waitFor(() -> !markers(find(page, R.id.map)).isEmpty());
        // The main activity is expected to hold Alpha then Zeta, with no Beta after the bad
        // latitude, and to mark only Zeta on the map.
        assertEquals(Arrays.asList("Alpha", "Zeta"), titles(MainActivity.cameras));
        assertEquals(Arrays.asList("Zeta"), titles(markers(find(page, R.id.map))));

        final ViewActivity view = JobsTest.startViewActivity();
        waitFor(() -> !markers(view.findViewById(R.id.map)).isEmpty());
        // Once the view activity has loaded the same feed, the shared list is expected in feed
        // order, Zeta then Alpha, again with only Zeta marked.
        assertEquals(Arrays.asList("Zeta", "Alpha"), titles(MainActivity.cameras));
        assertEquals(Arrays.asList("Zeta"), titles(markers(view.findViewById(R.id.map))));
    }

    @Test
    public void incidentsWithoutEndTimeCorridorOrUpdateShowWithoutThem() throws Exception {
        final TrafficMapFragment page = mapPage(launch().get());
        showIncidents(page);
        // The sixth incident of the served feed lacks an end time, corridor and current update.
        // Each missing field is expected as an empty string rather than null, and the position
        // must match exactly, since the delta is 0.
        Incident works = MainActivity.incidents.get(5);
        assertEquals(Arrays.asList("", "", ""), Arrays.asList(works.endTime, works.corridor, works.currentUpdate));
        assertEquals(51.5311, works.position.latitude, 0);
        assertEquals(-0.1154, works.position.longitude, 0);

        tapInfoWindow(find(page, R.id.map), "Works");
        String text = ((TextView) latestPopup().getContentView().findViewById(R.id.content)).getText().toString();
        // The popup must keep the start and last-update lines and leave out the End Time and
        // Current Update labels entirely.
        assertTrue(text, text.contains("Start Time: 2026-12-15 T: 07:30") && text.contains("Last Update: 2026-12-15 T: 08:45"));
        assertFalse(text, text.contains("End Time") || text.contains("Current Update"));
    }

    @Test
    public void favouritesAreMatchedByLocationWithoutDuplicates() throws Exception {
        // The saved favourite's title ("Saved") differs from the served camera's, but its location
        // is the same. A ticked box below therefore shows that matching goes by location.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("favorites", "[{\"title\":\"Saved\",\"location\":\"Tower Bridge Approach\",\"file\":\"00001.03601.jpg\","
                        + "\"latitude\":51.5081,\"longitude\":-0.074}]").commit();
        MainActivity activity = launch().get();
        TrafficMapFragment page = mapPage(activity);
        // Waiting for all five cameras keeps the list and the map complete before anything is
        // checked.
        waitFor(() -> MainActivity.cameras.size() == 5);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.camera_list);
        // A fresh row for group 0, child 3 (null convertView) must come up with its favourite box
        // ticked.
        assertTrue(((CheckBox) list.getExpandableListAdapter().getChildView(0, 3, false, null, list)
                .findViewById(R.id.favorite)).isChecked());

        tapInfoWindow(find(page, R.id.map), "Tower Bridge N");
        CheckBox favourite = latestPopup().getContentView().findViewById(R.id.favorite);
        assertTrue(favourite.isChecked());
        // The two taps untick and then tick again. The result must be one favourite, not a
        // duplicate, now titled from the live camera rather than "Saved".
        tap(favourite);
        tap(favourite);
        assertEquals(1, MainActivity.favorites.size());
        assertEquals("Tower Bridge N", MainActivity.favorites.get(0).title);
    }

    @Test
    public void anUnknownMenuItemIsNotHandled() {
        TrafficMapFragment page = mapPage(launch().get());
        find(page, R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's click listener directly with an extra item "Other", id 1, added here,
        // and expects it to return false.
        assertFalse(shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().add(0, 1, 0, "Other")));
    }
}
