package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject

import studio.solsanor.wasteapp.model.SpotType

class SpotTypeSyncManager(context: Context) : LBParseRealmSyncManager<SpotType>(context, SpotType::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): SpotType {
        return SpotType(serverObject)
    }

    override fun update(parseObject: ParseObject, from: SpotType) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    /**
     * Realm field name handed to the base class as the primary key.
     */
    override fun realmPrimaryKey(): String {
        return "id"
    }

    /**
     * Parse class name for spot types; must match the server table name exactly.
     */
    override fun tableParseName(): String {
        return "SpotType"
    }

}
