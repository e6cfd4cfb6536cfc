/*
 * Reads an image URL from the intent that started it, fetches the image on a Volley queue that the
 * activity owns, and puts the decoded bitmap into the screen's ImageView. The queue is created in
 * onCreate and stopped in onDestroy.
 */
package com.zenlalin.londontrafficcam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Shows the image at the URL in Intent.EXTRA_TEXT at full size.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * Owned by this screen, so it is stopped in onDestroy and its dispatcher threads end with the
     * screen.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        // Final, so the anonymous response listener can set the bitmap on it.
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        String url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // As on the other screens, nothing is requested for an empty URL, and on error the view
        // stays empty. A maximum width and height of 0 decode the image at full size.
        requestQueue = Volley.newRequestQueue(this);
        // A missing or empty extra leaves the image view empty, and no request is made.
        if (url != null && !url.isEmpty())
            requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }, 0, 0, ImageView.ScaleType.CENTER, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Only logs the failure, so the user is left with an empty image view.
                    error.printStackTrace();
                }
            }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even when no request was added, because onCreate always creates the queue.
        requestQueue.stop();
    }
}
