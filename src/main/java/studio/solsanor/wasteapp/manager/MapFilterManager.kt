package studio.solsanor.wasteapp.manager

import android.content.Context
import studio.solsanor.wasteapp.model.SpotType

/**
 * Which spot types the map shows: every type of the current community, shown until switched off.
 */
object MapFilterManager {

    private var spotTypes = HashMap<String, Boolean>()

    /** Follows the current user's current community: read again each time, switches kept. */
    fun getSpotTypes(context: Context): HashMap<String, Boolean> {
        refreshSpotTypes(context)
        return spotTypes
    }

    /** Reads the current community's types again; a type keeps its switch, a new one is shown. */
    fun refreshSpotTypes(context: Context) {
        val refreshed = HashMap<String, Boolean>()
        SpotType.findAll(context).forEach { refreshed[it.id] = spotTypes[it.id] ?: true }
        spotTypes = refreshed
    }

    fun setSpotTypeFilterValue(spotTypeId: String, value: Boolean) {
        spotTypes[spotTypeId] = value
    }
}
