/*
 * Orders Camera objects by title in String natural order; compare casts both raw arguments to
 * Camera.
 */
package com.zenlalin.londontrafficcam;

import java.util.Comparator;

class NameComparator implements Comparator {

    public int compareByTitle(Camera a, Camera b) {
        return a.title.compareTo(b.title);
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByTitle((Camera) a, (Camera) b);
    }

}
