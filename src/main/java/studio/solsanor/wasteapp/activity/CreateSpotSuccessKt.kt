package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Starts the success screen; no extras are passed.
 */
fun Context.startCreateSpotSuccess() {
    val i = Intent(this, CreateSpotSuccess::class.java)
    startActivity(i)
}
