/*
 * Extension functions on Context that read a color from a theme attribute. They request a
 * one-entry styled attribute array, and getColorPrimary applies this to the library's
 * colorPrimary.
 */
@file:JvmName("ContextUtils")

package solsanor.studio.lbextensions.content

import android.content.Context
import android.support.annotation.AttrRes
import android.util.TypedValue

import solsanor.studio.lbextensions.R

/**
 * A negative attribute id marks a state that must be absent, so this set matches a disabled view.
 */
private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
private val EMPTY_STATE_SET = intArrayOf()

/**
 * Retrieves a color from the attribute of a theme
 */
fun Context.colorFromAttribute(@AttrRes attributeRes: Int): Int {
    val typedValue = TypedValue()
    val arr = obtainStyledAttributes(typedValue.data, intArrayOf(attributeRes))
    val colorAttribute = arr.getColor(0, 0)
    // The TypedArray is recycled before returning, so it is not held past this call.
    arr.recycle()
    return colorAttribute
}

fun Context.getColorPrimary(): Int {
    return colorFromAttribute(R.attr.colorPrimary)
}
