/*
 * Site is a selectable site record loaded from a Parse object and cached in Realm for lookup and
 * sync. It keeps French and US-English names plus a search-ready form of each, and the getters
 * pick one by the current locale. Static helpers read and write through Realm: `findAll` returns
 * non-deleted sites in their `order` sequence, and `save` writes a batch in one transaction.
 * Unlike Message, a Site has a single id that serves as both its local and server id for the sync
 * manager.
 */
package studio.solsanor.wasteapp.model;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.utils.LocaleUtils;
import studio.solsanor.wasteapp.utils.StringUtils;

@RealmClass
public class Site implements LBParseRealmModel, RealmModel {

    @PrimaryKey
    private String id;
    private String nameFrFr;
    private String nameEnUs;
    /**
     * Sort key used by `findAll`, read from the Parse "order" field.
     */
    private int order;
    private String division;
    private String country;
    private Date updatedAt;
    private boolean deleted;
    private boolean isSync;
    /**
     * Precomputed by StringUtils.stringForSearch at construction, so searches compare against a
     * prepared form rather than the display name.
     */
    private String nameTreatedFrFr;
    private String nameTreatedEnUs;

    public Site() {
        deleted = false;
        isSync = false;
    }

    public Site(ParseObject object) {
        deleted = false;
        isSync = false;
        id = object.getObjectId();
        nameFrFr = object.getString("name_fr_FR");
        nameEnUs = object.getString("name_en_US");
        order = object.getInt("order");
        division = object.getString("division");
        country = object.getString("country");
        // Derived once from the raw names; later changes to the names would not refresh these
        // fields.
        nameTreatedFrFr = StringUtils.stringForSearch(nameFrFr);
        nameTreatedEnUs = StringUtils.stringForSearch(nameEnUs);
        updatedAt = object.getUpdatedAt();
        // Overrides the false default set at the top of the constructor with the server's flag.
        deleted = object.getBoolean("deleted");
    }

    public static Site findById(String id) {
        return RealmManager.getInstance().getRealm().where(Site.class).equalTo("id", id).findFirst();
    }

    public static List<Site> findAll() {
        // `notEqualTo` on true keeps every row whose flag is not true, then orders by `order`,
        // lowest first.
        return RealmManager.getInstance().getRealm().where(Site.class).notEqualTo("deleted", true).findAll().sort("order", Sort.ASCENDING);
    }

    public static void save(final List<Site> listSites) {
        Realm realmTransaction = null;

        try {
            realmTransaction = Realm.getDefaultInstance();
            realmTransaction.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Existing rows with the same `id` are overwritten, and the default Realm is
                    // closed in the finally block.
                    realm.copyToRealmOrUpdate(listSites);
                }
            });
        } finally {
            if (realmTransaction != null) {
                realmTransaction.close();
            }
        }
    }

    public static void deleteAll() {
        RealmManager.deleteClass(Site.class);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Any locale that is not French falls back to the US-English name.
        if (LocaleUtils.isFrench()) {
            return nameFrFr;
        } else {
            return nameEnUs;
        }
    }

    public String getDivision() {
        return division;
    }

    public String getCountry() {
        return country;
    }

    public String getNameTreated() {
        if (LocaleUtils.isFrench()) {
            return nameTreatedFrFr;
        } else {
            return nameTreatedEnUs;
        }
    }

    @Override
    public String getLBLocalId() {
        return id;
    }

    /**
     * Local and server ids share the `id` field, so setting either one changes both.
     */
    public void setLBLocalId(String localId) {
        this.id = localId;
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
        return updatedAt;
    }

    public void setLBUpdatedAt(Date date) {
        this.updatedAt = date;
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
        this.isSync = inSync;
    }
}
