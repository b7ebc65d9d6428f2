// Stand-in for android-maps-utils clustering (its Google Maps base is itself a stand-in here): groups
// the items that lie close at the camera's zoom, renders them as item or cluster markers and dispatches
// marker clicks.
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
