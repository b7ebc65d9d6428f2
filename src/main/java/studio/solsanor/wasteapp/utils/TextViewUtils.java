/*
 * Applies a text appearance style to a TextView, using the one-argument setTextAppearance on API
 * 23 and above and the older form that takes a context below that.
 */
package studio.solsanor.wasteapp.utils;

import android.os.Build;
import android.widget.TextView;

public final class TextViewUtils {
    private TextViewUtils() {
        // No-op
    }

    public static void setTextAppearanceCompat(TextView textView, int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(resId);
        } else {
            //noinspection deprecation
            textView.setTextAppearance(textView.getContext(), resId);
        }
    }
}
