/*
 * Adds a right-hand icon, tinted with the theme's primary color, to the simple row layout, and
 * uses that icon's visibility to show a three-state selection. bindView sets up the holder's icon
 * and stores it in rightIcon. It then calls setSelection, which maps isCurrentlySelected to a
 * visibility.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView

import com.solsanor.lbrecyclerview.R

import solsanor.studio.lbextensions.content.getColorPrimary

class LBSelectableItem : AbstractLBSimpleItem<LBSelectableItem, LBSelectableItem.ViewHolder>() {

    /**
     * Holds the icon of the most recently bound holder. It stays null until bindView runs, and
     * setSelection changes nothing while it is null.
     */
    private var rightIcon : View? = null

    var isCurrentlySelected :Boolean? = null

    var rightIconRes :Int? = null

    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    override fun getType() = R.id.item_lb_selectable

    override fun getLayoutRes(): Int {
        return R.layout.item_lb_simple
    }

    override fun bindView(holder: ViewHolder?, payloads: List<Any>?) {
        super.bindView(holder!!, payloads!!)
        holder.subtitleTextView.setTextColor(Color.GRAY)
        val rightIcon = holder.rightIconImageView.apply {
            // Falls back to the primary check drawable when rightIconRes is null.
            setImageResource(rightIconRes ?: R.drawable.ic_check_primary)
            setColorFilter(context.getColorPrimary(), PorterDuff.Mode.SRC_ATOP)
        }
        this.rightIcon = rightIcon
        setSelection()
    }

    /**
     * Null uses GONE, so no space is kept. True shows the icon. False uses INVISIBLE, so the
     * icon's space is still reserved.
     */
    private fun setSelection() {
        val currentlySelected = isCurrentlySelected
        if (currentlySelected == null) {
            rightIcon?.visibility = View.GONE
        } else {
            if (currentlySelected) {
                rightIcon?.visibility = View.VISIBLE
            } else {
                rightIcon?.visibility = View.INVISIBLE
            }
        }
    }

    class ViewHolder(itemView: View) : AbstractLBSimpleItem.ViewHolder(itemView) {
        val rightIconImageView: ImageView = itemView.findViewById(R.id.rightIconImageView)
    }
}
