package studio.solsanor.wasteapp.utils

import android.util.Log
import com.crashlytics.android.Crashlytics
import timber.log.Timber

/**
 * Sends warnings and errors to the crash reporter; errors with a throwable are reported as non-fatal.
 */
class CrashReportTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority < Log.WARN) return
        Crashlytics.log(priority, tag ?: "", message)
        if (t != null && priority >= Log.ERROR) {
            Crashlytics.logException(t)
        }
    }
}
