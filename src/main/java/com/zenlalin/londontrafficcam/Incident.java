/*
 * Carries one disruption's feed fields as strings plus a map position, with no behaviour of its
 * own. MainActivity.incidents holds these for the pages that draw or list them.
 */
package com.zenlalin.londontrafficcam;

import com.google.android.gms.maps.model.LatLng;

/**
 * A traffic disruption from the incidents feed.
 */
public class Incident {
    public String id;
    public String status;
    public String severity;
    public String levelOfInterest;
    public String category;
    public String subCategory;
    public String startTime;
    public String endTime;
    public String location;
    public String corridor;
    public String comments;
    public String currentUpdate;
    public String lastModTime;
    public LatLng position;
}
