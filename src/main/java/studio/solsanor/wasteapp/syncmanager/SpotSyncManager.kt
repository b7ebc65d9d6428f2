package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject

import studio.solsanor.wasteapp.model.Spot

class SpotSyncManager(context: Context) : LBParseRealmSyncManager<Spot>(context, Spot::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): Spot {
        return Spot(serverObject)
    }

    override fun update(parseObject: ParseObject, from: Spot) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    override fun realmPrimaryKey(): String {
        return "id"
    }

    /**
     * Fetches the userPublic pointer along with each Spot row.
     */
    override fun keysToInclude(): List<String> {
        return listOf("userPublic")
    }

    /**
     * Opts in to server change notifications for spots.
     */
    override fun supportChangeNotificationFromServer(): Boolean {
        return true
    }

    /**
     * Parse class name for spots; must match the server table name exactly.
     */
    override fun tableParseName(): String {
        return "Spot"
    }

}
