package com.zenlalin.londontrafficcam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlalin.feed.FeedServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Starts the app as its launcher does, with the feed stand-in serving, and waits as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void serveFeed() throws Exception {
        FeedServer.serve(FeedServer.DEFAULT_FOLDER);
    }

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
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    /** Lets the main thread and the app's background loads run until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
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
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof ImageView)
                found.add((ImageView) map.getChildAt(i));
        }
        return found;
    }
}
