/*
 * Wraps a spot as a map clustering item that carries its id, type id, position, badge count and
 * description. adapt turns a query result of spots into markers, keeping only spots whose type is
 * switched on in the map filter. The badge count comes from the user's conversation status for the
 * spot when one exists, and otherwise from the spot's total message count. getTitle returns the id
 * so that a drawn map marker can be matched back to its spot by title.
 */
package studio.solsanor.wasteapp.cluster;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import studio.solsanor.wasteapp.manager.MapFilterManager;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotUserConversationStatus;

public class SpotMarker implements ClusterItem {
    private final String id;         // id of the spot
    private final String typeId;     // type id of the spot
    private final int badgeCount;    // unread (or total) message count, displayed on the marker
    private final LatLng position;   // a spot has a place
    private final String description;

    public SpotMarker(String id, String typeId, double latitude, double longitude, int badgeCount) {
        this.id = id;
        this.typeId = typeId;
        position = new LatLng(latitude, longitude);
        this.badgeCount = badgeCount;
        // Markers built from raw coordinates have an empty description, so a copy made through
        // copy() loses the original description.
        description = "";
    }

    public SpotMarker(Spot spot) {
        this.id = spot.getId();
        this.typeId = spot.getSpotTypeId();
        this.position = spot.getPosition();
        SpotUserConversationStatus spotUserConversationStatus = SpotUserConversationStatus.findBySpotId(id);
        // For example, a spot with 12 total messages and a status showing 3 unread gets a badge of
        // 3, while the same spot with no status row gets 12.
        badgeCount = spotUserConversationStatus != null ? spotUserConversationStatus.getUnreadMessagesCount() : spot.getTotalMessagesCount();
        description = spot.getDescription();
    }

    public static List<SpotMarker> adapt(Context context, RealmResults<Spot> spots) {
        // Sized for the whole query result, although filtering may keep fewer spots.
        List<SpotMarker> spotMarkers = new ArrayList<>(spots.size());
        // The filter map is read from the store once for all spots.
        HashMap<String, Boolean> filterList = MapFilterManager.INSTANCE.getSpotTypes(context);
        for (Spot spot : spots) {
            // A spot is kept only if its type id is present in the filter map and mapped to true;
            // a type missing from the map is dropped.
            if (filterList.containsKey(spot.getSpotTypeId()) &&
                    filterList.get(spot.getSpotTypeId())) {
                spotMarkers.add(new SpotMarker(spot));
            }
        }
        return spotMarkers;
    }

    public String getId() {
        return id;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        // Used to identify the marker among list of markers
        return id;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public String getDescription() {
        return description;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * Keeps the id, type and badge count but places the marker at the given coordinates.
     */
    public SpotMarker copy(double latitude, double longitude) {
        return new SpotMarker(this.id, this.typeId, latitude, longitude, this.badgeCount);
    }
}
