package com.solsanor.lbsynchronization.lbSyncManager

import android.content.Context
import android.preference.PreferenceManager
import android.util.Log
import java.util.Date

/**
 * Keeps one kind of data in step with the server: pushes what is out of sync, then pulls what changed
 * since the last sync date, stores it, and keeps the new date in the default SharedPreferences.
 * Nothing touches the local store before synchronize() is called.
 */
abstract class LBSyncManager(protected val context: Context, autoSync: Boolean = true) {

    protected open val logTag: String
        get() = javaClass.simpleName

    @JvmOverloads
    fun synchronize(completion: ((Exception?) -> Unit)? = null) {
        if (hasSomethingToUpload()) {
            pushObjectsToServer(objectToBeUploaded()) { _, error ->
                if (error != null) {
                    Log.w(logTag, "push failed", error)
                    completion?.invoke(error)
                } else {
                    pull(completion)
                }
            }
        } else {
            pull(completion)
        }
    }

    private fun pull(completion: ((Exception?) -> Unit)?) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val key = getLastSyncDateSharedPrefKey()
        val since = if (preferences.contains(key)) Date(preferences.getLong(key, 0)) else null
        fetchFromServer(since) { objects, error ->
            if (error != null || objects == null) {
                Log.w(logTag, "pull failed", error)
                completion?.invoke(error)
            } else {
                updateData(objects)
                objects.mapNotNull { updatedAt(it) }.max()?.let {
                    preferences.edit().putLong(key, it.time).apply()
                }
                completion?.invoke(null)
            }
        }
    }

    open fun getLastSyncDateSharedPrefKey(): String = "lbsync.lastSyncDate." + javaClass.name

    open fun startServerNotificationListener() {}

    open fun stopServerNotificationListener() {}

    open fun cancelAllRequests() {}

    /** Fetches the server objects changed since the date (all of them when it is null). */
    protected abstract fun fetchFromServer(since: Date?, completion: (objects: List<Any>?, error: Exception?) -> Unit)

    abstract fun clearData()

    abstract fun updateData(data: List<Any>)

    abstract fun isInSync(obj: Any): Boolean

    abstract fun updatedAt(obj: Any): Date?

    abstract fun objectToBeUploaded(): List<Any>

    abstract fun pushObjectsToServer(objects: List<Any>, completion: (success: Boolean, error: Exception?) -> Unit)

    abstract fun hasSomethingToUpload(): Boolean
}
