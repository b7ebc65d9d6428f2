/*
 * Base row for FastAdapter lists that shows a label, an optional subtitle and a clickable area.
 * bindView styles the label and subtitle, colouring the search match when a search string is
 * present. It attaches onClick to the clickable layout and disables the whole row in READ_ONLY
 * state. fillSectioned sets state and onItemChanged on these items. Subclasses supply layout and
 * view type and may extend the ViewHolder.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.solsanor.lbrecyclerview.R
import com.solsanor.lbrecyclerview.extensions.setViewAndChildrenEnabled
import com.mikepenz.fastadapter.items.AbstractItem
import solsanor.studio.lbextensions.IntUtils
import solsanor.studio.lbextensions.StringUtils

/**
 * Base class for edit item
 */
@Suppress("UNCHECKED_CAST")
abstract class AbstractLBItem<Item : AbstractItem<*, *>, VH : AbstractLBItem.ViewHolder> : AbstractItem<Item, VH>(), ReadEditItemInterface {

    /**
     * For LBSelectableItem subclasses, this runs on each click before onClick.
     */
    override var onItemChanged: (() -> Unit)? = null

    var label: String? = null

    private var subtitle: String? = null

    private var treatedSearchString: String? = null

    private var labelTypeface: Int = Typeface.NORMAL

    private var subtitleTypeface: Int = Typeface.NORMAL

    /**
     * Set by the screen that builds the item; bindView puts it on the clickable area.
     */
    var onClick: View.OnClickListener? = null

    @Suppress("UNCHECKED_CAST")
    override fun getViewHolder(v: View?): VH {
        return ViewHolder(v!!) as VH
    }

    /**
     * Defaults to WRITE. Only READ_ONLY disables the row in bindView; READ leaves it enabled.
     */
    override var state: ItemState = ItemState.WRITE

    override fun bindView(holder: VH?, payloads: List<Any>?) {
        // Holder and payloads must be non-null here, or the !! throws before any binding.
        super.bindView(holder!!, payloads!!)

        // Set typeface
        val styledLabel = label?.let { treatedSearchString?.let { it1 -> StringUtils.colorSubstringForSearch(it, StringUtils.removeAccents(it).toLowerCase(), it1, IntUtils.toColor(android.R.color.black, holder.itemView.context), IntUtils.fetchSystemColor(R.attr.colorPrimary, holder.itemView.context), labelTypeface) } }
                ?: label?.let { StringUtils.setTypeface(it, labelTypeface) }
        // The search-coloured text is used when both label and search string exist. Otherwise only
        // the typeface is applied, and a null label clears the text.
        holder.labelTextView.text = styledLabel

        // Only set subtitle visible if there is one
        if (subtitle != null) {
            // Subtitle matches are highlighted the same way but on dark gray instead of black.
            holder.subtitleTextView
                    .text = subtitle?.let { treatedSearchString?.let { it1 -> StringUtils.colorSubstringForSearch(it, StringUtils.removeAccents(it).toLowerCase(), it1, IntUtils.toColor(android.R.color.darker_gray, holder.itemView.context), IntUtils.fetchSystemColor(R.attr.colorPrimary, holder.itemView.context), subtitleTypeface) } }
                    ?: subtitle?.let { StringUtils.setTypeface(it, subtitleTypeface) }
            holder.subtitleTextView.visibility = View.VISIBLE
        } else
            holder.subtitleTextView.visibility = View.GONE

        /**
         * We listen on the clickableView, not the root view to allow additional button or view in the item view.
         * We also replace the background resource to show proper ripple on click.
         */
        with(holder.clickableLayout) {
            // Both branches reset listener and background on every bind. Without this, a recycled
            // row would keep the click behaviour of its previous item.
            if (onClick != null) {
                setOnClickListener(null)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (this@AbstractLBItem is LBSelectableItem) onItemChanged?.invoke()
                        onClick?.onClick(v)
                    }
                })
                // The ripple background is set only on clickable rows.
                setBackgroundResource(IntUtils.resolveAttribute(R.attr.selectableItemBackground, this.context))
            } else {
                setOnClickListener(null)
                // Clearing the background removes touch feedback on rows without a click handler.
                background = null
            }
        }

        // This runs last so it overrides the enabled state of every child, including the clickable
        // layout. READ and WRITE re-enable rows that were disabled before recycling.
        holder.itemView.setViewAndChildrenEnabled(state != ItemState.READ_ONLY)

    }


    /**
     * Every item layout must contain these three ids. Otherwise findViewById returns null and the
     * non-null fields throw when the holder is built.
     */
    open class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val labelTextView: TextView = v.findViewById(R.id.labelTextView)
        val subtitleTextView: TextView = v.findViewById(R.id.subtitleTextView)
        val clickableLayout: View = v.findViewById(R.id.clickableLayout)
    }

}
