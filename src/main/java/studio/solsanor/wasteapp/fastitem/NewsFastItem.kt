/*
 * A RecyclerView row that shows one news entry: its date, title, body text and an image. Callers
 * fill the public properties, and the adapter then calls bindView to copy them into the row's
 * views. When the row is recycled, unbindView clears the click listener, the texts and the bitmap,
 * so a reused view does not keep the previous entry's content. The image is loaded through
 * loadNewsImageOrHide, using the news id and URL.
 */
package studio.solsanor.wasteapp.fastitem

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.items.AbstractItem
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.extensions.loadNewsImageOrHide

class NewsFastItem : AbstractItem<NewsFastItem, NewsFastItem.ViewHolder>() {
    var date: String? = null
    var label: String? = null
    var comment: String? = null
    var imageUrl: String? = null
    var newsId: String? = null
    var onClick: View.OnClickListener? = null

    override fun getType(): Int {
        return R.id.item_news
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_news
    }

    override fun getViewHolder(v: View?): ViewHolder {
        // Throws if the adapter passes a null view. The holder caches no view lookups, so every
        // bind calls findViewById again.
        return ViewHolder(v!!)
    }

    override fun bindView(viewHolder: ViewHolder?, payloads: List<Any?>?) {
        super.bindView(viewHolder!!, payloads!!)
        viewHolder.itemView.setOnClickListener(onClick)
        viewHolder.itemView.findViewById<TextView>(R.id.date).text = date
        viewHolder.itemView.findViewById<TextView>(R.id.title_news).text = label
        viewHolder.itemView.findViewById<TextView>(R.id.content).text = comment
        // Image loading is handed to the context extension with newsId and imageUrl, and either of
        // them may still be null here.
        viewHolder.itemView.context.loadNewsImageOrHide(
            newsId,
            imageUrl,
            viewHolder.itemView.findViewById(R.id.imageView)
        )
    }

    override fun unbindView(holder: ViewHolder?) {
        super.unbindView(holder!!)
        holder.itemView.setOnClickListener(null)
        holder.itemView.findViewById<TextView>(R.id.date).text = null
        holder.itemView.findViewById<TextView>(R.id.title_news).text = null
        holder.itemView.findViewById<TextView>(R.id.content).text = null
        // Drops the old bitmap so a recycled row does not show the previous entry's picture while
        // another one loads.
        holder.itemView.findViewById<ImageView>(R.id.imageView).setImageBitmap(null)
    }

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
