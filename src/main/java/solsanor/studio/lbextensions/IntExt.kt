/*
 * Shorthands that treat an Int as a resource or attribute id and pass it, with the context, to
 * Resources or IntUtils.
 */
package solsanor.studio.lbextensions

import android.content.Context

fun Int.toDimensPixelSize(context: Context): Int = context.resources.getDimensionPixelSize(this)

fun Int.resolveAttribute(context: Context): Int = IntUtils.resolveAttribute(this, context)

fun Int.fetchSystemColor(context: Context): Int = IntUtils.fetchSystemColor(this, context)

fun Int.toColor(context: Context): Int = IntUtils.toColor(this, context)
