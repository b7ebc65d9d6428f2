/*
 * Holds one reported spot as a Realm record built from a Parse server object, plus static queries
 * and write transactions over the stored spots. Parse pointers are kept as id strings for type,
 * category, site, building, community and location. The getters resolve those ids through each
 * model's findById, so they return data only when the related records are stored too. List queries
 * start from baseQuery, which drops soft-deleted rows and keeps the current community, then apply
 * the shared default sort. Each write opens the default Realm, runs one transaction and closes it.
 */
package studio.solsanor.wasteapp.model;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.maps.model.LatLng;
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel;
import com.parse.ParseFile;
import com.parse.ParseObject;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.Ignore;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.studio_solsanor_wasteapp_model_SpotRealmProxyInterface;

import java.util.Date;
import java.util.List;

import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.manager.CurrentCommunityManager;
import studio.solsanor.wasteapp.realm.RealmManager;
import studio.solsanor.wasteapp.utils.ModelUtils;
import studio.solsanor.wasteapp.utils.StringUtils;

/**
 * Every getter and constructor reads and writes through the realmGet$/realmSet$ accessors rather
 * than the fields directly, so a managed instance routes them to its stored row while an unmanaged
 * one uses the plain fields below.
 */
public class Spot implements LBParseRealmModel, studio_solsanor_wasteapp_model_SpotRealmProxyInterface {

	//region member
	@PrimaryKey
	@Index
	private String id;

	/**
	 * Soft-delete flag: baseQuery and the community queries skip rows where it is true, whereas
	 * delete removes the row outright.
	 */
	private boolean deleted;

	/**
	 * Server-built search text per language; findFor matches against whichever of the two
	 * ModelUtils names for the current locale.
	 */
	private String searchIndexFrFr;
	private String searchIndexEnUs;
	private String description;

	private Date createdAt;
	private Date updatedAt;

	/**
	 * Also serves as the badge count when no conversation status exists for this spot, see
	 * getBadgeCount.
	 */
	private int totalMessagesCount;

	private String spotTypeId;

	private String spotCategoryId;

	private String siteId;
	private String buildingId;

	private String floorRoom;

	private String communityId;

	/**
	 * Only the id is stored; getPosition resolves it to coordinates on demand.
	 */
	private String spotLocationId;
	// Cached from the spot location, not stored
	@Ignore
	private LatLng position;

	private String sourcePictureUrl;
	private String drawnPictureUrl;

	private int number;
	private boolean closed;

	/**
	 * Normalised copy of description, computed only in the two Parse constructors, so changing
	 * description through realmSet$description leaves it stale.
	 */
	private String descriptionTreated;

	/**
	 * Linked object rather than an id, so queries can filter on the path "userPublic.id" and
	 * saving a spot also writes this profile.
	 */
	private UserPublic userPublic;

	/**
	 * Starts false in every constructor and changes only through setLBInSync.
	 */
	private boolean isSync;

	/**
	 * Parallel to defaultOrder, index by index: closed ascending puts open spots (false) before
	 * closed ones (true), then updatedAt descending lists the newest first within each group.
	 */
	private static String[] defaultSortBy = {"closed", "updatedAt"};
	private static Sort[] defaultOrder = {Sort.ASCENDING, Sort.DESCENDING};
	//endregion

	public Spot() {
		// Used by Realm when it creates instances itself; only the sync flag is set and every
		// other field keeps its Java default.
		realmSet$isSync(false);
	}

