package com.solsanor.lbsynchronization.lbParseRealmSyncManager

import android.content.Context
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SubscriptionHandling
import com.solsanor.lbsynchronization.lbRealmSyncManager.LBRealmSyncManager
import java.util.Date

/**
 * Syncs a Realm model with a Parse class: pulls with parseQuery(), pushes through update(), and follows
 * server changes through LiveQuery when supportChangeNotificationFromServer() says so.
 */
abstract class LBParseRealmSyncManager<T : LBParseRealmModel>(context: Context, clazz: Class<T>, autoSync: Boolean = true)
    : LBRealmSyncManager<ParseObject, T>(context, clazz, autoSync) {

    private val runningQueries = mutableListOf<ParseQuery<ParseObject>>()
    private var subscribedQuery: ParseQuery<ParseObject>? = null

    /** Copies the local fields into the ParseObject before it is saved. */
    abstract fun update(parseObject: ParseObject, from: T)

    /** The Realm field an incoming row is matched on. */
    abstract fun realmPrimaryKey(): String

    abstract fun tableParseName(): String

    open fun keysToInclude(): List<String> = emptyList()

    open fun supportChangeNotificationFromServer(): Boolean = false

    open fun parseQuery(): ParseQuery<ParseObject> {
        val query = ParseQuery.getQuery<ParseObject>(tableParseName())
        keysToInclude().forEach { query.include(it) }
        return query
    }

    override fun fetchFromServer(since: Date?, completion: (objects: List<Any>?, error: Exception?) -> Unit) {
        val query = parseQuery()
        since?.let { query.whereGreaterThan("updatedAt", it) }
        query.limit = 1000
        runningQueries.add(query)
        query.findInBackground { objects, e ->
            runningQueries.remove(query)
            completion(objects, e)
        }
    }

    override fun push(obj: T, completion: (success: Boolean, error: Exception?) -> Unit) {
        val serverId = obj.lbServerId
        val parseObject = if (serverId.isNullOrEmpty()) ParseObject.create(tableParseName())
        else ParseObject.createWithoutData(tableParseName(), serverId)
        update(parseObject, obj)
        parseObject.saveInBackground { e -> completion(e == null, e) }
    }

    /**
     * Stores the server rows; a local row with the same realmPrimaryKey() but another server id (a
     * message stored before the server gave it its id) is replaced, not kept beside it.
     */
    override fun updateData(data: List<Any>) {
        val objects = data.map { createObjectFrom(it as ParseObject).apply { isLBInSync = true } }
        getRealmInstance().use { realm ->
            realm.executeTransaction { transaction ->
                objects.forEach { obj ->
                    transaction.where(clazz).equalTo(realmPrimaryKey(), obj.lbLocalId).findAll()
                            .filter { it.lbServerId != obj.lbServerId }
                            .forEach { io.realm.RealmObject.deleteFromRealm(it) }
                    transaction.insertOrUpdate(obj)
                }
            }
        }
    }

    override fun startServerNotificationListener() {
        if (!supportChangeNotificationFromServer() || subscribedQuery != null) return
        val client = LBParseLiveQueryManager.getInstance().client ?: return
        val query = parseQuery()
        subscribedQuery = query
        client.subscribe(query).handleEvents { _, event, parseObject ->
            if (event == SubscriptionHandling.Event.CREATE || event == SubscriptionHandling.Event.ENTER
                    || event == SubscriptionHandling.Event.UPDATE) {
                onLiveQueryCreateOrUpdate(event, parseObject)
            }
        }
    }

    override fun stopServerNotificationListener() {
        subscribedQuery?.let { LBParseLiveQueryManager.getInstance().client?.unsubscribe(it) }
        subscribedQuery = null
    }

    override fun cancelAllRequests() {
        runningQueries.toList().forEach { it.cancel() }
        runningQueries.clear()
    }

    /**
     * LiveQuery objects carry no included pointers: the object is fetched again with keysToInclude()
     * before it is stored.
     */
    open fun onLiveQueryCreateOrUpdate(event: SubscriptionHandling.Event, parseObject: ParseObject) {
        val keys = keysToInclude()
        if (keys.isEmpty()) {
            updateData(listOf(parseObject))
            return
        }
        val query = ParseQuery.getQuery<ParseObject>(tableParseName())
        keys.forEach { query.include(it) }
        query.getInBackground(parseObject.objectId) { fetched, e ->
            if (e == null && fetched != null) updateData(listOf(fetched))
        }
    }
}
