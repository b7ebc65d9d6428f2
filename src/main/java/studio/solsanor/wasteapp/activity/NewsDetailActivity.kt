/*
 * Shows one news item looked up with News.findById using the id from the launching intent, or an
 * error layout when the lookup returns null. initViews fills in the title, text and image. It runs
 * in onCreate and again in onResume, and onResume also cancels the notification whose id is the
 * hash code of the news id string. The options menu shows edit only to the item's author, and
 * report abuse sends text typed in a dialog through a cloud call while a loading indicator is
 * shown.
 */
package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationManagerCompat
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseException
import kotlinx.android.synthetic.main.activity_news_detail.*
import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.extensions.loadNewsImageOrHide
import studio.solsanor.wasteapp.model.News
import studio.solsanor.wasteapp.model.UserPublic
import studio.solsanor.wasteapp.parse.ParseCloudManager
import studio.solsanor.wasteapp.parse.SimpleParseCompletion

class NewsDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_NEWS_ID = "extra.news.id"
    }

    private var news: News? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val newsId = intent.getStringExtra(EXTRA_NEWS_ID)
        news = News.findById(newsId)

        // When the item is missing, only the error layout is set, and initViews and the menu
        // inflation are both skipped because they check news.
        if (news == null) {
            setTheme(R.style.Theme)
            setContentView(R.layout.activity_error)
            initToolbar(R.string.common_error_title, true)
        } else {
            setContentView(R.layout.activity_news_detail)
            initToolbar(news?.title, true)
            initViews()
        }
    }

    private fun initViews() {
        news?.let { news ->
            title_news.text = news.title
            content_news.text = news.comment
            // The image comes from imageUrl, and a tap opens PhotoViewActivity with the
            // "type_news" type string.
            loadNewsImageOrHide(news.id, news.imageUrl, imageView_detail_news)
            imageView_detail_news.setOnClickListener {
                PhotoViewActivity.startActivity(this, news.imageUrl, news.id, "type_news")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Running initViews again on every resume rewrites the views from the current news object;
        // it does nothing on the error path, where news is null.
        initViews()
        // The cancel only removes a notification that was posted with the same id, the hash code
        // of this news id string.
        NotificationManagerCompat.from(this).cancel(intent.getStringExtra(NewsDetailActivity.EXTRA_NEWS_ID).hashCode())
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (news != null) {
            menuInflater.inflate(R.menu.news_detail, menu)
            menu?.findItem(R.id.menu_edit)?.let {
                // Edit is visible only when the author's public id equals the current user's
                // public id. For example, a news item posted by someone else keeps the item
                // hidden.
                it.isVisible = news?.userPublic?.id == UserPublic.getMyPublic().id
            }
        }
        // The result of the superclass call decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_edit -> {
                startNewsEditActivity(news?.id)
                true
            }
            R.id.menu_report_abuse -> {
                // The input callback does nothing; the text is read only when the positive button
                // is pressed. Passing false for empty input keeps the send button disabled while
                // the field is blank.
                MaterialDialog.Builder(this)
                        .title(R.string.spot_detail_menu_report_abuse)
                        .negativeText(R.string.common_actions_cancel)
                        .positiveText(R.string.spot_detail_report_abuse_dialog_send)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input(R.string.spot_detail_chat_input_placeholder, 0, false, { _, _ ->
                        })
                        .onPositive(MaterialDialog.SingleButtonCallback { dialog, _ ->
                            val inputField = dialog.inputEditText
                            inputField?.let {
                                showLoading(true)
                                // The loading indicator is cleared in done whatever the outcome,
                                // and only an error is shown to the user.
                                ParseCloudManager.reportNewsAbuse(news?.id, it.text.toString(), object : SimpleParseCompletion {
                                    override fun done(success: Boolean, e: ParseException?) {
                                        showLoading(false)
                                        e?.let {
                                            showError(it)
                                        }
                                    }
                                })
                            }
                        })
                        .show()

                // Returning true marks the item as handled whether or not the user sends the
                // report.
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}

/**
 * The news id travels as EXTRA_NEWS_ID, which onCreate uses to look up the item and onResume uses
 * to cancel its notification.
 */
fun Context.startNewsDetailActivity(newsId: String) {
    val i = Intent(this, NewsDetailActivity::class.java)
            .putExtra(NewsDetailActivity.EXTRA_NEWS_ID, newsId)
    startActivity(i)
}
