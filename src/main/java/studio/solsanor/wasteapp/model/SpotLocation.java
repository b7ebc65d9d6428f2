/*
 * Holds one spot's map position and address as a Realm record that can also travel through an
 * Android Parcel and be tracked by the LB sync accessors. A record is built from a Parse object,
 * from raw values stamped with the current time, or from a Parcel. save writes it to the default
 * Realm, and findById reads it back from RealmManager's Realm, skipping soft-deleted rows. The
 * deleted and isSync flags and updatedAt are the state that the sync getters and setters read and
 * write.
 */
package studio.solsanor.wasteapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

import com.google.android.gms.maps.model.LatLng;
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;

import java.util.Date;

import studio.solsanor.wasteapp.realm.RealmManager;

@RealmClass
public class SpotLocation implements Parcelable, LBParseRealmModel {

    /**
     * Local id and server id both map to this one field, so setting either one overwrites the
     * other.
     */
    @Required
    @PrimaryKey
    private String id;
    private double latitude;
    private double longitude;
    private String address;
    private boolean deleted = false;
    /**
     * Starts true, so a location made with the value constructor counts as in sync until
     * setLBInSync(false) is called.
     */
    private boolean isSync = true;
    private Date updatedAt;

    public SpotLocation() {
    }

    public SpotLocation(ParseObject parseSpotLocation) {
        this.id = parseSpotLocation.getObjectId();
        this.address = parseSpotLocation.getString("address");
        // gpsCoordinates must be set on the Parse object, because the point is dereferenced on the
        // next two lines without a check.
        ParseGeoPoint point = parseSpotLocation.getParseGeoPoint("gpsCoordinates");
        this.latitude = point.getLatitude();
        this.longitude = point.getLongitude();
        this.updatedAt = parseSpotLocation.getUpdatedAt();
        // Parse getBoolean yields false when the key is absent, so such rows load as not deleted.
        this.deleted = parseSpotLocation.getBoolean("deleted");
    }

    public SpotLocation(String spotLocationId, String address, double latitude, double longitude) {
        this.id = spotLocationId;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        // Stamps the record with the current time.
        this.updatedAt = new Date();
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }


    // ----------------------------------------------------------------------
    // Realm query
    // ----------------------------------------------------------------------

    public static SpotLocation findById(String spotLocationId) {
        // Soft-deleted rows are hidden, so a stored id flagged as deleted yields the same result
        // as an unknown id.
        return RealmManager.getInstance().getRealm()
                .where(SpotLocation.class)
                .equalTo("id", spotLocationId)
                .notEqualTo("deleted", true)
                .findFirst();
    }

    public static void save(final SpotLocation spotLocation) {
        Realm realm = null;
        try {
            // Opens its own default instance rather than using RealmManager's, and the finally
            // block closes it even if the transaction throws; insertOrUpdate replaces any row with
            // the same id.
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 -> realm1.insertOrUpdate(spotLocation));
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    // ----------------------------------------------------------------------
    // Creator
    // ----------------------------------------------------------------------

    public static final Creator<SpotLocation> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SpotLocation>() {
        @Override
        public SpotLocation createFromParcel(Parcel in, ClassLoader loader) {
            return new SpotLocation(in);
        }

        @Override
        public SpotLocation[] newArray(int size) {
            return new SpotLocation[size];
        }
    });

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change to either method
     * must be mirrored in the other.
     */
    public SpotLocation(Parcel in) {
        this.id = in.readString();
        this.address = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.updatedAt = new Date(in.readLong());
        // A byte of 1 means true, and any other value means false.
        this.deleted = in.readByte() == 1;
        this.isSync = in.readByte() == 1;
    }

    // ----------------------------------------------------------------------
    // Parcelable
    // ----------------------------------------------------------------------

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // updatedAt must be non-null here, so an instance from the no-argument constructor must
        // get setLBUpdatedAt before it is parcelled.
        dest.writeLong(updatedAt.getTime());
        dest.writeByte(deleted ? (byte) 1 : 0);
        dest.writeByte(isSync ? (byte) 1 : 0);
    }

    // ----------------------------------------------------------------------
    // Getter / Setter
    // ----------------------------------------------------------------------

    @Override
    public Date getLBUpdatedAt() {
        return updatedAt;
    }

    public void setLBUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public boolean isLBInSync() {
        return isSync;
    }

    @Override
    public void setLBInSync(boolean inSync) {
        isSync = inSync;
    }

    public boolean isLBDeleted() {
        return deleted;
    }

    @Override
    public void setLBDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String getLBLocalId() {
        return id;
    }

    public void setLBLocalId(String id) {
        this.id = id;
    }

    /**
     * Returns the same id as getLBLocalId, since one field serves both.
     */
    @Override
    public String getLBServerId() {
        return id;
    }

    public void setLBServerId(String id) {
        this.id = id;
    }
}
