/*
 * Formats a CharSequence like String.format while keeping spans. It scans for format specifiers
 * and replaces each one in place inside a SpannableStringBuilder. A Spanned argument for %s is
 * inserted unchanged, so its styling survives. Every other specifier is formatted on its own with
 * String.format in the given locale.
 */
package studio.solsanor.wasteapp.ui;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanFormatter {

	/**
	 * Group 1 is an explicit index such as "2$" or the relative "<", group 2 holds flags and
	 * width, and group 3 the conversion, which for t or T takes a second letter.
	 */
	public static final Pattern FORMAT_SEQUENCE = Pattern.compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

	private SpanFormatter() {
		// Just stopping anyone from trying to instantiate this.
	}

	public static SpannedString format(CharSequence format, Object... args) {
		return format(Locale.getDefault(), format, args);
	}

	public static SpannedString format(Locale l, CharSequence format, Object... args) {
		SpannableStringBuilder out = new SpannableStringBuilder(format);
		int i = 0;
		int next = -1;
		int start;
		CharSequence replacement;
		// Scanning resumes just after the inserted replacement, so text that came from an argument
		// is never rescanned.
		for(int pos = 0; pos < out.length(); pos = start + replacement.length()) {
			// A fresh matcher on each pass, because out changes length after every replace.
			Matcher matcher = FORMAT_SEQUENCE.matcher(out);
			if(!matcher.find(pos)) {
				break;
			}
			start = matcher.start();
			int end = matcher.end();

			String argString = matcher.group(1);
			String flags = matcher.group(2);
			String dt = matcher.group(3);

			if(dt.equals("%")) {
				replacement = "%";
			} else if(dt.equals("n")) {
				replacement = "\n";
			} else {
				if(argString.equals("")) {
					// Sequential specifiers use their own counter that explicit indexes do not
					// advance: "%2$s %s" uses args[1], then args[0].
					next++;
					i = next;
				} else if (argString.equals("<")) {
					// reuse the previous specifier's argument: i still holds its index
				} else {
					// Explicit indexes are 1-based: "2$" loses its dollar sign and gives index 1.
					i = Integer.parseInt(argString.substring(0, argString.length() - 1)) - 1;
				}
				Object arg = args[i];
				if(dt.equals("s") && arg instanceof Spanned) {
					replacement = (Spanned) arg;
				} else {
					// The index is dropped because the single argument is passed directly.
					String format1 = "%" + flags + dt;
					replacement = String.format(l, format1, arg);
				}
			}
			out.replace(start, end, replacement);
		}
		return new SpannedString(out);
	}
}
