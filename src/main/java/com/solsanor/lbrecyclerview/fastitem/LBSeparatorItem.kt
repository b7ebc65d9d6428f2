/*
 * A plain divider row with no data or bind logic. It supplies its view type, chooses one of two
 * separator layouts and wraps the inflated view in an empty holder.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View

import com.solsanor.lbrecyclerview.R
import com.mikepenz.fastadapter.items.AbstractItem

class LBSeparatorItem : AbstractItem<LBSeparatorItem, LBSeparatorItem.ViewHolder>() {

    /**
     * When true, getLayoutRes picks the margin layout; otherwise it uses the no-margin layout.
     */
    private var hasMargin = false

    override fun getLayoutRes(): Int {
        return if (hasMargin) R.layout.item_lb_separator else R.layout.item_lb_separator_no_margin
    }

    override fun getType(): Int {
        return R.id.item_lb_separator
    }

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
