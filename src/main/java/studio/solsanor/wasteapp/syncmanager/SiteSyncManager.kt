package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject

import studio.solsanor.wasteapp.model.Site

class SiteSyncManager(context: Context) : LBParseRealmSyncManager<Site>(context, Site::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): Site {
        return Site(serverObject)
    }

    override fun update(parseObject: ParseObject, from: Site) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    /**
     * Realm field name handed to the base class as the primary key.
     */
    override fun realmPrimaryKey(): String {
        return "id"
    }

    /**
     * Parse class name for sites; must match the server table name exactly.
     */
    override fun tableParseName(): String {
        return "Site"
    }

}
