/*
 * Adapts ParseObject's background fetch and save calls to suspend functions. Each suspends the
 * caller until the Parse callback fires, then resumes once with either the result or the reported
 * ParseException.
 */
package studio.solsanor.wasteapp.extensions

import com.parse.GetCallback
import com.parse.ParseException
import com.parse.ParseObject
import com.parse.SaveCallback
import kotlin.coroutines.experimental.suspendCoroutine

/**
 * Fetch a parse object coroutine based
 */
suspend fun <T : ParseObject> ParseObject.fetchAsync(): T {
    return suspendCoroutine { continuation ->
        this.fetchInBackground(object : GetCallback<T> {
            // T is chosen by the caller, so the callback's object is not checked against it here.
            override fun done(parseObject: T?, e: ParseException?) {
                if (e != null) {
                    continuation.resumeWithException(e)
                } else {
                    // With no error, the fetched object is asserted non-null and returned as the
                    // caller's type T.
                    continuation.resume(parseObject!!)
                }
            }
        })
    }
}

/**
 * Fetch a parse object coroutine based
 */
suspend fun <T : ParseObject> ParseObject.fetchIfNeededAsync(): T {
    return suspendCoroutine { continuation ->
        this.fetchIfNeededInBackground(object : GetCallback<T> {
            override fun done(parseObject: T?, e: ParseException?) {
                if (e != null) {
                    continuation.resumeWithException(e)
                } else {
                    continuation.resume(parseObject!!)
                }
            }
        })
    }
}

/**
 * Save a parse object coroutine based
 */
suspend fun ParseObject.saveAsync(): Unit {
    return suspendCoroutine { continuation ->
        this.saveInBackground(object : SaveCallback {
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
