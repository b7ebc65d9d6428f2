// Stand-in for android-maps-utils clustering (its Google Maps base is itself a stand-in here): groups
// the items that lie close at the camera's zoom, renders them as item or cluster markers and dispatches
// marker clicks.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.view.ClusterRenderer;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups and renders synchronously inside cluster() on the calling thread, whereas the library
 * runs clustering on a background task; each run clears both marker collections and has the
 * renderer add markers again.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener {

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** Items closer than this many dp at the current zoom gather in one cluster. */
    private static final double CLUSTER_DISTANCE_DP = 100;

    private final GoogleMap map;
    private final List<T> items = new ArrayList<>();
    private final MarkerManager.Collection markers = new MarkerManager.Collection();
    private final MarkerManager.Collection clusterMarkers = new MarkerManager.Collection();
    private ClusterRenderer<T> renderer;
    private OnClusterClickListener<T> onClusterClickListener;
    private OnClusterItemClickListener<T> onClusterItemClickListener;
    private float clusteredZoom = -1;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(ClusterRenderer<T> renderer) {
        this.renderer = renderer;
    }

    public ClusterRenderer<T> getRenderer() {
        return renderer;
    }

    public MarkerManager.Collection getMarkerCollection() {
        return markers;
    }

    public MarkerManager.Collection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        onClusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        onClusterItemClickListener = listener;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void removeItem(T item) {
        items.remove(item);
    }

    /** Groups the items at the camera's zoom and renders them again. */
    public void cluster() {
        clusteredZoom = map.getCameraPosition().zoom;
        double scale = 256 * Math.pow(2, clusteredZoom);
        double distance = CLUSTER_DISTANCE_DP / scale;
        Set<T> done = Collections.newSetFromMap(new java.util.IdentityHashMap<T, Boolean>());
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        for (T item : items) {
            if (done.contains(item)) {
                continue;
            }
            double[] point = world(item.getPosition());
            StaticCluster<T> cluster = new StaticCluster<>(item.getPosition());
            for (T other : items) {
                double[] otherPoint = world(other.getPosition());
                if (!done.contains(other) && Math.abs(otherPoint[0] - point[0]) <= distance / 2
                        && Math.abs(otherPoint[1] - point[1]) <= distance / 2) {
                    cluster.add(other);
                    done.add(other);
                }
            }
            clusters.add(cluster);
        }
        markers.clear();
        clusterMarkers.clear();
        renderer.onClustersChanged(clusters);
    }

    /** The point on a world of side 1 (Web Mercator). */
    private static double[] world(LatLng position) {
        double x = position.longitude / 360 + 0.5;
        double sin = Math.sin(Math.toRadians(position.latitude));
        double y = 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5;
        return new double[]{x, y};
    }

    @Override
    public void onCameraIdle() {
        if (map.getCameraPosition().zoom != clusteredZoom) {
            cluster();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) {
            return onClusterItemClickListener != null && onClusterItemClickListener.onClusterItemClick(item);
        }
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && onClusterClickListener != null && onClusterClickListener.onClusterClick(cluster);
    }

    static class StaticCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng center;
        private final List<T> items = new ArrayList<>();

        StaticCluster(LatLng center) {
            this.center = center;
        }

        void add(T item) {
            items.add(item);
        }

        @Override
        public LatLng getPosition() {
            return center;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
