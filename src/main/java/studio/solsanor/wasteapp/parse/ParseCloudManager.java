/*
 * Builds the base parameter map for Parse cloud functions and calls two of them, one for news
 * abuse reports and one for verification email resends, passing each outcome to an optional
 * completion.
 */
package studio.solsanor.wasteapp.parse;

import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.HashMap;
import java.util.Map;

public final class ParseCloudManager {

    private ParseCloudManager() {

    }

    /**
     * Each map starts with the current user's object id under "uitacf". A fresh HashMap is
     * returned so callers can add their own keys. getCurrentUser is dereferenced directly, so a
     * logged-in user is required.
     */
    public static Map<String, Object> getDefaultParams() {
        Map<String, Object> params = new HashMap<>();

        params.put("uitacf", ParseUser.getCurrentUser().getObjectId());

        return params;
    }

    public static void reportNewsAbuse(String newsId, String reason, final SimpleParseCompletion completion) {
        Map<String, Object> params = getDefaultParams();
        params.put("newsId", newsId);
        params.put("text", reason);

        // Uses the same cloud function as chat abuse reports, which are told apart by sending
        // newsId instead of spotId.
        ParseCloud.callFunctionInBackground("reportAbuse", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (completion != null)
                    completion.done(e == null, e);
            }
        });
    }

    public static void resendVerificationEmail(final String email, final SimpleParseCompletion completion) {
        // Builds a plain map rather than calling getDefaultParams, so no logged-in user is needed.
        Map<String, Object> params = new HashMap<>();
        params.put("email", email);

        ParseCloud.callFunctionInBackground("verificationEmailRequest", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, ParseException e) {
                if (completion != null)
                    completion.done(e == null, e);
            }
        });
    }
}
