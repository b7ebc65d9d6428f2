package com.solsanor.lbrecyclerview.fastitem.lbform

import android.view.View
import com.solsanor.lbrecyclerview.R
import com.solsanor.lbrecyclerview.widgets.LBTextInputEditText

open class LBGetClickFormItem : LBSimpleFormItem() {

    override fun getType(): Int {
        return R.id.item_lb_form_custom
    }

    /** binds the data of this item onto the viewHolder  */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val itemView = holder.itemView
        // Not focusable by touch, so a tap reaches the click listener instead of opening the keyboard
        itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText).isFocusableInTouchMode = false


        itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val editText = itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText)
                // Focus is allowed only while the callback runs, so the field holds focus during
                // onClick and then returns to click-only mode.
                editText.isFocusableInTouchMode = true
                itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText).requestFocus()

                this@LBGetClickFormItem.onClick(identifier)

                itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText).clearFocus()
                itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText).isFocusableInTouchMode = false
            }
        })
    }

    /** reverts all changes to a given holder that were previously made in bindView()  */
    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        holder.itemView.findViewById<LBTextInputEditText>(R.id.textInputEditText)?.setOnClickListener(null)
    }

    /**
     * The default ignores taps; assign a handler to receive this item's identifier.
     */
    var onClick: (identifier: Long) -> Unit = { identifier -> }
}
