/*
 * Loads news and spot pictures into image views through Glide, each with its own decoder built
 * from Parse default parameters plus the item's id. The public extensions only pick and set up the
 * decoder; the private loader runs the request, caches raw source data on disk and decodes both
 * fresh and cached data with that decoder.
 */
package studio.solsanor.wasteapp.extensions

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.glide.module.EncryptedBitmapDecoder
import studio.solsanor.wasteapp.glide.module.NewsPictureDecoder
import studio.solsanor.wasteapp.glide.module.SpotPictureDecoder
import studio.solsanor.wasteapp.parse.ParseCloudManager
import java.io.File

/**
 * Load a news picture into the given [ImageView]
 */
fun Context.loadNewsImageOrHide(newsId: String?, imageUrl: String?, view: ImageView, localPath: String? = null, onResourceReady: (() -> Unit)? = null) {
    // A null URL hides the view and starts no request.
    if (imageUrl == null) {
        view.visibility = View.GONE
    } else {
        view.visibility = View.VISIBLE

        val params = ParseCloudManager.getDefaultParams()
        params.put("newsId", newsId)
        // The id params reach the decoder only when there is no local path; otherwise the decoder
        // gets null params.
        val imageDecoder = if (localPath == null) {
            NewsPictureDecoder(this, params)
        } else {
            NewsPictureDecoder(this, null, localPath)
        }
        loadImage(this, imageUrl, view, imageDecoder, onResourceReady)
    }
}

/**
 * Load a spot picture into the given [ImageView]
 */
fun Context.loadSpotImage(spotId: String?, imageUrl: String?, view: ImageView) {
    val params = ParseCloudManager.getDefaultParams()
    params.put("spotId", spotId)
    val imageDecoder = SpotPictureDecoder(this, params)
    // Unlike the news variant, a null URL still goes to Glide instead of hiding the view.
    loadImage(this, imageUrl, view, imageDecoder)
}

/**
 * Load an image into the given [ImageView]
 */
private fun loadImage(
    context: Context,
    url: String?,
    view: ImageView,
    decoder: EncryptedBitmapDecoder,
    onResourceReady: (() -> Unit)? = null
) {
    Glide.with(context)
        .load(url)
        .asBitmap()
        .placeholder(R.color.image_placeholder)
        .centerCrop()
        .imageDecoder(decoder)
        .cacheDecoder(FileToStreamDecoder(decoder) as ResourceDecoder<File, Bitmap>)
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .crossFade(200)
        .listener(object : RequestListener<String, Bitmap> {
            override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {

                onResourceReady?.invoke()
                // Returning false keeps Glide's default handling, so the bitmap still reaches the
                // view.
                return false
            }

            override fun onException(e: Exception?, model: String?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                e?.printStackTrace()
                return false
            }
        })
        .into(view)
}