	//region constructor
	public Spot(ParseObject parseObject) {
		// The spotType, site, community, spotLocation and userPublic pointers are dereferenced
		// without a check, so the server object must carry all of them. Category, building and
		// both pictures are optional and leave their fields null when absent.
		realmSet$isSync(false);
		realmSet$id(parseObject.getObjectId());
		realmSet$deleted(parseObject.getBoolean("deleted"));
		realmSet$description(parseObject.getString("description"));
		realmSet$spotTypeId(parseObject.getParseObject("spotType").getObjectId());
		if (parseObject.getParseObject("spotCategory") != null) {
			realmSet$spotCategoryId(parseObject.getParseObject("spotCategory").getObjectId());
		}
		realmSet$siteId(parseObject.getParseObject("site").getObjectId());
		realmSet$communityId(parseObject.getParseObject("community").getObjectId());
		if (parseObject.getParseObject("building") != null) {
			realmSet$buildingId(parseObject.getParseObject("building").getObjectId());
		}
		realmSet$floorRoom(parseObject.getString("floorRoom"));
		realmSet$spotLocationId(parseObject.getParseObject("spotLocation").getObjectId());
		setPictureUrls(parseObject);
		realmSet$closed(parseObject.getBoolean("closed"));
		realmSet$number(parseObject.getInt("number"));
		realmSet$createdAt(parseObject.getCreatedAt());
		realmSet$updatedAt(parseObject.getUpdatedAt());

		realmSet$userPublic(new UserPublic(parseObject.getParseObject("userPublic")));

		realmSet$totalMessagesCount(parseObject.getInt("totalMessagesCount"));
		realmSet$descriptionTreated(StringUtils.stringForSearch(realmGet$description()));
		realmSet$searchIndexEnUs(parseObject.getString("search_index_en_US"));
		realmSet$searchIndexFrFr(parseObject.getString("search_index_fr_FR"));
	}

	public Spot(ParseObject pin, SpotType type,
	            SpotCategory spotCategory, Site site,
	            Building building) {
		realmSet$isSync(false);
		// Type, site and the pin's community must be non-null, while category and building may be null. The
		// creator is the signed-in user, whose public profile is stored locally, and the picture
		// URLs are read from the saved pin's files as in the other constructor.
		realmSet$id(pin.getObjectId());
		realmSet$description(pin.getString("description"));
		realmSet$spotTypeId(type.getId());
		if (spotCategory != null) {
			realmSet$spotCategoryId(spotCategory.getId());
		}
		realmSet$siteId(site.getId());
		realmSet$communityId(pin.getParseObject("community").getObjectId());
		if (building != null) {
			realmSet$buildingId(building.getId());
		}
		realmSet$floorRoom(pin.getString("floorRoom"));

		realmSet$spotLocationId(pin.getParseObject("spotLocation").getObjectId());
		setPictureUrls(pin);
		realmSet$userPublic(UserPublic.getMyPublic());
		realmSet$deleted(pin.getBoolean("deleted"));

		realmSet$closed(pin.getBoolean("closed"));
		realmSet$number(pin.getInt("number"));
		realmSet$createdAt(pin.getCreatedAt());
		realmSet$updatedAt(pin.getUpdatedAt());

		realmSet$totalMessagesCount(pin.getInt("totalMessagesCount"));
		realmSet$descriptionTreated(StringUtils.stringForSearch(realmGet$description()));
		realmSet$searchIndexEnUs(pin.getString("search_index_en_US"));
		realmSet$searchIndexFrFr(pin.getString("search_index_fr_FR"));
	}

	/**
	 * Either picture may be absent; its URL field is then left unchanged, which is null on a new
	 * instance.
	 */
	private void setPictureUrls(ParseObject parseObject) {
		ParseFile parseSourcePicture = parseObject.getParseFile("sourcePicture");
		if (parseSourcePicture != null) {
			realmSet$sourcePictureUrl(parseSourcePicture.getUrl());
		}
		ParseFile parseDrawnPicture = parseObject.getParseFile("drawnPicture");
		if (parseDrawnPicture != null) {
			realmSet$drawnPictureUrl(parseDrawnPicture.getUrl());
		}
	}
	//endregion

	//region request
	public static Spot findById(String idParam) {
		// Closed spots are excluded, so a closed id returns null here. Neither deleted nor
		// community is checked.
		RealmQuery<Spot> realmQuery = RealmManager.getInstance().getRealm().where(Spot.class)
				.notEqualTo("closed", true);
		return realmQuery.equalTo("id", idParam).findFirst();
	}

	/**
	 * Same lookup without the closed filter, for screens that must still open a closed spot.
	 */
	public static Spot findByIdClosedIncluded(String idParam) {
		RealmQuery<Spot> realmQuery = RealmManager.getInstance().getRealm().where(Spot.class);
		return realmQuery.equalTo("id", idParam).findFirst();
	}

