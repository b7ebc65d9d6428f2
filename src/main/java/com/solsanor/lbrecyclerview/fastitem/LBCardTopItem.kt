/*
 * Top edge of a card in grouped lists. fillSectioned adds it after each card separator to open the
 * next section. It carries no data.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import com.solsanor.lbrecyclerview.R
import com.mikepenz.fastadapter.items.AbstractItem

class LBCardTopItem : AbstractItem<LBCardTopItem, LBCardTopItem.ViewHolder>() {

    override fun getLayoutRes(): Int = R.layout.item_lb_card_top

    override fun getType(): Int = R.id.item_lb_card_top

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
