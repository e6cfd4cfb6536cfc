package com.zenlalin.londontrafficcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;

public class JobsTest extends AppTestBase {

    @Test
    public void startShowsThreePagesAndTheMapLoadsCameras() throws Exception {
        final MainActivity activity = launch().get();
        final TrafficMapFragment map = (TrafficMapFragment) activity.pagerAdapter.getItem(0);
        assertTrue(activity.pagerAdapter.getItem(1) instanceof CameraListFragment);
        assertTrue(activity.pagerAdapter.getItem(2) instanceof FavoritesFragment);
        waitFor(() -> markers(map.getView().findViewById(R.id.map)).size() == 4);
        assertEquals("", ((TextView) map.getView().findViewById(R.id.status_msg)).getText().toString());
    }
}