	public static RealmResults<Spot> findAll(Context context) {
		RealmQuery<Spot> realmQuery = Spot.baseQuery(context);
		// Besides the base filters, closed spots are left out; the sort is applied to the results
		// after the query runs.
		RealmResults<Spot> results = realmQuery.notEqualTo("closed", true).findAll();
		results = results.sort(defaultSortBy, defaultOrder);
		return results;
	}

	public static RealmResults<Spot> findMySpot(Context context, String userId) {
		// Unlike findAll, closed spots stay in. The owner is the signed-in user's public profile,
		// matched through the linked userPublic object.
		RealmQuery<Spot> realmQuery = Spot.baseQuery(context);
		realmQuery.equalTo("userPublic.id", UserPublic.getMyPublic().getId());
		RealmResults<Spot> results = realmQuery.findAll();
		results = results.sort(defaultSortBy, defaultOrder);
		return results;
	}

	public static List<Spot> findFor(Context context, String searchText) {
		RealmQuery<Spot> query = Spot.baseQuery(context);
		// The field name is chosen per locale, so switching language searches the other index.
		// Only substrings of that stored index match.
		query = query.notEqualTo("closed", true)
				.contains(ModelUtils.getLocalField("searchIndex"), searchText);
		RealmResults<Spot> results = query.findAll();
		results = results.sort(defaultSortBy, defaultOrder);
		return results;
	}

	public static RealmResults<Spot> findAllByIds(Context context, String[] ids) {
		RealmQuery<Spot> realmQuery = Spot.baseQuery(context);
		realmQuery = realmQuery.notEqualTo("closed", true);
		// RealmQuery adds the condition to the same query object, so the returned value need not
		// be reassigned.
		realmQuery.in("id", ids);
		RealmResults<Spot> results = realmQuery.findAll();
		results = results.sort(defaultSortBy, defaultOrder);
		return results;
	}
	//endregion

	private static RealmQuery<Spot> baseQuery(Context context) {
		// Shared start for the Context-based list queries: drops soft-deleted rows and keeps only
		// the community that CurrentCommunityManager reports for this context.
		RealmQuery<Spot> realmQuery = RealmManager.getInstance().getRealm().where(Spot.class)
				.notEqualTo("deleted", true);
		realmQuery.equalTo("communityId",
				CurrentCommunityManager.INSTANCE.getCurrentCommunityId(context));
		return realmQuery;
	}

