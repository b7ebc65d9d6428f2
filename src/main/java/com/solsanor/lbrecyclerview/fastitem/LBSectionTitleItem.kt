/*
 * Shows a section title in a single TextView as a FastAdapter row, and highlights the search text
 * within it when a search string is set. The adapter inflates the layout from getLayoutRes and
 * wraps the view through getViewHolder. It then calls bindView to fill the label and unbindView to
 * empty it before the view is reused.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.solsanor.lbrecyclerview.R
import com.mikepenz.fastadapter.items.AbstractItem

import solsanor.studio.lbextensions.colorSubstringForSearch
import solsanor.studio.lbextensions.fetchSystemColor
import solsanor.studio.lbextensions.toColor

class LBSectionTitleItem : AbstractItem<LBSectionTitleItem, LBSectionTitleItem.ViewHolder>() {

    var title: String? = null
    /**
     * Both the search text and the title are lowercased before they are passed on, so "fru" is
     * handed over together with "fruits" for the title "Fruits".
     */
    var searchString :String? = null

    override fun getViewHolder(v: View?): ViewHolder {
        // Throws a NullPointerException if the adapter passes a null view.
        return ViewHolder(v!!)
    }

    override fun getType(): Int {
        return R.id.item_lb_section_title
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_lb_section_title
    }

    override fun bindView(holder: ViewHolder?, payloads: List<Any>?) {
        super.bindView(holder!!, payloads!!)
        holder.itemView.run {
            val itemContext = context
            // If searchString or title is null, the let chain yields null and the elvis falls back
            // to the plain title. For example, a null search with the title "Fruits" shows
            // "Fruits" uncolored.
            findViewById<TextView>(R.id.labelTextView).run {
                // Highlights the searched text inside the title while a search is active
                text = searchString?.let { search ->
                    title?.let { safeTitle ->
                        safeTitle.colorSubstringForSearch(
                                safeTitle.toLowerCase(),
                                search.toLowerCase(),
                                R.attr.colorPrimary.fetchSystemColor(itemContext),
                                android.R.color.black.toColor(itemContext)
                        )
                    }
                } ?: title
            }
        }
    }

    /**
     * Clearing the label stops a recycled view from briefly showing the previous row's title.
     */
    override fun unbindView(holder: ViewHolder?) {
        super.unbindView(holder!!)
        holder.itemView.findViewById<TextView>(R.id.labelTextView).run {
            text = null
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
