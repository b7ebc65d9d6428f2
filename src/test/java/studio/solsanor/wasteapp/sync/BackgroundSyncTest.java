/*
 * Checks how Parse classes are pulled into the local Realm store and kept up to date. syncAll
 * pulls from the server, and each class's row count in the store is compared with the server's. A
 * second run shows only changes are pulled: a row deleted locally stays gone, while a rename on
 * the server arrives. After the notification listeners of LBSyncOperator start, a Spot created on
 * the server through REST appears in the store with its public user and a conversation status.
 * Signed out, shared classes still sync but no spots or conversation statuses are stored.
 */
package studio.solsanor.wasteapp.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.parse.ParseUser;
import com.solsanor.lbsynchronization.LBSyncOperator;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Test;


import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.model.Building;
import studio.solsanor.wasteapp.model.Community;
import studio.solsanor.wasteapp.model.Site;
import studio.solsanor.wasteapp.model.Spot;
import studio.solsanor.wasteapp.model.SpotCategory;
import studio.solsanor.wasteapp.model.SpotType;
import studio.solsanor.wasteapp.model.SpotUserConversationStatus;

/** Job 21: the Parse classes pulled into the local store, incrementally, and followed live. */
public class BackgroundSyncTest extends AppTest {


    /**
     * Counts all rows of that class in the default Realm instance.
     */
    private static <T extends io.realm.RealmModel> int count(Class<T> clazz) {
        return Realm.getDefaultInstance().where(clazz).findAll().size();
    }

    @Test
    public void loggedInSyncFillsTheStorePullsChangesAndFollowsLiveQuery() throws Exception {
        String email = Backend.newEmail();
        Backend.newUser(email, true, "Green Campus");
        ParseUser.logIn(email, Backend.PASSWORD);
        String session = ParseUser.getCurrentUser().getSessionToken();

        Backend.syncAll();
        // Matching counts show the first run pulled every row of each of these classes.
        assertEquals(Backend.count("Community"), count(Community.class));
        assertEquals(Backend.count("Site"), count(Site.class));
        assertEquals(Backend.count("Building"), count(Building.class));
        assertEquals(Backend.count("SpotType"), count(SpotType.class));
        assertEquals(Backend.count("SpotCategory"), count(SpotCategory.class));

        // a second run pulls only what changed since the first: a row dropped locally stays away,
        // a site renamed on the server comes in renamed
        JSONObject site = Backend.first("Site", new JSONObject().put("order", 2));
        String siteId = site.getString("objectId");
        // Buildings are deleted only locally; the next run asks only for what changed, so none
        // come back and the count stays 0.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.where(Building.class).findAll().deleteAllFromRealm());
        // Both localized name fields are written, so getName returns the new name whichever of the
        // two it reads.
        Backend.master("PUT", "classes/Site/" + siteId, new JSONObject().put("name_en_US", "Lab site " + email).put("name_fr_FR", "Lab site " + email));
        Backend.syncAll();
        assertEquals(0, count(Building.class));
        assertEquals("Lab site " + email, Realm.getDefaultInstance().where(Site.class).equalTo("id", siteId).findFirst().getName());

        // a spot saved on the server reaches the store through LiveQuery, with its creator
        LBSyncOperator.INSTANCE.startServerNotificationListeners();
        // A fixed pause after starting the listeners, before anything is saved on the server.
        Thread.sleep(1500);
        String campus = Backend.communityId("Green Campus");
        // A type with hasCategory false is chosen, so the stored spot is expected to have no
        // category.
        JSONObject type = Backend.first("SpotType", new JSONObject().put("community", Backend.pointer("Community", campus)).put("hasCategory", false));
        JSONObject location = Backend.call("POST", "classes/SpotLocation", new JSONObject().put("address", "Library hall")
                .put("gpsCoordinates", new JSONObject().put("__type", "GeoPoint").put("latitude", 48.71).put("longitude", 2.17)), session);
        // Saved with the user's session rather than the master key, which is why the stored spot
        // is expected to have a public user.
        JSONObject spot = Backend.call("POST", "classes/Spot", new JSONObject().put("description", "Boxes " + email)
                .put("spotType", Backend.pointer("SpotType", type.getString("objectId")))
                .put("site", Backend.pointer("Site", siteId))
                .put("community", Backend.pointer("Community", campus))
                .put("spotLocation", Backend.pointer("SpotLocation", location.getString("objectId"))), session);
        String spotId = spot.getString("objectId");
        Backend.waitFor(() -> Spot.findById(spotId) != null);
        Spot stored = Spot.findById(spotId);
        assertEquals("Boxes " + email, stored.getDescription());
        assertNotNull(stored.getUserPublic());
        assertNull(stored.getSpotCategory());
        // The conversation status for the new spot arrives separately, so it gets its own wait.
        Backend.waitFor(() -> SpotUserConversationStatus.findBySpotId(spotId) != null);
    }

    @Test
    public void loggedOutSyncLeavesTheUserGroupAlone() throws Exception {
        assertNull(ParseUser.getCurrentUser());
        Backend.syncAll();
        assertEquals(Backend.count("Community"), count(Community.class));
        assertEquals(Backend.count("SpotType"), count(SpotType.class));
        // With no user, conversation statuses and spots stay empty while communities and spot
        // types still arrive.
        assertEquals(0, count(SpotUserConversationStatus.class));
        assertFalse(Realm.getDefaultInstance().where(Spot.class).findAll().iterator().hasNext());
    }
}
