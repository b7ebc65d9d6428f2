/*
 * Wraps a Date in a Calendar that uses the default time zone and locale.
 */
package solsanor.studio.lbextensions

import java.util.Calendar
import java.util.Date

object DateUtils {

    fun toCalendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }
}
