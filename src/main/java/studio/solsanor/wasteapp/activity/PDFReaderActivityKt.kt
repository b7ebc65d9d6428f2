@file:JvmName("PDFReaderActivityKt")

package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import com.parse.ParseConfig
import com.parse.ParseFile
import java.util.Locale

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
