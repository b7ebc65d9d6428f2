/*
 * Message is a chat message tied to a spot and a community, stored in Realm and synced with Parse
 * through the LBParseRealmModel interface. Instances come from a Parse object or from local
 * fields, and static helpers write them in Realm transactions. A message carries two keys: `id` is
 * the server id and the primary key, and `localId` is the key the state helpers look up by. The
 * `isSending`, `isDirty` and `tempPictureKey` fields track a local send until the helpers clear
 * them. `getDateString` turns the stored date into a label for display.
 */
package studio.solsanor.wasteapp.model;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseFile;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.realm.RealmManager;

@RealmClass
public class Message implements LBParseRealmModel, RealmModel {

    @PrimaryKey
    private String id;
    /**
     * Key used by the send-state, dirty-flag and picture-key helpers; the constructors fall back
     * to `id` when no separate local id is given.
     */
    private String localId;
    private String spotId;
    private String communityId;
    private UserPublic senderPublic;
    private String text;
    private String imageURL;
    private Date date;
    /**
     * Key of a picture not yet uploaded; `removePictureKey` sets it back to null.
     */
    private String tempPictureKey;
    private boolean isSending;
    private boolean isDirty;
    private boolean isSync;
    /**
     * Soft-delete flag: `findMessagesBySpotId` skips messages where it is true, but
     * `deleteForSpot` removes them as well.
     */
    private boolean deleted;

    public Message() {
        isSync = false;
    }

    public Message(String id, String localId, String spotId, String communityId, UserPublic senderPublic, String text, String imageURL, Date date
            , String tempPictureKey, boolean isSending, boolean isDirty) {
        isSync = false;
        this.id = id;
        // With a null local id the server id stands in, so the lookups by `localId` still find the
        // row.
        this.localId = localId != null? localId : id;
        this.spotId = spotId;
        this.communityId = communityId;
        this.senderPublic = senderPublic;
        this.text = text;
        this.imageURL = imageURL;
        this.date = date;
        this.tempPictureKey = tempPictureKey;
        this.isSending = isSending;
        this.isDirty = isDirty;
    }

    public Message(ParseObject object) {
        isSync = false;
        id = object.getObjectId();
        // Uses the server's "syncId" as the local id when present; otherwise it reuses the object
        // id read just above.
        localId = object.getString("syncId") != null? object.getString("syncId") : getId();
        // Expects both "spot" and "community" pointers to be set on the Parse object, since their
        // ids are read directly.
        spotId = object.getParseObject("spot").getObjectId();
        communityId = object.getParseObject("community").getObjectId();
        if (object.getParseObject("senderPublic") != null) {
            senderPublic = new UserPublic(object.getParseObject("senderPublic"));
        }
        text = object.getString("text");
        List<ParseFile> parseFiles = object.getList("attachments");
        // Only the first attachment's URL is kept; an absent or empty list leaves `imageURL` null.
        if (parseFiles != null && !parseFiles.isEmpty()) {
            imageURL = ((ParseFile) object.getList("attachments").get(0)).getUrl();
        }
        // The creation time is stored here, and `getLBUpdatedAt` returns this same field.
        date = object.getCreatedAt();
        // A message loaded from the server is neither sending nor dirty.
        isSending = false;
        isDirty = false;
        deleted = object.getBoolean("deleted");
    }

