/*
 * Tracks, per spot, a conversation's unread message count and closed state as a Realm record built
 * from Parse objects and exposed through the LB sync accessors. Lookups use RealmManager's Realm:
 * by id, by spot id, or as all rows neither deleted nor closed, optionally ordered by spot id
 * descending. Each write opens its own default Realm inside a transaction and closes it in
 * finally. Only the single-item save catches and logs exceptions, so the list save and delete pass
 * failures on to the caller.
 */
package studio.solsanor.wasteapp.model;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.realm.RealmManager;

import timber.log.Timber;

@RealmClass
public class SpotUserConversationStatus implements LBParseRealmModel {

    private static final String TAG = "SpotUserConversationSt";

    @Required
    @PrimaryKey
    private String id;

    /**
     * Holds only the Parse object id of the linked spot, not the spot itself.
     */
    private String spotId;
    private int unreadMessagesCount;
    private boolean closed;
    private boolean deleted = false;
    private boolean isSync = false;
    private Date updateAt;

    public SpotUserConversationStatus() {
    }

    public SpotUserConversationStatus(ParseObject parseSpot) {
        this.id = parseSpot.getObjectId();
        // The spot pointer must be set on the Parse object, because getObjectId is called on it
        // directly.
        this.spotId = parseSpot.getParseObject("spot").getObjectId();
        this.unreadMessagesCount = parseSpot.getInt("unreadMessagesCount");
        this.closed = parseSpot.getBoolean("closed");
        this.deleted = parseSpot.getBoolean("deleted");
        this.updateAt = parseSpot.getUpdatedAt();
    }

    // ----------------------------------------------------------------------
    // Realm query
    // ----------------------------------------------------------------------

    public static SpotUserConversationStatus findById(String spotUserConversationStatusId) {
        // Does not filter deleted or closed rows, unlike findAll and findAllSorted.
        return RealmManager.getInstance().getRealm()
                .where(SpotUserConversationStatus.class)
                .equalTo("id", spotUserConversationStatusId)
                .findFirst();
    }

    public static RealmResults<SpotUserConversationStatus> findAllSorted() {
        // Keeps rows that are neither deleted nor closed and sorts them by spotId as text,
        // descending, so "b1" comes before "a9".
        return RealmManager
                .getInstance()
                .getRealm()
                .where(SpotUserConversationStatus.class)
                .notEqualTo("deleted", true)
                .notEqualTo("closed", true)
                .findAll()
                .sort("spotId", Sort.DESCENDING);
    }

    public static SpotUserConversationStatus findBySpotId(String spotId) {
        // Takes the first row for that spot even if it is deleted or closed, so callers must check
        // the flags themselves if they care.
        return RealmManager.getInstance().getRealm()
                .where(SpotUserConversationStatus.class)
                .equalTo("spotId", spotId)
                .findFirst();
    }

    public static RealmResults<SpotUserConversationStatus> findAll() {
        // Same filter as findAllSorted, but the results are left in Realm's stored order.
        return RealmManager
                .getInstance()
                .getRealm()
                .where(SpotUserConversationStatus.class)
                .notEqualTo("deleted", true)
                .notEqualTo("closed", true)
                .findAll();
    }

    public static void save(final SpotUserConversationStatus spotUserConversationStatus) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insertOrUpdate(spotUserConversationStatus);
                }
            });
        } catch (Exception e) {
            // The exception is logged and swallowed, so the caller cannot tell that the save
            // failed; the finally block still closes the instance.
            Timber.e(e, "save: ");
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void save(final List<SpotUserConversationStatus> spotUserConversationStatusList) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // The whole list goes in one transaction, so if it throws, none of the list is
                    // committed and the exception reaches the caller.
                    realm.insertOrUpdate(spotUserConversationStatusList);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void delete(final String id) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Removes matching rows outright, unlike the soft delete flag set by
                    // setLBDeleted; an unknown id deletes nothing.
                    realm
                            .where(SpotUserConversationStatus.class)
                            .equalTo("id", id)
                            .findAll()
                            .deleteAllFromRealm();
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void deleteAll() {
        RealmManager.deleteClass(SpotUserConversationStatus.class);
    }

    // ----------------------------------------------------------------------
    // Getter / Setter
    // ----------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public String getSpotId() {
        return spotId;
    }

    /**
     * Returns the count stored from Parse; nothing here recomputes it locally.
     */
    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    // ----------------------------------------------------------------------
    // LBParseRealmModel implementation
    // ----------------------------------------------------------------------

    @Override
    public String getLBLocalId() {
        return this.id;
    }

    @Override
    public void setLBLocalId(String lbLocalId) {
        this.id = lbLocalId;
    }

    @Override
    public String getLBServerId() {
        // Returns the same field as getLBLocalId, so both ids always match.
        return this.id;
    }

    @Override
    public void setLBServerId(String lbServerId) {
        this.id = lbServerId;
    }

    @Override
    public Date getLBUpdatedAt() {
        return this.updateAt;
    }

    @Override
    public void setLBUpdatedAt(Date date) {
        this.updateAt = date;
    }

    @Override
    public boolean isLBDeleted() {
        return this.deleted;
    }

    @Override
    public void setLBDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean isLBInSync() {
        return this.isSync;
    }

    @Override
    public void setLBInSync(boolean inSync) {
        this.isSync = inSync;
    }
}
