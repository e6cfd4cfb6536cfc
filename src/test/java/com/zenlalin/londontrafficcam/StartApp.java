/*
 * Runs as a test only so that Robolectric can host the app. Once the map page shows its first
 * marker, the whole window is drawn into an ARGB bitmap the size of the decor view and written at
 * PNG quality 100 to target/screenshot.png, whose absolute path is printed.
 */
package com.zenlalin.londontrafficcam;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under its host, Robolectric (the README's start command; not part of the test
 * run): launches MainActivity as the launcher does, with the feed stand-in serving, lets the map
 * page load, and saves the screen as a PNG under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        final MainActivity activity = launch().get();
        final TrafficMapFragment map = (TrafficMapFragment) activity.pagerAdapter.getItem(0);
        // Markers appear asynchronously; waiting for them keeps the picture from showing an empty
        // map.
        waitFor(() -> !markers(map.getView().findViewById(R.id.map)).isEmpty());
        View screen = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view has not been laid out to a non-zero width and
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of the map page: " + file);
    }
}
