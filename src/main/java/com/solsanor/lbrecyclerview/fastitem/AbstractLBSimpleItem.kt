/*
 * Extends the base row with an optional tinted icon and a label hint, using the shared simple
 * layout and view type. Its bindView runs the base binding first, then applies the hint and icon.
 */
package com.solsanor.lbrecyclerview.fastitem

import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import com.solsanor.lbrecyclerview.R
import solsanor.studio.lbextensions.content.getColorPrimary

abstract class AbstractLBSimpleItem<Item : AbstractLBItem<*, *>, VH : AbstractLBSimpleItem.ViewHolder>
    : AbstractLBItem<Item, VH>() {

    private var hint: String? = null

    var imageRes: Int? = null
    var imageColor: Int? = null

    override fun getType(): Int = R.id.item_lb_simple

    override fun getLayoutRes(): Int =
        R.layout.item_lb_simple

    @Suppress("UNCHECKED_CAST")
    override fun getViewHolder(v: View?): VH {
        return ViewHolder(v!!) as VH
    }

    override fun bindView(holder: VH?, payloads: List<Any>?) {
        super.bindView(holder!!, payloads!!)

        holder.labelTextView.hint = hint

        // A null imageRes becomes 0, which clears any icon left from a recycled row; the view is
        // then hidden.
        holder.image.setImageResource(imageRes ?: 0)
        if (imageRes ?: 0 != 0) {
            holder.image.visibility = View.VISIBLE
            // Without imageColor the tint falls back to the theme's primary colour. SRC_ATOP
            // recolours only the drawable's opaque pixels.
            holder.image.setColorFilter(imageColor
                    ?: holder.itemView.context.getColorPrimary(), PorterDuff.Mode.SRC_ATOP)
        } else holder.image.visibility = View.GONE
    }

    /**
     * The layout must also contain an image view with this id.
     */
    open class ViewHolder(v: View) : AbstractLBItem.ViewHolder(v) {
        val image: ImageView = v.findViewById(R.id.image)
    }

}
