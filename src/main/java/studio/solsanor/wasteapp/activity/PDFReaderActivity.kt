package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import com.parse.ParseConfig
import com.parse.ParseFile
import java.util.Locale
import kotlinx.android.synthetic.main.activity_pdf_reader.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.withContext
import java.io.IOException
import java.net.URL
import studio.solsanor.wasteapp.R

class PDFReaderActivity : BaseActivity() {

    /**
     * Built only on first use; its button closes the dialog and finishes the activity too.
     */
    private val alert by lazy {
        val builder = AlertDialog.Builder(this)

        with(builder) {
            setTitle(R.string.common_error_title)
            setMessage(R.string.common_error_no_connection)
            setPositiveButton((getString(R.string.dialog_invalid_user_token_agree))) { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        }
        builder.create()
    }

    companion object {
        const val EXTRA_PDF_PRIVACY = "Extra.Pdf.Privacy"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs under job as parent so the load is tied to that job.
        launch(UI, parent = job) {
            setContentView(R.layout.activity_pdf_reader)
            setToolbarTitle()
            val link = intent.getStringExtra(EXTRA_PDF_PRIVACY) ?: ""
            // The stream is opened on CommonPool because network I/O is not allowed on the UI
            // thread. No link or no connection shows the no-connection dialog.
            val inputStream = try {
                withContext(CommonPool) { URL(link).openStream() }
            } catch (e: IOException) {
                // The failure can come back on CommonPool, so the dialog is shown from UI.
                launch(UI) {
                    alert.show()
                }
                return@launch
            }
            // The code after withContext can still run on CommonPool, so the view is configured
            // from UI; it reads the stream on a thread of its own.
            launch(UI) {
                pdfView.fromStream(inputStream)
                        .onLoad {
                            progressbar.visibility = View.GONE
                        }
                        .onError {
                            // The error callback can run off the UI thread, so the dialog is shown
                            // from UI.
                            launch(UI) {
                                alert.show()
                            }
                        }
                        .load()
            }
        }
    }

    private fun setToolbarTitle() {
        // The title is set only when a privacy link was passed.
        when {
            intent.getStringExtra(EXTRA_PDF_PRIVACY) != null -> initToolbar(getString(R.string.privacy_policy_title), true)
        }
    }
}

fun Context.startPdfActivityForPrivacy() {
    // Pdf po by language
    val parseFile: ParseFile?
    // Only a French device language picks the French PDF; every other language gets the English
    // one.
    parseFile = if (Locale.getDefault().language == Locale.FRENCH.language) {
        ParseConfig.getCurrentConfig().getParseFile("privacyPolicyPdf_fr_FR")
    } else {
        ParseConfig.getCurrentConfig().getParseFile("privacyPolicyPdf_en_US")
    }
    // The URL comes from the currently held Parse config; before it was ever fetched there is none.
    val urlPdfPrivacy = parseFile?.url

    val intent = Intent(this, PDFReaderActivity::class.java)
    intent.putExtra(PDFReaderActivity.EXTRA_PDF_PRIVACY, urlPdfPrivacy)
    startActivity(intent)
}
