/*
 * Wraps ActivityCompat.requestPermissions for a single permission and, if asked, closes the
 * activity right after the request is made.
 */
package com.zenlalin.util;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks the user for one permission. The answer goes to the activity's
 * onRequestPermissionsResult with the given request id.
 */
public class PermissionRequester {
    public static void requestPermission(AppCompatActivity activity, int requestId, String permission,
                                         boolean finishActivity) {
        // The request is asynchronous, so a finish() that follows runs at once without waiting for
        // the user's answer.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestId);
        // Callers that can't go on without the permission close the activity once it is asked for.
        if (finishActivity)
            activity.finish();
    }
}
