package com.solsanor.lbrecyclerview.fastitem

/**
 * Item that can switch between a read and an edit state.
 */
interface ReadEditItemInterface {
    // Read/Edit state
    var state: ItemState

    // Called when the item's data has been changed.
    var onItemChanged: (() -> Unit)?
}
