/*
 * Realm model of a community, filled from a Parse object and read by id or as the name-sorted list
 * of those not deleted. Its badge methods add up badgeCount over the community's spots, the user's
 * own spots, or the spots behind its favourites. News is counted by position against a last-read
 * id kept in the default SharedPreferences. The sync library's local and server ids both map onto
 * the one primary key.
 */
package studio.solsanor.wasteapp.model

import android.content.Context
import android.preference.PreferenceManager
import com.parse.ParseObject
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import studio.solsanor.wasteapp.realm.RealmManager
import java.util.Date

/**
 * A community: the group of sites a user belongs to. Its unread counts are read from the stored spots,
 * favourites, conversation statuses and news of the community.
 */
@RealmClass
open class Community() : LBParseRealmModel {

    companion object {

        fun findAll(): List<Community> =
                RealmManager.getInstance().realm.where(Community::class.java).notEqualTo("deleted", true).findAll().sort("name")

        fun findById(id: String): Community? =
                RealmManager.getInstance().realm.where(Community::class.java).equalTo("id", id).findFirst()

        /**
         * Null rather than "0" for zero or negative counts, so callers can hide the badge.
         */
        private fun badge(count: Int): String? = if (count > 0) count.toString() else null
    }

    @PrimaryKey
    var id: String = ""
    var name: String = ""
    var updatedAt: Date? = null
    var deleted: Boolean = false
    var isSync = false

    constructor(parseObject: ParseObject) : this() {
        this.id = parseObject.objectId
        this.name = parseObject.getString("name") ?: ""
        this.updatedAt = parseObject.updatedAt
        this.deleted = parseObject.getBoolean("deleted")
    }

    fun getUnreadMessageCount(): Int = Spot.findAllWithCommunityId(id).sumBy { it.badgeCount }

    fun getUnreadMessageBadge(): String? = badge(getUnreadMessageCount())

    fun getUnreadMyMessageBadge(): String? = badge(Spot.findAllMySpotWithCommunityId(id).sumBy { it.badgeCount })

    /**
     * Favourites whose spot is no longer stored are skipped instead of failing.
     */
    fun getUnreadFavoriteBadge(): String? =
            badge(SpotUserFavorite.findAllWithCommunityId(id).mapNotNull { Spot.findById(it.spotId) }.sumBy { it.badgeCount })

    /** The news newer than the last one the news feed showed (all of them before it was ever shown). */
    fun getUnreadNewsCount(context: Context): Int {
        val news = News.findAllWithCommunityIdNotDeleted(id).sortedByDescending { it.createdAt }
        val lastRead = PreferenceManager.getDefaultSharedPreferences(context).getString("Prefs.Key.Last.New.Read.$id", null)
        // With news newest first, the index of the last read one equals how many are newer: for
        // [n3, n2, n1] with n2 last read the result is 1. An unknown or absent id gives -1, and
        // then every news counts.
        val index = news.indexOfFirst { it.id == lastRead }
        return if (index < 0) news.size else index
    }

    fun getUnreadNewsBadge(context: Context): String? = badge(getUnreadNewsCount(context))

    override fun getLBLocalId(): String = id

    /**
     * Local and server ids share the id field, so setting either one changes the primary key.
     */
    override fun setLBLocalId(localId: String) {
        this.id = localId
    }

    override fun getLBServerId(): String = id

    override fun setLBServerId(serverId: String) {
        this.id = serverId
    }

    override fun getLBUpdatedAt(): Date? = updatedAt

    override fun setLBUpdatedAt(updatedAt: Date?) {
        this.updatedAt = updatedAt
    }

    override fun isLBInSync(): Boolean = isSync

    override fun setLBInSync(inSync: Boolean) {
        this.isSync = inSync
    }

    override fun isLBDeleted(): Boolean = deleted

    override fun setLBDeleted(deleted: Boolean) {
        this.deleted = deleted
    }
}
