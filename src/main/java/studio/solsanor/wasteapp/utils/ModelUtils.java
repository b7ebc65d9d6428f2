/*
 * Builds a locale-specific field name by appending a French or English suffix, chosen through
 * LocaleUtils.
 */
package studio.solsanor.wasteapp.utils;

public final class ModelUtils {

    private ModelUtils() {
    }

    public static String getLocalField(String fieldName) {
        if (LocaleUtils.isFrench()) {
            return fieldName + "FrFr";
        } else {
            return fieldName + "EnUs";
        }
    }
}
