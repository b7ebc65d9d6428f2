/*
 * Edits one news entry in a form screen. On creation it loads a detached copy of the entry named
 * by the id extra, or starts a blank one, and then overlays any unsaved title, comment, image path
 * and key from saved state. The form is rebuilt on every resume, and its items write edits
 * straight back into the held News object. Picking a picture stores it under a newly generated
 * key. Saving validates the form and passes the object, key and current community id to
 * ParseNewsManager, and the screen closes only when the completion reports no exception.
 */
package studio.solsanor.wasteapp.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.TextView

import com.afollestad.materialdialogs.MaterialDialog
import com.solsanor.lbrecyclerview.activity.LBFormActivity
import com.solsanor.lbrecyclerview.enums.LBSectionType
import com.solsanor.lbrecyclerview.extensions.lazyFast
import com.solsanor.lbrecyclerview.fastitem.lbform.LBSimpleFormItem
import com.mikepenz.fastadapter.IItem
import com.parse.ParseException

import io.realm.Realm

import solsanor.studio.lbextensions.ActivityUtils

import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.fastitem.MultiLineFastItem
import studio.solsanor.wasteapp.fastitem.NewsImageFastItem
import studio.solsanor.wasteapp.manager.CurrentCommunityManager
import studio.solsanor.wasteapp.model.News
import studio.solsanor.wasteapp.parse.ParseNewsManager
import studio.solsanor.wasteapp.parse.SimpleParseCompletion
import studio.solsanor.wasteapp.utils.CameraUtils
import studio.solsanor.wasteapp.utils.CryptoUtils

class NewsEditActivity : LBFormActivity() {

    /**
     * Stays null when an id extra is given but no entry matches it, so every form and save step is
     * skipped.
     */
    private var news: News? = null
    private var loadingDialog: MaterialDialog? = null

    protected override val errorLayout = R.layout.layout_error
    override var shouldAddPadding = false
    override val toolbarTitle: String by lazyFast { getString(R.string.news_edit_label) }
    override val sectionType = LBSectionType.LIST

    /**
     * The key belongs to the current image: updateImage always sets it together with imageUrl,
     * including clearing both to null.
     */
    private var cryptoKey: String? = null

    companion object {
        const val EXTRA_NEWS_ID = "extra.news.id"
        const val IMAGE_ID_REQUEST_CODE = 2

        const val SAVED_INSTANCE_TITLE = "saved.instance.title"
        const val SAVED_INSTANCE_COMMENT = "saved.instance.comment"
        const val SAVED_INSTANCE_PICTURE_PATH = "saved.instance.picture.path"
        const val SAVED_INSTANCE_CRYPTO_KEY = "saved.instance.crypto.key"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        news = if (intent.hasExtra(EXTRA_NEWS_ID)) {
            val newsId = intent.getStringExtra(EXTRA_NEWS_ID)
            // copyFromRealm returns an unmanaged copy, so the form callbacks can change fields
            // without a write transaction and without touching the stored entry. The Realm
            // instance is closed by use once the copy is taken.
            News.findById(newsId)?.let { news -> Realm.getDefaultInstance().use { it.copyFromRealm(news) } }
        } else {
            News()
        }

        // Saved values overwrite the freshly loaded ones, so edits in progress survive recreation.
        // A key missing from the bundle also writes null.
        if (savedInstanceState != null) {
            news?.apply {
                title = savedInstanceState.getString(SAVED_INSTANCE_TITLE)
                comment = savedInstanceState.getString(SAVED_INSTANCE_COMMENT)
                imageUrl = savedInstanceState.getString(SAVED_INSTANCE_PICTURE_PATH)
            }

            cryptoKey = savedInstanceState.getString(SAVED_INSTANCE_CRYPTO_KEY)
        }
    }

    override fun onCreateToolbarButtonPattern(cancelTextView: TextView, saveTextView: TextView): Boolean {
        cancelTextView.text = getString(R.string.common_actions_cancel)
        saveTextView.text = getString(R.string.common_actions_save)

        return true
    }

    override fun onSave() {
        saveNews()
    }

