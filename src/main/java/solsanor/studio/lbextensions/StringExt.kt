package solsanor.studio.lbextensions

import android.graphics.Typeface

/** This text in baseColor with the occurrences of search in normalizedText in highlightColor. */
fun String.colorSubstringForSearch(normalizedText: String, search: String, highlightColor: Int, baseColor: Int): CharSequence =
        StringUtils.colorSubstringForSearch(this, normalizedText, search, baseColor, highlightColor, Typeface.NORMAL)
