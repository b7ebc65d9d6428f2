package studio.solsanor.wasteapp.utils;

import java.security.SecureRandom;

/**
 * Random strings of letters and digits, such as picture keys and file names.
 */
public class RandomString {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final int length;

    public RandomString(int length) {
        this.length = length;
    }

    public String nextString() {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        }
        return new String(chars);
    }
}
