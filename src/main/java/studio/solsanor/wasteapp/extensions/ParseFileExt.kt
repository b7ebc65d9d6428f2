/*
 * Wraps ParseFile's background save as a suspend function that returns once the upload callback
 * reports success and rethrows any ParseException to the suspended caller.
 */
package studio.solsanor.wasteapp.extensions

import com.parse.ParseException
import com.parse.ParseFile
import com.parse.SaveCallback
import kotlin.coroutines.experimental.suspendCoroutine

/**
 * Save a parse file coroutine based
 */
suspend fun ParseFile.saveAsync(): Unit {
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
