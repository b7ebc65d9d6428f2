package studio.solsanor.wasteapp.model

import com.parse.ParseUser

/**
 * What the current Parse user may see and do: the ids of the communities it belongs to and whether it
 * may write news, both kept on the _User row.
 */
object CurrentParseUserManager {

    val communityList: List<String>
        get() = ParseUser.getCurrentUser()?.getList<String>("communities") ?: emptyList()

    val firstCommunityId: String?
        get() = communityList.firstOrNull()

    fun canCreateNews(): Boolean = ParseUser.getCurrentUser()?.getBoolean("canCreateNews") ?: false
}
