@file:JvmName("EditToolbarKt")

package studio.solsanor.lbedittoolbar

import android.util.DisplayMetrics

import kotlin.math.ceil
import kotlin.math.floor

internal fun dpToPx(dp: Float, metrics: DisplayMetrics): Int {
    return round(dp * metrics.density)
}

/**
 * Rounds half away from zero, e.g. 1.5 -> 2 and -1.5 -> -2.
 */
private fun round(value: Float): Int {
    return if (value < 0) ceil(value - 0.5f).toInt() else floor(value + 0.5f).toInt()
}
