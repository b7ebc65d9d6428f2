/*
 * Reports the result of a background Parse call; in each shown caller, succeeded is true exactly
 * when e is null.
 */
package studio.solsanor.wasteapp.parse;

import com.parse.ParseException;

public interface SimpleParseCompletion {
    void done(boolean succeeded, ParseException e);
}
