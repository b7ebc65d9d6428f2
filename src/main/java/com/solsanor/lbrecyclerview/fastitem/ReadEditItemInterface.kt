package com.solsanor.lbrecyclerview.fastitem

/**
 * Item that can switch between a read and an edit state.
 */
interface ReadEditItemInterface {
    // Read/Edit state
    fun setState(state: ItemState)

    // Called when the item's data has been changed.
    fun setOnItemChanged(onItemChanged: (() -> Unit)?)
}
