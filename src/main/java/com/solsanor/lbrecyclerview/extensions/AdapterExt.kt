/*
 * Flattens a list of titled sections into one adapter list and replaces the adapter's contents
 * with it. Sections are joined by a plain separator row in LIST mode, or by a card bottom, card
 * separator and card top in GROUP mode. A GROUP list also gets a final card bottom. Each section's
 * title row carries the search string. Items that implement ReadEditItemInterface receive the
 * shared state and change callback. An optional add button is appended at the end, in LIST mode
 * only.
 */
package com.solsanor.lbrecyclerview.extensions

import com.solsanor.lbrecyclerview.enums.LBSectionType
import com.solsanor.lbrecyclerview.fastitem.ItemState
import com.solsanor.lbrecyclerview.fastitem.LBCardBottomItem
import com.solsanor.lbrecyclerview.fastitem.LBCardSeparatorItem
import com.solsanor.lbrecyclerview.fastitem.LBCardTopItem
import com.solsanor.lbrecyclerview.fastitem.LBSectionTitleItem
import com.solsanor.lbrecyclerview.fastitem.LBSeparatorItem
import com.solsanor.lbrecyclerview.fastitem.ReadEditItemInterface
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter
import kotlin.LazyThreadSafetyMode

fun FastItemAdapter<IItem<*, *>>.fillSectioned(sectionList: List<Pair<String, List<IItem<*, *>>>>,
                                               sectionType: LBSectionType,
                                               searchString: String?,
                                               addButtonItem: IItem<*, *>?,
                                               itemsState: ItemState,
                                               onChange: () -> Unit) {

    val items: MutableList<IItem<*, *>> = mutableListOf()

    sectionList.forEachIndexed { index, (section, item) ->
        // Add separator if isn't first item
        if (index != 0) {
            if (sectionType == LBSectionType.LIST)
                // Generated rows take the current list size as their identifier. For example,
                // after a first section with a title and two items, the size is 3, so in GROUP
                // mode the bottom, separator and top rows get 3, 4 and 5.
                items.add(LBSeparatorItem().withIdentifier(items.size.toLong()))
            else {
                items.add(LBCardBottomItem().withIdentifier(items.size.toLong()))
                items.add(LBCardSeparatorItem().withIdentifier(items.size.toLong()))
                items.add(LBCardTopItem().withIdentifier(items.size.toLong()))
            }
        }
        // Add Section Title
        if (section.isNotEmpty())
            // An empty title adds no row. A title's identifier comes from its text's hash, so the
            // same title keeps the same identifier across refills.
            items.add(LBSectionTitleItem().apply {
                this.title = section
                this.searchString = searchString
            }.withIdentifier(section.hashCode()
                    .toLong()))
        // Add items
        item.map {
            // Only items still at -1 get their flat position as identifier; identifiers already
            // set are kept.
            if (it.identifier == -1L) it.withIdentifier(items.size.toLong())
            // Items that do not implement ReadEditItemInterface are added unchanged, without state
            // or callback.
            items.add(it.apply { (this as? ReadEditItemInterface)?.state = itemsState }.apply { (this as? ReadEditItemInterface)?.onItemChanged = onChange })
        }
    }
    // Add End Card if Group
    if (items.size > 0 && sectionType == LBSectionType.GROUP)
        // Closes the last card. It is skipped when nothing was added, so an empty section list
        // gives an empty adapter.
        items.add(LBCardBottomItem().withIdentifier(items.size.toLong()))
    // Add button item at the end, only in list sections
    if (
    (sectionType == LBSectionType.LIST) && (addButtonItem != null))
        // In GROUP mode the add button is ignored even when it is given.
        items.add(addButtonItem)


    // Replaces the whole adapter content, not just the changed rows.
    setNewList(items)

}

/**
 * lazy without synchronization, so the value should be read from a single thread.
 */
inline fun <T> lazyFast(noinline initializer : () -> T) = lazy(LazyThreadSafetyMode.NONE, initializer)
