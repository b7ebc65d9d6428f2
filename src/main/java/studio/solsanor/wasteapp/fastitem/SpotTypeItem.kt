/*
 * A list row that shows a spot type as a colored swatch and a label. Callers set it up with
 * chained withColor, withLabel and withOnClickListener calls, and each of these returns the same
 * item. bindView then tints the swatch, sets the text and attaches the click listener.
 */
package studio.solsanor.wasteapp.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import studio.solsanor.wasteapp.R

class SpotTypeItem : AbstractItem<SpotTypeItem, SpotTypeItem.ViewHolder>() {

    private var label: String? = null
    /**
     * Defaults to 0, so a row bound without withColor gets setColorFilter(0).
     */
    private var color: Int = 0
    private var onClickListener: View.OnClickListener? = null

    override fun getType(): Int {
        return R.id.item_spot_type
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_spot_type
    }

    /**
     * defines the ViewHolder for this Item. The viewHolder is used to store ViewLookUps to speed up runtime
     */
    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any?>) {
        super.bindView(holder, payloads)
        holder.itemView.findViewById<ImageView>(R.id.round_spots_color).setColorFilter(color)
        holder.itemView.findViewById<TextView>(R.id.text_spot_type).text = label
        // holder.view is the view passed to the constructor, which is the same view as itemView.
        holder.view.setOnClickListener(onClickListener)
    }

    fun withColor(color: Int): SpotTypeItem {
        this.color = color
        return this
    }

    fun withLabel(label: String): SpotTypeItem {
        this.label = label
        return this
    }

    fun withOnClickListener(onClickListener: View.OnClickListener): SpotTypeItem {
        this.onClickListener = onClickListener
        return this
    }


    class ViewHolder internal constructor(var view: View) : RecyclerView.ViewHolder(view)
}
