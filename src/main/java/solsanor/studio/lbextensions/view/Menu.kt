/*
 * Lets a Menu be walked by position; children wraps this in a Sequence that opens a new iterator
 * for each traversal.
 */
package solsanor.studio.lbextensions.view

import android.view.Menu
import android.view.MenuItem

fun Menu.iterator(): MutableIterator<MenuItem> {
    return object : MutableIterator<MenuItem> {
        private var index = 0
        override fun hasNext() = index < size()
        override fun next(): MenuItem = getItem(index++)
                ?: throw IndexOutOfBoundsException()

        override fun remove() {
            // Steps back onto the last returned item so the item that shifts down into its slot
            // isn't skipped.
            index--
            // removeItem expects the item id, not its position
            removeItem(getItem(index).itemId)
        }
    }
}

val Menu.children: Sequence<MenuItem>
    get() = Sequence { iterator() }
