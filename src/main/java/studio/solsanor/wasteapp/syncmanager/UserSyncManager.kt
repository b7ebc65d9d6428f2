/*
 * Sync manager for the current Parse user only. Fetching re-reads the user from the server, and a
 * non-empty result triggers the broadcast, while every upload hook reports nothing to do.
 */
package studio.solsanor.wasteapp.syncmanager

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.parse.ParseUser
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncManager
import java.util.Date

/**
 * Refreshes the current _User (its communities and rights) and tells the screens with the local
 * broadcast "notification.user.changed". Nothing is stored locally and nothing is pushed.
 */
class UserSyncManager(context: Context) : LBSyncManager(context) {

    override fun fetchFromServer(since: Date?, completion: (objects: List<Any>?, error: Exception?) -> Unit) {
        val user = ParseUser.getCurrentUser()
        if (user == null) {
            // Without a logged-in user the fetch succeeds with an empty list, which updateData
            // would not broadcast.
            completion(emptyList(), null)
            return
        }
        // On failure the objects are null and the error is passed on; on success the list holds
        // the single fetched user.
        user.fetchInBackground<ParseUser> { fetched, e -> completion(if (e == null) listOf<Any>(fetched) else null, e) }
    }

    override fun updateData(data: List<Any>) {
        if (data.isNotEmpty()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("notification.user.changed"))
        }
    }

    override fun clearData() {}

    override fun isInSync(obj: Any): Boolean = true

    override fun updatedAt(obj: Any): Date? = null

    override fun objectToBeUploaded(): List<Any> = emptyList()

    override fun pushObjectsToServer(objects: List<Any>, completion: (success: Boolean, error: Exception?) -> Unit) {
        completion(true, null)
    }

    override fun hasSomethingToUpload(): Boolean = false
}
