/*
 * Shows a SwitchCompat row whose checked state is kept in isSwitch and reported through onSwitch.
 * bindView stores the holder's switch and re-applies isSwitch to it through hardSetIsSwitch. It
 * then makes the whole clickable layout toggle the switch and sets the vertical padding from
 * smallHeight. Every change to the checked state, whether from the switch or from a tap on the
 * cell, goes through the listener installed in hardSetIsSwitch, which calls onItemChanged, updates
 * isSwitch and then calls onSwitch.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.SwitchCompat
import android.view.View

import com.solsanor.lbrecyclerview.R

import solsanor.studio.lbextensions.resolveAttribute
import solsanor.studio.lbextensions.toDimensPixelSize

class LBSwitchItem : AbstractLBSimpleItem<LBSwitchItem, LBSwitchItem.ViewHolder>() {

    /// Init param

    var isSwitch = false
    /**
     * When true, the small top/bottom padding dimension is used instead of the regular one.
     */
    var smallHeight = false
    /**
     * Receives the new state after isSwitch has been updated. By default it does nothing.
     */
    var onSwitch: (switch: Boolean) -> Unit = {}

    /// Internal data

    private var switchCompat: SwitchCompat? = null

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    override fun getType() = R.id.item_lb_switch

    override fun getLayoutRes(): Int {
        return R.layout.item_lb_switch
    }

    override fun bindView(holder: ViewHolder?, payloads: List<Any>?) {
        super.bindView(holder!!, payloads!!)

        // Must be stored before hardSetIsSwitch runs, because that method only acts on this field.
        switchCompat = holder.switchCompat
        hardSetIsSwitch()

        val verticalSpacing = if (smallHeight) R.dimen.cell_top_bottom_padding_small.toDimensPixelSize(holder.itemView.context) else
                R.dimen.cell_top_bottom_padding.toDimensPixelSize(holder.itemView.context)
        holder.clickableLayout.run {
            setBackgroundResource(R.attr.selectableItemBackground.resolveAttribute(context))
            setOnClickListener(null)
            // Tapping anywhere on the cell toggles the switch
            setOnClickListener {
                val compat = findViewById<SwitchCompat>(R.id.switchCompat)
                // Sets the inverse of isSwitch, not of compat.isChecked, and the change listener
                // then stores the result. For example, when isSwitch is false the switch becomes
                // checked and isSwitch becomes true.
                compat.isChecked = !isSwitch
            }
            // Keeps the existing start and end padding and only replaces the top and bottom.
            setPaddingRelative(paddingStart, verticalSpacing, paddingEnd, verticalSpacing)
        }
    }

    // Sets the switch state without triggering the previous listener
    private fun hardSetIsSwitch() {
        switchCompat?.run {
            // Detaching the listener first means the programmatic set below fires neither
            // onItemChanged nor onSwitch, even when the recycled switch held another row's state.
            setOnCheckedChangeListener(null)
            isChecked = isSwitch
            setOnCheckedChangeListener { _, isChecked ->
                onItemChanged?.invoke()
                isSwitch = isChecked
                onSwitch(isSwitch)
            }
        }
    }

    class ViewHolder(itemView: View) : AbstractLBSimpleItem.ViewHolder(itemView) {
        val switchCompat: SwitchCompat = itemView.findViewById(R.id.switchCompat)
    }
}
