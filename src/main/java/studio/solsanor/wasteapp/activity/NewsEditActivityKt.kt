@file:JvmName("NewsEditActivityKt")

package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Without an id the screen edits a new, empty News.
 */
fun Context.startNewsEditActivity(newsId: String? = null) {
    val intent = Intent(this, NewsEditActivity::class.java)
    newsId?.let {
        intent.putExtra(NewsEditActivity.EXTRA_NEWS_ID, it)
    }
    this.startActivity(intent)
}
