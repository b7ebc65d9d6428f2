/*
 * A list cell for one image slot of a news entry, showing either an existing image or an empty
 * slot for adding one. bindView picks the state from whether imageUrl is null. It loads the image
 * with newsId and cryptoKey, and routes taps on the image to onImageClick or onAddClick. The
 * delete button gets onDeleteClick in both states. unbindView removes the listeners and the bitmap
 * but leaves visibility alone, because each bind sets visibility again.
 */
package studio.solsanor.wasteapp.fastitem

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.mikepenz.fastadapter.items.AbstractItem
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.extensions.loadNewsImageOrHide

class NewsImageFastItem : AbstractItem<NewsImageFastItem, NewsImageFastItem.ViewHolder>() {
    var imageUrl: String? = null
    var onImageClick: View.OnClickListener? = null
    var onAddClick: View.OnClickListener? = null
    var onDeleteClick: View.OnClickListener? = null
    var newsId: String? = null
    var cryptoKey: String? = null

    override fun getType(): Int {
        return R.id.item_news_id_image
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_news_image
    }

    /**
     * defines the ViewHolder for this Item. The viewHolder is used to store ViewLookUps to speed up runtime
     */
    override fun getViewHolder(v: View?): ViewHolder {
        return ViewHolder(v!!)
    }

    override fun bindView(holder: ViewHolder?, payloads: List<Any?>?) {
        super.bindView(holder!!, payloads!!)
        holder.itemView.apply {
            if (imageUrl != null) {
                // The trailing lambda handed to the loader shows delete and hides the add views.
                // This is the same state that the second imageUrl check below sets straight away.
                this.context.loadNewsImageOrHide(
                    newsId,
                    imageUrl,
                    holder.itemView.findViewById(R.id.imageView),
                    cryptoKey
                ) {
                    this.findViewById<ImageView>(R.id.delete_button).visibility = View.VISIBLE
                    this.findViewById<ConstraintLayout>(R.id.add_views_container).visibility =
                        View.GONE
                }
            } else {
                // With no image, this clears any bitmap left over from the row's earlier use.
                this.findViewById<ImageView>(R.id.imageView).setImageBitmap(null)
            }
            if (imageUrl != null) {
                this.findViewById<ImageView>(R.id.imageView).setOnClickListener(onImageClick)
                this.findViewById<ConstraintLayout>(R.id.add_views_container).visibility = View.GONE
                this.findViewById<ImageView>(R.id.delete_button).visibility = View.VISIBLE
            } else {
                // Example: when imageUrl is null, a tap on the image calls onAddClick, the add
                // container is visible and the delete button is gone.
                this.findViewById<ImageView>(R.id.imageView).setOnClickListener(onAddClick)
                this.findViewById<ConstraintLayout>(R.id.add_views_container).visibility = View.VISIBLE
                this.findViewById<ImageView>(R.id.delete_button).visibility = View.GONE
            }
            // Set in both states. With no image the button has visibility GONE, so this listener
            // only takes effect once an image is shown.
            this.findViewById<ImageView>(R.id.delete_button).setOnClickListener(onDeleteClick)
        }
    }

    override fun unbindView(holder: ViewHolder?) {
        super.unbindView(holder!!)
        holder.itemView.apply {
            this.findViewById<ImageView>(R.id.imageView).setOnClickListener(null)
            this.findViewById<ImageView>(R.id.imageView).setImageBitmap(null)
            this.findViewById<ImageView>(R.id.delete_button).setOnClickListener(null)
        }
    }

    class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)
}
