/*
 * Fluent builder that collects an address and a subject, both empty until set, into a SENDTO
 * intent.
 */
package studio.solsanor.wasteapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the intent that opens an e-mail app on a new message.
 */
public class EmailIntentBuilder {

    private String to = "";
    private String subject = "";

    private EmailIntentBuilder() {
    }

    public static EmailIntentBuilder from(Context context) {
        return new EmailIntentBuilder();
    }

    public EmailIntentBuilder to(String address) {
        to = address;
        return this;
    }

    public EmailIntentBuilder subject(String text) {
        subject = text;
        return this;
    }

    public Intent build() {
        // ACTION_SENDTO with a mailto: URI leaves only e-mail apps to answer. The address also
        // goes into EXTRA_EMAIL, and Uri.encode escapes it inside the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }
}
