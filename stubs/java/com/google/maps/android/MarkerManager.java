// Stand-in for android-maps-utils clustering (its Google Maps base is itself a stand-in here): groups
// the items that lie close at the camera's zoom, renders them as item or cluster markers and dispatches
// marker clicks.
package com.google.maps.android;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkerManager {

    public static class Collection {
        private final List<Marker> markers = new ArrayList<>();

        public void add(Marker marker) {
            markers.add(marker);
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }

        public java.util.Collection<Marker> getMarkers() {
            return Collections.unmodifiableList(markers);
        }
    }
}
