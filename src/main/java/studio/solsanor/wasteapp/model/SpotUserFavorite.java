/*
 * Keeps the user's per-spot favorite flag both on the Parse server and in a local Realm copy.
 * setAsFavorite looks up the current user's newest server record for the spot, then creates or
 * updates it. Only after a successful server save does it write the record into Realm through
 * save. The local finders then answer favorite questions without a network call, and the
 * sync-model methods expose one id as both the local and the server id, next to a sync flag that
 * starts false.
 */
package studio.solsanor.wasteapp.model;

import android.content.Context;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.realm.RealmManager;

@RealmClass
public class SpotUserFavorite implements LBParseRealmModel {
    /**
     * Parse objectId of the server record; as the Realm primary key, saving a record with the same
     * id replaces the stored copy.
     */
    @PrimaryKey
    private String id;
    private String communityId;
    private String spotId;
    private boolean isFavorite;
    private Date updatedAt;
    /**
     * Sync flag read and written through the sync-model methods; both constructors leave it false.
     */
    private boolean isSync;

    public SpotUserFavorite() {
        super();
        isSync = false;
    }

    /**
     * Expects the object to carry non-null spot and community pointers, because their object ids
     * are read directly; the pointed-to objects need not be fetched.
     */
    public SpotUserFavorite(ParseObject object) {
        super();
        isSync = false;
        id = object.getObjectId();
        spotId = object.getParseObject("spot").getObjectId();
        isFavorite = object.getBoolean("isFavorite");
        updatedAt = object.getUpdatedAt();
        communityId = object.getParseObject("community").getObjectId();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public String getId() {
        return id;
    }

    public String getSpotId() {
        return spotId;
    }

    /**
     * Completion is reported only through saveCallback, which gets the Parse error, or null once
     * both the server save and the local write are done. The current Parse user must be logged in,
     * since its id is read without a check.
     */
    public static void setAsFavorite(Context context, Spot spot, boolean newFavoriteState, SaveCallback saveCallback) {
        ParseQuery query = ParseQuery.getQuery("SpotUserFavorite");
        query.whereEqualTo("user", ParseObject.createWithoutData("_User", ParseUser.getCurrentUser().getObjectId()));
        query.whereEqualTo("spot", ParseObject.createWithoutData("Spot", spot.getId()));
        // Newest first with a limit of one, so if several records exist for this user and spot,
        // only the most recently updated one is changed.
        query.addDescendingOrder("updatedAt");
        // NETWORK_ONLY skips the query cache, so the existence check reflects the server state.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setLimit(1);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    saveCallback.done(e);
                    return;
                }
                // No record yet: a new one is created with the current community, so it later
                // shows up in findAll for that community.
                if (objects.size() == 0) {
                    final ParseObject object = new ParseObject("SpotUserFavorite");
                    object.put("user", ParseUser.getCurrentUser());
                    object.put("spot", ParseObject.createWithoutData("Spot", spot.getId()));
                    object.put("community", ParseObject.createWithoutData("Community", CurrentCommunityManager.INSTANCE.getCurrentCommunityId(context)));
                    object.put("isFavorite", newFavoriteState);
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                saveCallback.done(e);
                            } else {
                                // Mirrored locally only after the server accepted it, so the Realm
                                // copy carries the server-assigned objectId and updatedAt.
                                save(new SpotUserFavorite(object));
                                saveCallback.done(null);
                            }
                        }
                    });
                } else {
                    objects.get(0).put("isFavorite", newFavoriteState);
                    objects.get(0).saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                saveCallback.done(e);
                            } else {
                                save(new SpotUserFavorite(objects.get(0)));
                                saveCallback.done(null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * A spot with no local record counts as not favorite.
     */
    public static boolean isSpotFavorite(Spot spot) {
        SpotUserFavorite spotUserFavorite = findBySpotId(spot.getId());
        if (spotUserFavorite == null) {
            return false;
        } else {
            return spotUserFavorite.isFavorite();
        }
    }

    /**
     * Matches on spot id alone, not on community; returns null when there is no local record.
     */
    public static SpotUserFavorite findBySpotId(String id) {
        return RealmManager.getInstance().getRealm().where(SpotUserFavorite.class).equalTo("spotId", id).findFirst();
    }

    /**
     * Only records flagged favorite in the currently selected community; results come from the
     * Realm held by RealmManager, not the short-lived instance used by save.
     */
    public static RealmResults<SpotUserFavorite> findAll(Context context) {
        return RealmManager.getInstance().getRealm().where(SpotUserFavorite.class).equalTo("isFavorite", true).equalTo("communityId", CurrentCommunityManager.INSTANCE.getCurrentCommunityId(context)).findAll();
    }

    public static RealmResults<SpotUserFavorite> findAllWithCommunityId(String communityId) {
        return RealmManager.getInstance().getRealm().where(SpotUserFavorite.class).equalTo("isFavorite", true).equalTo("communityId", communityId).findAll();
    }

    /**
     * Opens its own default Realm instance and closes it in finally, even if the transaction
     * throws; copyToRealmOrUpdate inserts, or overwrites by id.
     */
    public static void save(final SpotUserFavorite object) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    r.copyToRealmOrUpdate(object);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void save(final List<SpotUserFavorite> objects) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    r.copyToRealmOrUpdate(objects);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void deleteAll() {
        RealmManager.deleteClass(SpotUserFavorite.class);
    }

    /**
     * The local and server id are the same Parse objectId, so setting either one changes both.
     */
    @Override
    public String getLBLocalId() {
        return id;
    }

    public void setLBLocalId(String LBLocalId) {
        id = LBLocalId;
    }

    @Override
    public String getLBServerId() {
        return id;
    }

    public void setLBServerId(String LBServerId) {
        id = LBServerId;
    }

    @Override
    public Date getLBUpdatedAt() {
        return updatedAt;
    }

    public void setLBUpdatedAt(Date LBUpdatedAt) {
        updatedAt = LBUpdatedAt;
    }

    @Override
    public boolean isLBInSync() {
        return isSync;
    }

    @Override
    public void setLBInSync(boolean LBInSync) {
        isSync = LBInSync;
    }

    /**
     * Deletion is not tracked for this model: this always reports false, and the setter below
     * ignores its value.
     */
    public boolean isLBDeleted() {
        return false;
    }

    @Override
    public void setLBDeleted(boolean LBDeleted) {

    }
}
