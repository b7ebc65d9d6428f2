package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * An id with no matching news opens the error layout instead of the details.
 */
fun Context.startNewsDetailActivity(newsId: String) {
    val i = Intent(this, NewsDetailActivity::class.java)
            .putExtra(NewsDetailActivity.EXTRA_NEWS_ID, newsId)
    startActivity(i)
}
