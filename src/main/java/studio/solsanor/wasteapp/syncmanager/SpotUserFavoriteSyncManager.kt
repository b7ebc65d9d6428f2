/*
 * Syncs the logged-in user's SpotUserFavorite rows from Parse into local objects keyed by id, with
 * server change notifications turned on. parseQuery narrows the base query to rows owned by the
 * current user.
 */
package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.ParseUser

import studio.solsanor.wasteapp.model.SpotUserFavorite

class SpotUserFavoriteSyncManager(context: Context) : LBParseRealmSyncManager<SpotUserFavorite>(context, SpotUserFavorite::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): SpotUserFavorite {
        return SpotUserFavorite(serverObject)
    }

    override fun update(parseObject: ParseObject, from: SpotUserFavorite) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    override fun realmPrimaryKey(): String {
        return "id"
    }

    override fun parseQuery(): ParseQuery<ParseObject> {
        val query : ParseQuery<ParseObject> = super.parseQuery()
        // This needs a logged-in user, because the filter uses the current user's objectId.
        val currentUser = ParseUser.getCurrentUser()
        // The pointer to Parse's built-in _User class selects only favorites whose user field is
        // this user.
        query.whereEqualTo("user", ParseObject.createWithoutData("_User", currentUser.objectId))
        return query
    }

    override fun supportChangeNotificationFromServer(): Boolean {
        return true
    }

    override fun tableParseName(): String {
        return "SpotUserFavorite"
    }

}