    /**
     * Opens its own default Realm and always closes it in the finally block; an existing row with
     * the same `id` is replaced.
     */
    public static void saveMessage(final Message message) {
        Realm realmTransaction = null;

        try {
            realmTransaction = Realm.getDefaultInstance();
            realmTransaction.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insertOrUpdate(message);
                }
            });
        } finally {
            if (realmTransaction != null) {
                realmTransaction.close();
            }
        }
    }

    public static void saveMessages(final List<Message> listMessages) {
        Realm realmTransaction = null;

        try {
            realmTransaction = Realm.getDefaultInstance();
            realmTransaction.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.insertOrUpdate(listMessages);
                }
            });
        } finally {
            if (realmTransaction != null) {
                realmTransaction.close();
            }
        }
    }

    public static RealmResults<Message> findMessagesBySpotId(String spotId) {
        Realm realm = RealmManager.getInstance().getRealm();
        // Soft-deleted messages are filtered out, and the results are sorted oldest first so they
        // read in chat order.
        return realm.where(Message.class).equalTo("spotId", spotId).equalTo("deleted", false).findAll().sort("date", Sort.ASCENDING);
    }

    public static void putMessageInSendingState(final String localId, final boolean sending) {
        Realm realm = RealmManager.getInstance().getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Matches on `localId`, not the primary key, so it works for a message that has no
                // server id yet; with no match nothing changes.
                Message messageToUpdate = realm.where(Message.class).equalTo("localId", localId).findFirst();
                if (messageToUpdate != null) {
                    messageToUpdate.setSending(sending);
                    realm.insertOrUpdate(messageToUpdate);
                }
            }
        });
    }

    public static void putMessageNotDirty(final String localId) {
        Realm realm = RealmManager.getInstance().getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Same lookup by `localId` as the sending helper; clearing the flag marks the
                // local copy as matching the server.
                Message messageToUpdate = realm.where(Message.class).equalTo("localId", localId).findFirst();
                if (messageToUpdate != null) {
                    messageToUpdate.setDirty(false);
                    realm.insertOrUpdate(messageToUpdate);
                }
            }
        });
    }

    public static void deleteAll() {
        RealmManager.deleteClass(Message.class);
    }

    public static void deleteForSpot(final String spotId) {
        Realm realmTransaction = null;

        try {
            realmTransaction = Realm.getDefaultInstance();
            realmTransaction.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Removes every message for the spot, soft-deleted ones included, inside a
                    // single transaction.
                    RealmResults<Message> messages = realm.where(Message.class).equalTo("spotId", spotId).findAll();
                    if (messages != null) {
                        messages.deleteAllFromRealm();
                    }
                }
            });
        } finally {
            if (realmTransaction != null) {
                realmTransaction.close();
            }
        }
    }

    public static Message findMessageById(String id) {
        return RealmManager.getInstance().getRealm().where(Message.class).equalTo("id", id).findFirst();
    }

    public static void removePictureKey(final String localId) {
        Realm realm = RealmManager.getInstance().getRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Message messageToUpdate = realm.where(Message.class).equalTo("localId", localId).findFirst();
                if (messageToUpdate != null) {
                    messageToUpdate.setTempPictureKey(null);
                    realm.insertOrUpdate(messageToUpdate);
                }
            }
        });
    }

    public String getId() {
        return id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getCommunityId() {
        return communityId;
    }

    public UserPublic getSenderPublic() {
        return senderPublic;
    }

    public String getText() {
        return text;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Date getDate() {
        return date;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean sending) {
        isSending = sending;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public String getDateString(Context context) {

        // Get hours and minutes
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, date.getHours());
        calendar.set(Calendar.MINUTE, date.getMinutes());

        CharSequence timeString;
        // Follows the device's 12/24-hour setting: 14:05 gives "14:05" or "02:05 PM".
        if (DateFormat.is24HourFormat(context)) {
            timeString = DateFormat.format("HH:mm", calendar);
        } else {
            timeString = DateFormat.format("hh:mm a", calendar);
        }

        final CharSequence dateString;

        // Today and yesterday get a relative day label from DateUtils plus the time, e.g.
        // "Yesterday, 14:05"; older dates fall through to full date formatting.
        if (DateUtils.isToday(date.getTime()) || isYesterday(date.getTime())) {
            dateString = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS) + ", " + timeString;
        } else {
            Date now = new Date();

            // Same calendar year leaves the year out of the formatted date; other years include
            // it.
            if (now.getYear() == date.getYear()) {
                dateString = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_TIME);
            } else {
                dateString = DateUtils.formatDateTime(context, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
            }
        }
        return dateString.toString();
    }

    /**
     * Moves the current time back one day and compares year, month and day, so a date on the last
     * day of the previous month still counts when today is the first.
     */
    private boolean isYesterday(long timeInMillis) {
        Calendar yesterday = Calendar.getInstance();
        Calendar previousday = Calendar.getInstance();
        previousday.setTimeInMillis(timeInMillis);
        yesterday.add(Calendar.DATE, -1);
        return (yesterday.get(Calendar.YEAR) == previousday.get(Calendar.YEAR) && yesterday.get(Calendar.MONTH) == previousday.get(Calendar
            .MONTH) && yesterday.get(Calendar.DATE) == previousday.get(Calendar.DATE));
    }

    public String getTempPictureKey() {
        return tempPictureKey;
    }

    public void setTempPictureKey(String tempPictureKey) {
        this.tempPictureKey = tempPictureKey;
    }

    @Override
    public String getLBLocalId() {
        return localId;
    }

    /**
     * Local id for the sync manager is `localId`, while the server id below is `id`, so the two
     * can differ until the server assigns one.
     */
    public void setLBLocalId(String localId) {
        this.localId = localId;
    }

    @Override
    public String getLBServerId() {
        return id;
    }

    public void setLBServerId(String serverId) {
        this.id = serverId;
    }

    @Override
    public Date getLBUpdatedAt() {
        return date;
    }

    public void setLBUpdatedAt(Date date) {
        this.date = date;
    }

    public boolean isLBDeleted() {
        return deleted;
    }

    @Override
    public void setLBDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public boolean isLBInSync() {
        return isSync;
    }

    @Override
    public void setLBInSync(boolean inSync) {
        isSync = inSync;
    }
}
