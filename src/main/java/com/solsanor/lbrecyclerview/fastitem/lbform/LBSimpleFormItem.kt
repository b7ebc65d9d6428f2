/*
 * Describes the plain editable form item: it inflates the item_lb_form_edit layout, reports its
 * own view type id and wraps each inflated view in its own holder subclass.
 */
package com.solsanor.lbrecyclerview.fastitem.lbform

import android.view.View
import com.solsanor.lbrecyclerview.R

open class LBSimpleFormItem : AbstractLBSimpleFormItem<LBSimpleFormItem, LBSimpleFormItem.ViewHolder>() {

    /**
     * Builds this item's own holder type.
     */
    override fun getViewHolder(v: View): LBSimpleFormItem.ViewHolder {
        return ViewHolder(v)
    }

    /**
     * LBGetClickFormItem overrides this id but keeps the same layout.
     */
    override fun getType(): Int {
        return R.id.item_lb_form_simple
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_lb_form_edit
    }

    class ViewHolder(itemView: View) : AbstractLBSimpleFormItem.ViewHolder(itemView) {

    }

}
