/*
 * Bridges Parse user sign-up and login callbacks to suspend functions, resuming the caller once
 * with the outcome or the reported ParseException.
 */
package studio.solsanor.wasteapp.extensions

import com.parse.LogInCallback
import com.parse.ParseException
import com.parse.ParseUser
import com.parse.SignUpCallback
import kotlin.coroutines.experimental.suspendCoroutine

/**
 * Sign up a parse user coroutine based
 */
suspend fun ParseUser.signUpAsync(): Unit {
    // Success carries no value; the signed-up user is this same instance.
    return suspendCoroutine { continuation ->
        signUpInBackground(object : SignUpCallback {
            override fun done(e: ParseException?) {
                if (e != null) {
                    continuation.resumeWithException(e)
                } else {
                    continuation.resume(Unit)
                }
            }
        })
    }
}

/**
 * Log in a parse user coroutine based
 */
suspend fun logInAsync(username: String, password: String): ParseUser {
    return suspendCoroutine { continuation ->
        ParseUser.logInInBackground(username, password, object : LogInCallback {
            override fun done(user: ParseUser?, e: ParseException?) {
                // Success needs both a returned user and no error; any other combination resumes
                // with the reported exception instead.
                if (user != null && e == null) {
                    continuation.resume(user)
                } else {
                    continuation.resumeWithException(e!!)
                }
            }
        })
    }
}
