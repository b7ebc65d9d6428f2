/*
 * Stores a spot category with French and US English names, a display order, a color and the
 * community it belongs to, as a Realm record fed from Parse objects and tracked through the LB
 * sync accessors. The Parse constructor also stores search forms of both names, made by
 * StringUtils.stringForSearch. getName and getNameTreated pick the French or English pair by
 * LocaleUtils.isFrench. findAll limits results to the current community and to rows not flagged
 * deleted, then orders them by order; save and deleteAll change stored rows.
 */
package studio.solsanor.wasteapp.model;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.utils.LocaleUtils;
import studio.solsanor.wasteapp.utils.StringUtils;

@RealmClass
public class SpotType implements LBParseRealmModel {

    @Required
    @PrimaryKey
    private String id;

    private String nameFrFr;
    private String nameEnUs;
    private String nameTreatedEnUs;
    private String nameTreatedFrFr;
    /**
     * Sort key for findAll, ascending.
     */
    private int order;
    private boolean hasCategory;
    private String color;
    private boolean deleted = false;
    /**
     * Starts false, unlike SpotLocation, which starts as in sync.
     */
    private boolean isSync = false;
    private Date updateAt;
    private String communityId;

    public SpotType() {
    }

    public SpotType(ParseObject parseSpotType) {
        this.id = parseSpotType.getObjectId();
        this.nameFrFr = parseSpotType.getString("name_fr_FR");
        this.nameEnUs = parseSpotType.getString("name_en_US");
        this.order = parseSpotType.getInt("order");
        this.hasCategory = parseSpotType.getBoolean("hasCategory");
        // The search forms are derived from the names read just above, so these lines must stay
        // after those reads.
        this.nameTreatedFrFr = StringUtils.stringForSearch(nameFrFr);
        this.nameTreatedEnUs = StringUtils.stringForSearch(nameEnUs);
        this.deleted = parseSpotType.getBoolean("deleted");
        this.updateAt = parseSpotType.getUpdatedAt();
        this.color = parseSpotType.getString("color");
        // The community pointer must be present; only its object id is kept, and baseQuery matches
        // on it.
        this.communityId = parseSpotType.getParseObject("community").getObjectId();
    }

    // ----------------------------------------------------------------------
    // Realm query
    // ----------------------------------------------------------------------

    public static SpotType findById(String spotTypeId) {
        // Unlike findAll, this lookup filters neither deleted rows nor community, so it can return
        // a soft-deleted type or one from another community.
        return RealmManager.getInstance().getRealm()
                .where(SpotType.class)
                .equalTo("id", spotTypeId)
                .findFirst();
    }

    public static List<SpotType> findAll(final Context context) {
        // Sorts the fetched results, so stored orders 3, 1, 2 come back as 1, 2, 3.
        return baseQuery(context).findAll().sort("order", Sort.ASCENDING);
    }

    @NonNull
    private static RealmQuery<SpotType> baseQuery(Context context) {
        // The community id is read from CurrentCommunityManager on every call, so switching
        // community changes later results without other work.
        return RealmManager.getInstance().getRealm()
                .where(SpotType.class)
                .notEqualTo("deleted", true)
                .equalTo("communityId", CurrentCommunityManager.INSTANCE.getCurrentCommunityId(context));
    }

    public static void save(final List<SpotType> spotTypes) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // copyToRealmOrUpdate replaces rows whose ids match and inserts the rest, all
                    // in one transaction; the instance is closed in finally.
                    realm.copyToRealmOrUpdate(spotTypes);
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public static void deleteAll() {
        RealmManager.deleteClass(SpotType.class);
    }

    // ----------------------------------------------------------------------
    // Getter / Setter
    // ----------------------------------------------------------------------

    public String getId() {
        return id;
    }

    public String getName() {
        // Any locale other than French falls back to the US English name.
        if (LocaleUtils.isFrench()) {
            return nameFrFr;
        }
        //Default with english is en_US.
        return nameEnUs;
    }

    public boolean hasCategory() {
        return hasCategory;
    }

    /**
     * Uses the same locale rule as getName, so search forms match the language of the displayed
     * names.
     */
    public String getNameTreated() {
        if (LocaleUtils.isFrench()) {
            return nameTreatedFrFr;
        }
        //Default with English is en_US.
        return nameTreatedEnUs;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
