// Stand-in for android-maps-utils clustering (its Google Maps base is itself a stand-in here): groups
// the items that lie close at the camera's zoom, renders them as item or cluster markers and dispatches
// marker clicks.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Adds new markers for every change with no animation, whereas the library's renderer reuses
 * markers and animates them between zoom levels.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int MIN_CLUSTER_SIZE = 4;

    private final GoogleMap map;
    private final ClusterManager<T> clusterManager;
    private final Map<Marker, T> markerItems = new IdentityHashMap<>();
    private final Map<Marker, Cluster<T>> markerClusters = new IdentityHashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.map = map;
        this.clusterManager = clusterManager;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    /**
     * Empty here, so cluster markers get no icon; the library's default sets an icon showing the
     * cluster's size.
     */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() > MIN_CLUSTER_SIZE;
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        markerItems.clear();
        markerClusters.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = map.addMarker(options);
                clusterManager.getClusterMarkerCollection().add(marker);
                markerClusters.put(marker, cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle());
                    if (item.getSnippet() != null) {
                        options.snippet(item.getSnippet());
                    }
                    onBeforeClusterItemRendered(item, options);
                    Marker marker = map.addMarker(options);
                    clusterManager.getMarkerCollection().add(marker);
                    markerItems.put(marker, item);
                }
            }
        }
    }

    @Override
    public T getClusterItem(Marker marker) {
        return markerItems.get(marker);
    }

    @Override
    public Cluster<T> getCluster(Marker marker) {
        return markerClusters.get(marker);
    }
}
