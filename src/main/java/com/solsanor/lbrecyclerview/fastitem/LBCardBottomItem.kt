/*
 * Bottom edge of a card in grouped lists. fillSectioned adds one to close each section, including
 * the last. It carries no data, and its holder binds nothing.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solsanor.lbrecyclerview.R
import com.mikepenz.fastadapter.items.AbstractItem

class LBCardBottomItem : AbstractItem<LBCardBottomItem, LBCardBottomItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_lb_card_bottom

    override fun getType(): Int = R.id.item_lb_card_bottom

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)

}
