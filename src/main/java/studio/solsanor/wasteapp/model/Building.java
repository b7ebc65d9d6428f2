/*
 * Realm-stored building record kept in step with a Parse server through the LBParseRealmModel
 * interface. A building is built from a Parse object, saved in batches with copyToRealmOrUpdate
 * keyed on id, and read back through static queries that skip deleted rows. Location is stored as
 * two doubles. The getters go through the realmGet$ accessors so that a Realm proxy subclass
 * overriding them reads from the database rather than the plain fields.
 */
package studio.solsanor.wasteapp.model;

import com.google.android.gms.maps.model.LatLng;
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.internal.RealmObjectProxy;
import io.realm.studio_solsanor_wasteapp_model_BuildingRealmProxyInterface;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.utils.StringUtils;

@RealmClass
public class Building implements LBParseRealmModel, studio_solsanor_wasteapp_model_BuildingRealmProxyInterface {

    @PrimaryKey
    private String id;
    private String siteId;
    private String buildingNumber;
    private String name;
    @Index
    private String nameTreated;

    private double latitude;
    private double longitude;

    private boolean deleted;
    private Date updatedAt;
    /**
     * Read and written only through the LB in-sync accessors. Both constructors start it false.
     */
    private boolean isSync;

    public Building()
    {
        // When the instance is a Realm proxy, its object context is injected first, so the
        // realmSet$ calls below go through the proxy.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$deleted(false);
        this.realmSet$isSync(false);
    }

    public Building(final ParseObject parseObject)
    {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.realmSet$deleted(false);
        this.realmSet$isSync(false);

        this.realmSet$id(parseObject.getObjectId());
        ParseObject site = parseObject.getParseObject("site");
        // site must be present on the Parse object, and its object id is the only part kept.
        this.realmSet$siteId(site.getObjectId());
        this.realmSet$buildingNumber(parseObject.getString("buildingNumber"));
        this.realmSet$name(parseObject.getString("name"));
        this.realmSet$nameTreated(StringUtils.stringForSearch(this.realmGet$name()));

        ParseGeoPoint location = parseObject.getParseGeoPoint("location");
        // Without a location both coordinates stay 0.0. That keeps this building out of getResults
        // and makes getLocation return (0, 0).
        if (location != null) {
            this.realmSet$latitude(location.getLatitude());
            this.realmSet$longitude(location.getLongitude());
        }
        this.realmSet$updatedAt(parseObject.getUpdatedAt());

        // Overwrites the false set above. A missing deleted key reads as false.
        this.realmSet$deleted(parseObject.getBoolean("deleted"));
    }

    /**
     * Return all Buildings which are not deleted and have a location, sorted by building number
     * @return RealmBase Buildings
     */
    public static RealmResults<Building> getResults()
    {
        Realm realm = RealmManager.getInstance().getRealm();
        // A building is excluded if either coordinate is exactly 0.0, not only when both are. For
        // example, latitude 0.0 with longitude 12.5 is dropped as well.
        RealmResults<Building> results = realm.where(Building.class).notEqualTo("deleted", true).notEqualTo("latitude", 0.0).notEqualTo("longitude", 0.0).findAll();
        // buildingNumber is a String, so the order is by text: "10" sorts before "9".
        results = results.sort("buildingNumber");

        return results;
    }

    /**
     * Find a building by his id
     * @param id
     * @return RealmBase Building or null if none
     */
    public static Building findById(String id)
    {
        Realm realm = RealmManager.getInstance().getRealm();
        // id is the primary key, so at most one row matches.
        return realm.where(Building.class).equalTo("id", id).findFirst();
    }

    /**
     * Find Buildings for a site
     * @param siteId
     * @return the non-deleted Buildings sorted by building number
     */
    public static List<Building> findBySiteId(String siteId)
    {
        Realm realm = RealmManager.getInstance().getRealm();
        // Unlike getResults, this keeps buildings that have no location.
        RealmResults<Building> results = realm.where(Building.class).equalTo("siteId", siteId).notEqualTo("deleted", true).findAll();
        return results.sort("buildingNumber", Sort.ASCENDING);
    }

    /***
     * Save a list of Building in local database
     * @param buildings the list of Building
     */
    public static void save(final List<Building> buildings) {
        Realm realm = null;
        try {
            // Opens its own default-instance Realm rather than the shared RealmManager one. It is
            // closed in finally, so it is released even when the transaction throws, and
            // executeTransaction cancels the transaction in that case.
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Rows whose id already exists are replaced; the others are inserted.
                    realm.copyToRealmOrUpdate(buildings);
                }
            });
        }
        finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Delete all Buildings in local database
     */
    public static void deleteAll() {
        RealmManager.deleteClass(Building.class);
    }

    // Getters
    public String getId() {
        return realmGet$id();
    }

    public Site getSite()
    {
        // Looks the site up by the stored siteId on every call rather than holding a link to it.
        return Site.findById(realmGet$siteId());
    }

    public String getBuildingNumber() {
        return realmGet$buildingNumber();
    }

    public LatLng getLocation() {
        return new LatLng(realmGet$latitude(), realmGet$longitude());
    }

    public String getName() {
        return realmGet$name();
    }

    public String getNameTreated() {
        return realmGet$nameTreated();
    }

    // LBParseRealmModel
    @Override
    public String getLBLocalId() {
        return realmGet$id();
    }

    /**
     * Local and server ids share the one id field, so setting either replaces both.
     */
    public void setLBLocalId(String lbLocalId) {
        this.realmSet$id(lbLocalId);
    }

    @Override
    public String getLBServerId() {
        return realmGet$id();
    }

    public void setLBServerId(String lbServerId) {
        this.realmSet$id(lbServerId);
    }

    @Override
    public Date getLBUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setLBUpdatedAt(Date lbUpdatedAt) {
        this.realmSet$updatedAt(lbUpdatedAt);
    }

    /**
     * This is the same field as the deleted flag that the static queries filter on.
     */
    public boolean isLBDeleted() {
        return realmGet$deleted();
    }

    @Override
    public void setLBDeleted(boolean lbDeleted) {
        this.realmSet$deleted(lbDeleted);
    }

    @Override
    public boolean isLBInSync() {
        return realmGet$isSync();
    }

    @Override
    public void setLBInSync(boolean lbInSync) {
        this.realmSet$isSync(lbInSync);
    }

    // Realm proxy accessors
    @Override
    public String realmGet$buildingNumber() {
        return buildingNumber;
    }

    @Override
    public boolean realmGet$deleted() {
        return deleted;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isSync() {
        return isSync;
    }

    @Override
    public double realmGet$latitude() {
        return latitude;
    }

    @Override
    public double realmGet$longitude() {
        return longitude;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$nameTreated() {
        return nameTreated;
    }

    @Override
    public String realmGet$siteId() {
        return siteId;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$buildingNumber(String buildingNumber) {
        this.buildingNumber = buildingNumber;
    }

    @Override
    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isSync(boolean isSync) {
        this.isSync = isSync;
    }

    @Override
    public void realmSet$latitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$nameTreated(String nameTreated) {
        this.nameTreated = nameTreated;
    }

    @Override
    public void realmSet$siteId(String siteId) {
        this.siteId = siteId;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