    override fun onCancel() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        refreshScreen()
    }

    private fun showLoadingDialog(show: Boolean) {
        if (show) {
            // The dialog is built once and reused on later calls, so showing and dismissing always
            // act on the same instance.
            if (loadingDialog == null) {
                loadingDialog = MaterialDialog.Builder(this)
                        .title(R.string.common_loading_title)
                        .content(R.string.common_loading_content)
                        .progress(true, 0)
                        .cancelable(false)
                        .progressIndeterminateStyle(true)
                        .build()
            }
            loadingDialog?.show()
        } else {
            loadingDialog?.dismiss()
        }
    }

    override fun refreshScreen() {
        val section = generateSection()
        // The section is empty only when news is null. Otherwise it always holds three items.
        if (section.second.isEmpty()) {
            showErrorView()
        } else {
            showRecyclerView()
            fillAdapter(listOf(section))
        }
    }

    private fun generateSection(): Pair<String, List<IItem<*,*>>> {
        val itemsForSection = mutableListOf<IItem<*,*>>()

        news?.let {
            itemsForSection.add(NewsImageFastItem().apply {
                imageUrl = it.imageUrl
                newsId = it.id
                onImageClick = View.OnClickListener {
                    // Reads the item's own imageUrl and newsId, which were copied from the entry
                    // when the form was built.
                    PhotoViewActivity.startActivity(this@NewsEditActivity, imageUrl, newsId, "type_news", cryptoKey)
                }
                cryptoKey = this@NewsEditActivity.cryptoKey
                onAddClick = View.OnClickListener { CameraUtils.updatePicture(this@NewsEditActivity, IMAGE_ID_REQUEST_CODE) }
                // Clears both the path and the key, then rebuilds the form without an image.
                onDeleteClick = View.OnClickListener { updateImage(null, null) }
            })

            itemsForSection.add(LBSimpleFormItem().apply {
                hint = getString(R.string.news_edit_hint_title)
                value = it.title
                // Writes into the held News on every change, so onSaveInstanceState and saveNews
                // always see the latest text.
                onValueChanged = { text -> it.title = text }
                inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                withMandatoryErrorString(getString(R.string.news_warning_no_title))
            })

            itemsForSection.add(MultiLineFastItem().apply {
                hint = getString(R.string.news_edit_hint_content)
                value = it.comment
                onValueChanged = { text -> it.comment = text }
                inputType = InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                withMandatoryErrorString(getString(R.string.news_warning_no_content))
            })
        }

        // Returns one section with an empty header, and refreshScreen passes it on as a
        // single-element list.
        return Pair("", itemsForSection)
    }

    private fun saveNews() {
        news?.let {
            ActivityUtils.hideSoftKeyBoard(this)
            // When the form is invalid, nothing is sent and no loading dialog appears.
            if (isFormValid()) {
                showLoadingDialog(true)
                ParseNewsManager.createOrUpdate(it, cryptoKey, CurrentCommunityManager.getCurrentCommunityId(this), object : SimpleParseCompletion {
                    override fun done(succeed: Boolean, e: ParseException?) {
                        // The dialog is dismissed before branching. Success or failure is decided
                        // only by whether e is null.
                        showLoadingDialog(false)
                        if (e != null) {
                            e.printStackTrace()
                            showErrorDialog()
                        } else {
                            finish()
                        }
                    }
                })
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passes the same request code that is used when starting the picture request.
        CameraUtils.permissionResult(this, IMAGE_ID_REQUEST_CODE, requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result or any other request code leaves the image unchanged.
        if (requestCode == IMAGE_ID_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            showLoadingDialog(true)
            // Each new picture is stored encrypted with its own generated key
            val cryptoKey = CryptoUtils.generatePictureKey()
            val path = CameraUtils.retrieveBitmapFromActivityResult(this, data, cryptoKey)
            showLoadingDialog(false)
            // A null path means no picture was stored, so the previous image and key are kept.
            if (path != null) {
                updateImage(path, cryptoKey)
            } else {
                showErrorDialog()
            }
        }
    }

    /**
     * The form is rebuilt right away, so the image item shows the new path and key.
     */
    fun updateImage(imagePath: String?, cryptoKey: String?) {
        news?.imageUrl = imagePath
        this@NewsEditActivity.cryptoKey = cryptoKey
        refreshScreen()
    }

    private fun showErrorDialog() {
        MaterialDialog.Builder(this)
                .title(R.string.common_error_title)
                .content(R.string.common_error_description)
                .positiveText(R.string.lbrecyclerview_common_action_ok)
                .onPositive { dialog, _ -> dialog.dismiss() }
                .cancelable(false)
                .show()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // The entry id is not saved here. After recreation it is read again from the launching
        // intent.
        outState?.putString(SAVED_INSTANCE_TITLE, news?.title)
        outState?.putString(SAVED_INSTANCE_COMMENT, news?.comment)
        outState?.putString(SAVED_INSTANCE_PICTURE_PATH, news?.imageUrl)
        outState?.putString(SAVED_INSTANCE_CRYPTO_KEY, cryptoKey)
    }
}

/**
 * Without an id, no extra is added, and the screen opens a blank entry.
 */
fun Context.startNewsEditActivity(newsId: String? = null) {
    val intent = Intent(this, NewsEditActivity::class.java)
    newsId?.let {
        intent.putExtra(NewsEditActivity.EXTRA_NEWS_ID, it)
    }
    this.startActivity(intent)
}
