package studio.solsanor.wasteapp.cluster;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserConversationStatus;

/**
 * Cluster manager for spot markers that can also remove a batch of markers and refresh the icons
 * of markers already on the map.
 */
public class SpotClusterManager extends ClusterManager<SpotMarker> {
    public SpotClusterManager(Context mContext, GoogleMap googleMap) {
        super(mContext, googleMap);
    }

    /**
     * This method checks either all items in the cluster are placed in the same location or not.
     *
     * @param cluster we are going to check the items
     * @return true if the cluster has at least two items and all of them have the first one's
     * longitude and latitude, otherwise false.
     */
    public boolean itemsInSameLocation(Cluster<SpotMarker> cluster) {
        // get all items
        Collection<SpotMarker> items = cluster.getItems();
        // a cluster with fewer than two items is not considered as sharing a location
        boolean sameLocation = !(items.size() < 2);
        // check all items in the cluster
        if (sameLocation) {
            // try to compare all longitude and latitude
            Iterator<SpotMarker> iterator = items.iterator();
            // get the first item
            SpotMarker observedItem = iterator.next();
            double observedLongitude = observedItem.getPosition().longitude;
            double observedLatitude = observedItem.getPosition().latitude;

            // The loop stops at the first item that fails the check, so the remaining items are
            // never read.
            while (iterator.hasNext() && sameLocation) {
                // after first item we will start comparing latitude and longitude
                observedItem = iterator.next();
                // an item breaks the check when its longitude or its latitude differs
                sameLocation = Double.compare(observedLongitude, observedItem.getPosition().longitude) == 0 &&
                        Double.compare(observedLatitude, observedItem.getPosition().latitude) == 0;
            }
        }
        // An empty or single-item cluster returns false, because the size check skips the loop.
        return sameLocation;
    }


    public void removeItems(List<SpotMarker> markers) {
        for (SpotMarker spot : markers) {
            removeItem(spot);
        }
    }

    /**
     * Each value in tab is an index into spotUserConversationStatuses. The renderer must be a
     * SpotClusterRenderer or the cast below throws.
     */
    public void reloadMarker(Activity activity, List<SpotUserConversationStatus> spotUserConversationStatuses, int[] tab) {
        Collection<Marker> markers = getMarkerCollection().getMarkers();
        for (int i : tab) {
            // A spot not found locally leaves model null, so no marker is updated for that index.
            Spot model = Spot.findById(spotUserConversationStatuses.get(i).getSpotId());
            for (Marker marker : markers) {
                // Markers are matched by title against the spot id. Only the first match gets the
                // new icon, because of the break.
                if (model != null && TextUtils.equals(model.getId(), marker.getTitle())) {
                    SpotMarker spotMarker = new SpotMarker(model);
                    marker.setIcon(((SpotClusterRenderer) getRenderer()).getBitmapDescriptor(activity, spotMarker));
                    break;
                }
            }
        }
    }
}
