package studio.solsanor.wasteapp.syncmanager

import android.content.Context

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject

import studio.solsanor.wasteapp.model.News

class NewsSyncManager(context: Context) : LBParseRealmSyncManager<News>(context, News::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): News {
        return News(serverObject)
    }

    override fun update(parseObject: ParseObject, from: News) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    override fun realmPrimaryKey(): String {
        return "id"
    }

    /**
     * Fetches the userPublic pointer along with each News row.
     */
    override fun keysToInclude(): List<String> {
        return listOf("userPublic")
    }

    /**
     * Opts in to server change notifications, unlike the Building or Site managers.
     */
    override fun supportChangeNotificationFromServer(): Boolean {
        return true
    }

    /**
     * Parse class name for news; must match the server table name exactly.
     */
    override fun tableParseName(): String {
        return "News"
    }

}
