/*
 * Gap row between two cards in grouped lists. fillSectioned places it after one card's bottom row
 * and before the next card's top row. It carries no data, so only its layout is shown.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solsanor.lbrecyclerview.R
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * Item representing a separator between two items in the fastadapter
 */
class LBCardSeparatorItem : AbstractItem<LBCardSeparatorItem, LBCardSeparatorItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_lb_card_separator

    override fun getType(): Int = R.id.item_lb_card_separator

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
