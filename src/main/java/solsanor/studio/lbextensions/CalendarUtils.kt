package solsanor.studio.lbextensions

import android.content.Context
import android.text.format.DateUtils
import java.util.Calendar

object CalendarUtils {

    /** "today", "yesterday" and the like for near days, the full date otherwise; with the time. */
    fun closeFullformat(calendar: Calendar, context: Context): String? {
        val time = calendar.timeInMillis
        val day = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        return day.toString() + ", " + DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_TIME)
    }
}