	//region transaction
	public static void save(final Spot spot) {
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm transactionRealm) {
					// Inserts a new row or overwrites the row with the same primary key id; the
					// linked userPublic is written in the same transaction.
					transactionRealm.insertOrUpdate(spot);
				}
			});
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}

	public static void save(final List<Spot> spots) {
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm transactionRealm) {
					// Whole list in one transaction, so a failure in execute rolls back every spot
					// in it.
					transactionRealm.insertOrUpdate(spots);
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
				public void execute(Realm transactionRealm) {
					// A missing id finds nothing and the transaction commits with no change.
					Spot spot = transactionRealm.where(Spot.class).equalTo("id", id).findFirst();
					if (spot != null) {
						RealmObject.deleteFromRealm(spot);
					}
				}
			});
		} finally {
			if (realm != null) {
				realm.close();
			}
		}
	}
	//endregion

	public static RealmResults<Spot> findAllMySpotWithCommunityId(String currentCommunityId) {
		RealmQuery<Spot> realmQuery = RealmManager.getInstance().getRealm().where(Spot.class);
		// Same filters as findMySpot plus the closed filter, but with an explicit community id
		// instead of the Context lookup, and unsorted.
		RealmResults<Spot> spots = realmQuery.notEqualTo("deleted", true)
		                                     .notEqualTo("closed", true)
		                                     .equalTo("userPublic.id",
				                                     UserPublic.getMyPublic().getId())
		                                     .equalTo("communityId", currentCommunityId).findAll();
		return spots;
	}

	public static RealmResults<Spot> findAllWithCommunityId(String currentCommunityId) {
		RealmQuery<Spot> realmQuery = RealmManager.getInstance().getRealm().where(Spot.class);
		// Unsorted counterpart of findAll for a given community id.
		RealmResults<Spot> spots = realmQuery.notEqualTo("deleted", true)
		                                     .notEqualTo("closed", true)
		                                     .equalTo("communityId", currentCommunityId).findAll();
		return spots;
	}

	public static void deleteAll() {
		// Clears every stored spot regardless of community, closed or deleted state.
		RealmManager.deleteClass(Spot.class);
	}

	public String getId() {
		return realmGet$id();
	}

	public String getDescription() {
		return realmGet$description();
	}

	public String getDescriptionTreated() {
		return realmGet$descriptionTreated();
	}

	public SpotType getSpotType() {
		return SpotType.findById(realmGet$spotTypeId());
	}

	public String getSpotTypeId() {
		return realmGet$spotTypeId();
	}

	public String getCommunityId() {
		return realmGet$communityId();
	}

	public SpotCategory getSpotCategory() {
		return SpotCategory.findById(realmGet$spotCategoryId());
	}

	public boolean hasCategory() {
		// False also when the spot's type is not stored locally, since getSpotType then returns
		// null.
		SpotType spotType = getSpotType();
		return spotType != null && spotType.hasCategory();
	}

	public String getSpotCategoryDescription() {
		// The category is only read when the spot's type has categories and the category is
		// stored. Otherwise this returns null even if a category id is stored.
		if (hasCategory() && this.getSpotCategory() != null) {
			return this.getSpotCategory().getName();
		}
		return null;
	}

	public String getSpotLocationDescription() {
		// Empty string when the site is not stored, so callers can append it without a null check.
		String description = "";

		if (this.getSite() != null) {
			description += this.getSiteBuilding();
		}

		return description;
	}

	public Site getSite() {
		return Site.findById(this.realmGet$siteId());
	}

	public Building getBuilding() {
		return Building.findById(this.realmGet$buildingId());
	}

	public String getSiteBuilding() {
		// Needs a stored site; getSpotLocationDescription checks that first. With site "Main
		// campus" and building "B2" the result is "Main campus, B2", and without a building only
		// "Main campus".
		String description = this.getSite().getName();
		Building building = this.getBuilding();
		if (building != null) {
			description += ", " + building.getName();
		}
		return description;
	}

	public SpotLocation getSpotLocation() {
		return SpotLocation.findById(realmGet$spotLocationId());
	}

	public String getDrawnPictureUrl() {
		return this.realmGet$drawnPictureUrl();
	}

	public UserPublic getUserPublic() {
		return this.realmGet$userPublic();
	}

	public String getCreatedAtString(Context context) {
		long now = System.currentTimeMillis();
		long delta = now - this.realmGet$createdAt().getTime();
		// Ages from 0 to 60 000 ms show the "just now" string. A createdAt in the future gives a
		// negative delta and falls to the relative span, which has minute resolution, so 150 000
		// ms ago reads as two minutes.
		if (delta >= 0 && delta <= 60000) {
			return context.getResources().getString(R.string.common_just_now);
		} else {
			return DateUtils.getRelativeTimeSpanString(this.realmGet$createdAt().getTime(), now,
					DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_TIME).toString();
		}
	}

	public int getTotalMessagesCount() {
		return this.realmGet$totalMessagesCount();
	}

	public LatLng getPosition() {
		// position is not persisted, so each new instance looks it up once. A cached (0.0, 0.0)
		// counts as unset and triggers another lookup on every call.
		if (position == null || position.latitude == 0.0 && position.longitude == 0.0) {
			SpotLocation spotLocation = getSpotLocation();
			if (spotLocation != null) {
				position = spotLocation.getLatLng();
			}
		}
		return position;
	}

	public String getFloorRoom() {
		return realmGet$floorRoom();
	}

	public boolean isMySpot() {
		// Compares ids with TextUtils.equals, so two null ids count as equal.
		return TextUtils.equals(this.getUserPublic().getId(), UserPublic.getMyPublic().getId());
	}

	public int getBadgeCount() {
		// With a stored conversation status the unread count is shown; otherwise every message
		// counts as unread, e.g. 7 total messages gives a badge of 7.
		SpotUserConversationStatus thisSpotStatus = SpotUserConversationStatus.findBySpotId(this.getId());
		if (thisSpotStatus != null) {
			return thisSpotStatus.getUnreadMessagesCount();
		} else {
			return this.getTotalMessagesCount();
		}
	}

	public boolean isClosed() {
		return realmGet$closed();
	}

	//region interface LBParseRealmModel

	@Override
	public String getLBLocalId() {
		// Local and server ids are the same field, so setting either one overwrites the other.
		return realmGet$id();
	}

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
		// The synchronization manager reads this server timestamp from the stored field.
		return realmGet$updatedAt();
	}

	public void setLBUpdatedAt(Date updatedAt) {
		realmSet$updatedAt(updatedAt);
	}

	public boolean isLBDeleted() {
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
	public String realmGet$buildingId() {
		return buildingId;
	}

	@Override
	public boolean realmGet$closed() {
		return closed;
	}

	@Override
	public String realmGet$communityId() {
		return communityId;
	}

	@Override
	public Date realmGet$createdAt() {
		return createdAt;
	}

	@Override
	public boolean realmGet$deleted() {
		return deleted;
	}

	@Override
	public String realmGet$description() {
		return description;
	}

	@Override
	public String realmGet$descriptionTreated() {
		return descriptionTreated;
	}

	@Override
	public String realmGet$drawnPictureUrl() {
		return drawnPictureUrl;
	}

	@Override
	public String realmGet$floorRoom() {
		return floorRoom;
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
	public int realmGet$number() {
		return number;
	}

	@Override
	public String realmGet$searchIndexEnUs() {
		return searchIndexEnUs;
	}

	@Override
	public String realmGet$searchIndexFrFr() {
		return searchIndexFrFr;
	}

	@Override
	public String realmGet$siteId() {
		return siteId;
	}

	@Override
	public String realmGet$sourcePictureUrl() {
		return sourcePictureUrl;
	}

	@Override
	public String realmGet$spotCategoryId() {
		return spotCategoryId;
	}

	@Override
	public String realmGet$spotLocationId() {
		return spotLocationId;
	}

	@Override
	public String realmGet$spotTypeId() {
		return spotTypeId;
	}

	@Override
	public int realmGet$totalMessagesCount() {
		return totalMessagesCount;
	}

	@Override
	public Date realmGet$updatedAt() {
		return updatedAt;
	}

	@Override
	public UserPublic realmGet$userPublic() {
		return userPublic;
	}

	@Override
	public void realmSet$buildingId(String buildingId) {
		this.buildingId = buildingId;
	}

	@Override
	public void realmSet$closed(boolean closed) {
		this.closed = closed;
	}

	@Override
	public void realmSet$communityId(String communityId) {
		this.communityId = communityId;
	}

	@Override
	public void realmSet$createdAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public void realmSet$deleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public void realmSet$description(String description) {
		this.description = description;
	}

	@Override
	public void realmSet$descriptionTreated(String descriptionTreated) {
		this.descriptionTreated = descriptionTreated;
	}

	@Override
	public void realmSet$drawnPictureUrl(String drawnPictureUrl) {
		this.drawnPictureUrl = drawnPictureUrl;
	}

	@Override
	public void realmSet$floorRoom(String floorRoom) {
		this.floorRoom = floorRoom;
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
	public void realmSet$number(int number) {
		this.number = number;
	}

	@Override
	public void realmSet$searchIndexEnUs(String searchIndexEnUs) {
		this.searchIndexEnUs = searchIndexEnUs;
	}

	@Override
	public void realmSet$searchIndexFrFr(String searchIndexFrFr) {
		this.searchIndexFrFr = searchIndexFrFr;
	}

	@Override
	public void realmSet$siteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public void realmSet$sourcePictureUrl(String sourcePictureUrl) {
		this.sourcePictureUrl = sourcePictureUrl;
	}

	@Override
	public void realmSet$spotCategoryId(String spotCategoryId) {
		this.spotCategoryId = spotCategoryId;
	}

	@Override
	public void realmSet$spotLocationId(String spotLocationId) {
		this.spotLocationId = spotLocationId;
	}

	@Override
	public void realmSet$spotTypeId(String spotTypeId) {
		this.spotTypeId = spotTypeId;
	}

	@Override
	public void realmSet$totalMessagesCount(int totalMessagesCount) {
		this.totalMessagesCount = totalMessagesCount;
	}

	@Override
	public void realmSet$updatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	@Override
	public void realmSet$userPublic(UserPublic userPublic) {
		this.userPublic = userPublic;
	}
}
