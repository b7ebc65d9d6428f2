/*
 * Reports whether the default locale's language display name matches French's.
 */
package studio.solsanor.wasteapp.utils;

import java.util.Locale;

public class LocaleUtils {

    public static boolean isFrench() {
        return Locale.getDefault().getDisplayLanguage().equals(Locale.FRENCH.getDisplayLanguage());
    }
}
