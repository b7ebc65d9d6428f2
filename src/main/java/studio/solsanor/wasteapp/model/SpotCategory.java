/*
 * Stores a spot category as a Realm record with French and US English texts, built from a Parse
 * object and kept in step by the synchronization manager. Each getter picks one of the two
 * language variants using LocaleUtils.isFrench(). Spot keeps only a category id and reads names
 * through findById here.
 */
package studio.solsanor.wasteapp.model;

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.studio_solsanor_wasteapp_model_SpotCategoryRealmProxyInterface;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.utils.LocaleUtils;
import studio.solsanor.wasteapp.utils.ModelUtils;
import studio.solsanor.wasteapp.utils.StringUtils;

public class SpotCategory implements LBParseRealmModel, studio_solsanor_wasteapp_model_SpotCategoryRealmProxyInterface {

	//region member
	@PrimaryKey
	@Index
	private String id;

	private Date updatedAt;
	private boolean deleted;

	private String nameFrFr;
	private String nameEnUs;
	private String nameTreatedFrFr;
	private String nameTreatedEnUs;
	private String descriptionFrFr;
	private String descriptionEnUs;

	/**
	 * Single text with no language variant, returned as is by getInformation.
	 */
	private String informations;

	private boolean isSync;
	//endregion

	//region constructor
	public SpotCategory() {
		// Instances Realm creates itself start as not deleted and not in sync.
		realmSet$deleted(false);
		realmSet$isSync(false);
	}

	public SpotCategory(ParseObject parseObject) {
		realmSet$deleted(false);
		realmSet$isSync(false);
		realmSet$id(parseObject.getObjectId());
		realmSet$nameFrFr(parseObject.getString("name_fr_FR"));
		realmSet$nameEnUs(parseObject.getString("name_en_US"));
		realmSet$descriptionFrFr(parseObject.getString("description_fr_FR"));
		realmSet$descriptionEnUs(parseObject.getString("description_en_US"));
		// Overrides the false set above with the server value; a missing "deleted" key reads as
		// false.
		realmSet$deleted(parseObject.getBoolean("deleted"));
		realmSet$informations(parseObject.getString("informations"));
		// The normalised names are derived only here, so later changes through realmSet$name...
		// leave them stale.
		realmSet$nameTreatedFrFr(StringUtils.stringForSearch(realmGet$nameFrFr()));
		realmSet$nameTreatedEnUs(StringUtils.stringForSearch(realmGet$nameEnUs()));
		realmSet$updatedAt(parseObject.getUpdatedAt());
	}
	//endregion

	//region request
	public static SpotCategory findById(String categoryId) {
		RealmQuery<SpotCategory> realmQuery = RealmManager.getInstance().getRealm().where(SpotCategory.class);
		// Returns deleted categories too, so a spot can still resolve its old category; a missing
		// id returns null.
		return realmQuery.equalTo("id", categoryId).findFirst();
	}

	public static List<SpotCategory> findAll() {
		RealmQuery<SpotCategory> realmQuery = RealmManager.getInstance().getRealm().where(SpotCategory.class);
		realmQuery = realmQuery.notEqualTo("deleted", true);
		// The sort field is named per locale by ModelUtils, so the order follows the language
		// shown by getName.
		return realmQuery.findAll().sort(ModelUtils.getLocalField("name"), Sort.ASCENDING);
	}
	//endregion

	//region transaction
	public static void save(final List<SpotCategory> spotCategories) {
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm transactionRealm) {
					// One transaction for the whole list; rows with an existing id are
					// overwritten.
					transactionRealm.copyToRealmOrUpdate(spotCategories);
				}
			});
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}
	//endregion

	public static void deleteAll() {
		// Removes every stored category, including those that spots still reference by id.
		RealmManager.deleteClass(SpotCategory.class);
	}

	public String getId() {
		return realmGet$id();
	}

	public String getName() {
		// Any locale that is not French falls back to the US English text.
		if (LocaleUtils.isFrench()) {
			return realmGet$nameFrFr();
		} else {
			return realmGet$nameEnUs();
		}
	}

	public String getNameTreated() {
		if (LocaleUtils.isFrench()) {
			return realmGet$nameTreatedFrFr();
		} else {
			return realmGet$nameTreatedEnUs();
		}
	}

	public String getInformation() {
		return realmGet$informations();
	}

	public String getDescription() {
		if (LocaleUtils.isFrench()) {
			return realmGet$descriptionFrFr();
		} else {
			return realmGet$descriptionEnUs();
		}
	}

	//region interface LBParseRealmModel
	@Override
	public String getLBLocalId() {
		return realmGet$id();
	}

	/**
	 * As in Spot, the local and server ids share one field, so setting either one overwrites the
	 * other.
	 */
	public void setLBLocalId(String localId) {
		realmSet$id(localId);
	}

	@Override
	public String getLBServerId() {
		return realmGet$id();
	}

	public void setLBServerId(String serverId) {
		realmSet$id(serverId);
	}

	@Override
	public Date getLBUpdatedAt() {
		return realmGet$updatedAt();
	}

	public void setLBUpdatedAt(Date updatedAt) {
		realmSet$updatedAt(updatedAt);
	}

	public boolean isLBDeleted() {
		// Soft-delete flag that findAll filters on; findById ignores it.
		return realmGet$deleted();
	}

	@Override
	public void setLBDeleted(boolean deleted) {
		realmSet$deleted(deleted);
	}

	@Override
	public boolean isLBInSync() {
		return realmGet$isSync();
	}

	@Override
	public void setLBInSync(boolean inSync) {
		realmSet$isSync(inSync);
	}
	//endregion

	@Override
	public boolean realmGet$deleted() {
		return deleted;
	}

	@Override
	public String realmGet$descriptionEnUs() {
		return descriptionEnUs;
	}

	@Override
	public String realmGet$descriptionFrFr() {
		return descriptionFrFr;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$informations() {
		return informations;
	}

	@Override
	public boolean realmGet$isSync() {
		return isSync;
	}

	@Override
	public String realmGet$nameEnUs() {
		return nameEnUs;
	}

	@Override
	public String realmGet$nameFrFr() {
		return nameFrFr;
	}

	@Override
	public String realmGet$nameTreatedEnUs() {
		return nameTreatedEnUs;
	}

	@Override
	public String realmGet$nameTreatedFrFr() {
		return nameTreatedFrFr;
	}

	@Override
	public Date realmGet$updatedAt() {
		return updatedAt;
	}

	@Override
	public void realmSet$deleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public void realmSet$descriptionEnUs(String descriptionEnUs) {
		this.descriptionEnUs = descriptionEnUs;
	}

	@Override
	public void realmSet$descriptionFrFr(String descriptionFrFr) {
		this.descriptionFrFr = descriptionFrFr;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$informations(String informations) {
		this.informations = informations;
	}

	@Override
	public void realmSet$isSync(boolean isSync) {
		this.isSync = isSync;
	}

	@Override
	public void realmSet$nameEnUs(String nameEnUs) {
		this.nameEnUs = nameEnUs;
	}

	@Override
	public void realmSet$nameFrFr(String nameFrFr) {
		this.nameFrFr = nameFrFr;
	}

	@Override
	public void realmSet$nameTreatedEnUs(String nameTreatedEnUs) {
		this.nameTreatedEnUs = nameTreatedEnUs;
	}

	@Override
	public void realmSet$nameTreatedFrFr(String nameTreatedFrFr) {
		this.nameTreatedFrFr = nameTreatedFrFr;
	}

	@Override
	public void realmSet$updatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}
}
