package solsanor.studio.lbextensions

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import java.text.Normalizer

object StringUtils {

    fun removeAccents(text: String): String =
            Normalizer.normalize(text, Normalizer.Form.NFD).replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")

    /** The whole text in the typeface. */
    fun setTypeface(text: String, typeface: Int): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(StyleSpan(typeface), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * The text in baseColor and the typeface, with each place where search occurs in normalizedText
     * (the text without accents, lower case: same positions) in highlightColor.
     */
    fun colorSubstringForSearch(text: String, normalizedText: String, search: String, baseColor: Int, highlightColor: Int, typeface: Int): CharSequence {
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(baseColor), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(StyleSpan(typeface), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        if (search.isNotEmpty()) {
            var index = normalizedText.indexOf(search)
            while (index >= 0 && index + search.length <= text.length) {
                spannable.setSpan(ForegroundColorSpan(highlightColor), index, index + search.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = normalizedText.indexOf(search, index + search.length)
            }
        }
        return spannable
    }
}
