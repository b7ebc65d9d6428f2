package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject

import studio.solsanor.wasteapp.model.SpotLocation

class SpotLocationSyncManager(context: Context) : LBParseRealmSyncManager<SpotLocation>(context, SpotLocation::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): SpotLocation {
        return SpotLocation(serverObject)
    }

    override fun update(parseObject: ParseObject, from: SpotLocation) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    override fun realmPrimaryKey(): String {
        return "id"
    }

    /**
     * Opts in to server change notifications, so location changes arrive without a full resync.
     */
    override fun supportChangeNotificationFromServer(): Boolean {
        return true
    }

    /**
     * Parse class name for spot locations; must match the server table name exactly.
     */
    override fun tableParseName(): String {
        return "SpotLocation"
    }
}
