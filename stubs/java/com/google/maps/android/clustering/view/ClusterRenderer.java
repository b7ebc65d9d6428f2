// Stand-in for android-maps-utils clustering (its Google Maps base is itself a stand-in here): groups
// the items that lie close at the camera's zoom, renders them as item or cluster markers and dispatches
// marker clicks.
package com.google.maps.android.clustering.view;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

public interface ClusterRenderer<T extends ClusterItem> {
    void onClustersChanged(Set<? extends Cluster<T>> clusters);

    T getClusterItem(Marker marker);

    Cluster<T> getCluster(Marker marker);
}
