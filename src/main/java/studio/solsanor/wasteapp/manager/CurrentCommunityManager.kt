package studio.solsanor.wasteapp.manager

import android.content.Context
import android.preference.PreferenceManager
import studio.solsanor.wasteapp.model.Community

/**
 * The community the user is looking at, kept in the default SharedPreferences (cleared at logout).
 */
object CurrentCommunityManager {

    private const val PREFS_KEY_CURRENT_COMMUNITY = "Prefs.Key.Current.Community.Id"

    fun setCurrentCommunityId(context: Context, id: String?) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREFS_KEY_CURRENT_COMMUNITY, id).apply()
    }

    /** The empty string while none is chosen. */
    fun getCurrentCommunityId(context: Context): String =
            PreferenceManager.getDefaultSharedPreferences(context).getString(PREFS_KEY_CURRENT_COMMUNITY, null) ?: ""

    fun getCurrentCommunity(context: Context): Community? = Community.findById(getCurrentCommunityId(context))

    fun getCurrentCommunityName(context: Context): String? = getCurrentCommunity(context)?.name
}
