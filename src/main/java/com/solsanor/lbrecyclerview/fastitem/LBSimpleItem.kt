/*
 * A simple list row that only adds its holder factory and leaves everything else to its supertype.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.view.View

class LBSimpleItem : AbstractLBSimpleItem<LBSimpleItem, LBSimpleItem.ViewHolder>() {

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    class ViewHolder(itemView: View) : AbstractLBSimpleItem.ViewHolder(itemView)
}
