@file:JvmName("NoCommunityActivityKt")

package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

fun Context.startNoCommunityActivity() {
    // Opens with no intent flags, on top of the caller's task.
    startActivity(Intent(this, NoCommunityActivity::class.java))
}
