/*
 * Stores news items in the local Realm database, builds them from Parse server objects, and
 * exposes their sync state through the LBParseRealmModel accessors. The companion queries read
 * through RealmManager's shared realm, filter by community and the deleted flag, and sort newest
 * first. The save methods instead open a default Realm and close it on each call. The local and
 * server ids both map onto the one primary key.
 */
package studio.solsanor.wasteapp.model

import android.content.Context
import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmModel
import com.parse.ParseObject
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import io.realm.annotations.RealmClass
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.realm.RealmManager
import java.util.Date

@RealmClass
open class News() : LBParseRealmModel {

    companion object{

        /**
         * Sort fields and orders are parallel arrays, so defaultSortBy[i] pairs with
         * defaultOrder[i]; here that means createdAt, newest first.
         */
        @JvmStatic
        private val defaultSortBy = arrayOf("createdAt")
        @JvmStatic
        private val defaultOrder = arrayOf(Sort.DESCENDING)


        /**
         * Returns null when no row has this id or when that row is flagged deleted.
         */
        fun findById(id: String): News? {
            val realmManager = RealmManager.getInstance()
            return realmManager.realm.where(News::class.java).equalTo("id", id).equalTo("deleted", false).findFirst()
        }

        /**
         * Keeps deleted rows and sorts by updateAt, newest first, reusing only defaultOrder.
         */
        fun findAllWithCommunityId(communityId: String): RealmResults<News> {

            return RealmManager.getInstance().realm.where( News::class.java).equalTo("communityId", communityId).findAll().sort(arrayOf("updateAt"), defaultOrder)
        }

        /**
         * Same as findAllWithCommunityId, but drops rows flagged deleted.
         */
        fun findAllWithCommunityIdNotDeleted(communityId: String): RealmResults<News> {
            val realmManager = RealmManager.getInstance()
            return realmManager.realm.where(News::class.java).equalTo("deleted", false).equalTo("communityId", communityId).findAll().sort(arrayOf("updateAt"), defaultOrder)
        }

        /**
         * Sorts by createdAt, unlike the community-id finders, which sort by updateAt.
         */
        fun findAll(context : Context): RealmResults<News> {
            return baseQuery(context).findAll().sort(defaultSortBy, defaultOrder)
        }

        // News of the current community that are not flagged as deleted
        private fun baseQuery(context : Context): RealmQuery<News> {
            val realmManager = RealmManager.getInstance()
            return realmManager.realm.where(News::class.java).equalTo("communityId", CurrentCommunityManager.getCurrentCommunityId(context)).notEqualTo("deleted", true)
        }

        /**
         * insertOrUpdate overwrites any stored row with the same id; use closes the Realm once the
         * transaction finishes.
         */
        fun save(news: News) {
            Realm.getDefaultInstance().use { readOnlyBackupRealm ->
                readOnlyBackupRealm.executeTransaction { realm -> realm.insertOrUpdate(news) }
            }
        }

        /**
         * All items are written in one transaction, so an exception part way cancels the whole
         * batch.
         */
        fun save(news: List<News>) {
            Realm.getDefaultInstance().use { readOnlyBackupRealm ->
                readOnlyBackupRealm.executeTransaction { realm -> realm.insertOrUpdate(news) }
            }
        }

        fun deleteAll() {
            RealmManager.deleteClass(News::class.java)
        }
    }

    /**
     * Serves as both the local and the server id, per the LB accessors below.
     */
    @PrimaryKey
    var id: String = ""
    var communityId: String? = null
    var title: String? = null
    var comment: String? = null
    var userPublic: UserPublic? = null
    var imageUrl: String? = null
    var createdAt: Date? = null
    var updateAt: Date? = null
    /**
     * Changed only through setLBInSync; the Parse constructor leaves it false.
     */
    var isSync = false
    var deleted: Boolean = false

    constructor(parseObject: ParseObject):this(){
        this.id = parseObject.objectId
        this.createdAt = parseObject.createdAt
        // communityId stays null when the object has no community key.
        if (parseObject.has("community")) {
            val community = parseObject.getParseObject("community")
            this.communityId = community!!.objectId
        }
        this.title = parseObject.getString("title")
        this.comment = parseObject.getString("comment")
        this.userPublic = UserPublic(parseObject.getParseObject("userPublic"))
        val image = parseObject.getParseFile("image")
        // imageUrl stays null when the object has no image file.
        if (image != null) {
            this.imageUrl = image.url
        }
        this.updateAt = parseObject.updatedAt
        this.deleted = parseObject.getBoolean("deleted")
    }

    /**
     * The local and server id accessors share this field, so setting either one changes both.
     */
    override fun getLBLocalId(): String {
        return id
    }
    override fun setLBLocalId(id: String) {
        this.id = id
    }

    override fun getLBServerId(): String {
        return id
    }
    override fun setLBServerId(id: String) {
        this.id = id
    }

    override fun getLBUpdatedAt(): Date? {
        return this.updateAt
    }
    override fun setLBUpdatedAt(date: Date) {
        this.updateAt = date
    }

    override fun isLBInSync(): Boolean {
        return this.isSync
    }
    override fun setLBInSync(inSync: Boolean) {
        this.isSync = inSync
    }

    override fun isLBDeleted():Boolean{
        return this.deleted
    }
    override fun setLBDeleted(lbDeleted: Boolean) {
        this.deleted = lbDeleted
    }
}
