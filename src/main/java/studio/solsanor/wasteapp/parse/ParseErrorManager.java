/*
 * Maps Parse error codes to string resource ids for messages shown to the user.
 */
package studio.solsanor.wasteapp.parse;

import com.parse.ParseException;

import studio.solsanor.wasteapp.R;

public class ParseErrorManager {

    /**
     * Only OBJECT_NOT_FOUND counts as invalid credentials, and the same code maps to the
     * invalid-credentials message below.
     */
    public static boolean isInvalidCredentials(ParseException exception) {
        return exception.getCode() == ParseException.OBJECT_NOT_FOUND;
    }

    public static int getParseErrorString(ParseException exception) {
        switch (exception.getCode()) {
            case ParseException.OBJECT_NOT_FOUND:
                return R.string.parse_error_invalid_credentials;
            case ParseException.INVALID_EMAIL_ADDRESS:
                return R.string.parse_error_invalid_email;
            case ParseException.EMAIL_TAKEN:
            case ParseException.USERNAME_TAKEN:
                // Email and username collisions share one message.
                return R.string.parse_error_email_taken;
            case ParseException.CONNECTION_FAILED:
                return R.string.parse_error_no_connection;
        }
        // Any code not listed above falls back to the generic error string.
        return R.string.common_error_description;
    }
}
