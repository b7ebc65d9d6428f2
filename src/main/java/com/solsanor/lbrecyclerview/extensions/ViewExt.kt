/*
 * Sets the enabled flag on a view and, through recursion, on every descendant of a view group.
 */
package com.solsanor.lbrecyclerview.extensions

import android.view.View
import android.view.ViewGroup

fun View.setViewAndChildrenEnabled(enabled: Boolean) {

    isEnabled = enabled
    if (this is ViewGroup) {
        (0 until childCount).asSequence().forEach {
            this.getChildAt(it).setViewAndChildrenEnabled(enabled)
        }
    }
}
