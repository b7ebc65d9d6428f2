/*
 * Turns the callback-based Parse Cloud function call into a suspend function: the caller suspends
 * until the callback fires, then gets the result typed as T or has the ParseException thrown at
 * the suspension point.
 */
package studio.solsanor.wasteapp.extensions

import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import kotlin.coroutines.experimental.suspendCoroutine

/**
 * Call a Cloud function coroutine based
 */
suspend fun <T> callCloudFunctionAsync(functionName: String, params: Map<String, *>): T {
    return suspendCoroutine { continuation ->
        ParseCloud.callFunctionInBackground<T>(functionName, params, object : FunctionCallback<T> {
            override fun done(result: T, e: ParseException?) {
                if (e != null) {
                    continuation.resumeWithException(e)
                } else {
                    continuation.resume(result)
                }
            }
        })
    }
}
