/*
 * Stateless text helpers. They normalise strings for accent- and case-insensitive search, colour a
 * search match, strip [b] tags, turn server messages of the form <resourceName>|arg|arg into
 * localised strings, and style a bold, underlined, accent-coloured phrase inside a formatted
 * string.
 */
package studio.solsanor.wasteapp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import studio.solsanor.wasteapp.R;

public class StringUtils {

    public static String removeDiacriticalMarks(String string) {
        // NFD splits each accented letter into a base letter plus combining marks, and the regex
        // then removes the marks; for example, "é" becomes "e".
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String stringForSearch(String string) {
        return removeDiacriticalMarks(string).toLowerCase();
    }

    /**
     * The colour range comes from positions in source but is applied to target, so target must be
     * at least as long as the end of the match. For example, source "cafe", target "Café" and
     * match "caf" colour 0..3. Only the first occurrence is coloured. An empty or missing match
     * colours the whole target with defaultColor.
     */
    public static SpannableString getSpannableString(Context context, String target, String source, String match, int matchColor, int defaultColor) {

        if (!TextUtils.isEmpty(match) && source.contains(match)) {

            SpannableString spannableString = new SpannableString(target);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, matchColor)), source.indexOf(match), source.indexOf(match) + match.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        } else {

            SpannableString spannableString = new SpannableString(target);
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, defaultColor)), 0, target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    public static String bbCodeToString(String source) {
        Map<String, String> map = new HashMap<>();
        // The non-greedy group keeps each tagged span separate, so "[b]a[/b] x [b]b[/b]" becomes
        // "a x b"; because "." does not match line breaks, tags spanning lines are left as they
        // are.
        map.put("\\[b\\](.+?)\\[/b\\]", "$1");

        for (Map.Entry<String, String> e : map.entrySet()) {
            source = source.replaceAll(e.getKey(), e.getValue());
        }

        return source;
    }

    /**
     * For example, "<name>|foo|bar" becomes the string resource called name, formatted with "foo"
     * and "bar". Text whose first part is not in angle brackets, or that names no existing string
     * resource, is returned unchanged; null returns null.
     */
    public static String replaceFromCloudCode(Context context, String giveText) {
        if (giveText == null) {
            return giveText;
        }
        String finalText = giveText;
        String[] wordsGive = finalText.split("\\|");
        if (wordsGive.length > 0) {
            if (wordsGive[0].startsWith("<") && wordsGive[0].endsWith(">")) {
                String errorId = wordsGive[0].replace("<", "").replace(">", "");
                int identifier = context.getResources().getIdentifier(errorId, "string", context.getPackageName());
                if (identifier != 0) {
                    finalText = context.getResources().getString(identifier, Arrays.copyOfRange(wordsGive, 1, wordsGive.length));
                }
            }
        }

        return finalText;
    }

    /**
     * The string at stringId must insert or contain toBold, since the spans start at its first
     * index and an index of -1 would make setSpan throw.
     */
    public static void clickableStyleFormattedString(Context context, TextView textView, int stringId, int textToBold) {
        String toBold = context.getString(textToBold);
        String text = context.getString(stringId, toBold);

        SpannableString spanString = new SpannableString(text);
        int startIndexOfLink = text.indexOf(toBold);
        int finalIndex = startIndexOfLink + toBold.length();
        spanString.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLink, finalIndex, 0);
        spanString.setSpan(new UnderlineSpan(), startIndexOfLink, finalIndex, 0);
        spanString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), startIndexOfLink, finalIndex, 0);
        textView.setText(spanString);
    }
}
