package com.elmenix.android.mesagneeventi.utils

import com.elmenix.android.mesagneeventi.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Day and month names follow the device's default locale.
 */
fun parseDate(date: Long):String {
    val sdf = SimpleDateFormat("EEEE dd MMMM yyyy HH:mm", Locale.getDefault())
    return sdf.format(Date(date))

}

/**
 * This changes c. "to" keeps c's minutes and seconds, so a calendar at 10:30 gives a range ending
 * at 00:30 the next day.
 */
fun getRange(c: Calendar): Triple<Long, Long, Int?> {
    val from = c.timeInMillis
    c[Calendar.HOUR_OF_DAY] = 24
    val to = c.timeInMillis
    return Triple(from, to, null)
}

fun rangeToday():  Triple<Long, Long, Int?>  {
    // Today 00:00 to tomorrow 00:00
    val c = Calendar.getInstance()
    c[Calendar.HOUR_OF_DAY] = 0
    c[Calendar.MINUTE] = 0
    c[Calendar.SECOND] = 0
    c[Calendar.MILLISECOND] = 0
    val from = c.timeInMillis
    // A lenient Calendar reads hour 24 as 00:00 of the next day.
    c[Calendar.HOUR_OF_DAY] = 24
    val to: Long = c.timeInMillis
    return Triple(from, to, R.string.event_scheduled_today)
}

fun rangeTomorrow(): Triple<Long, Long, Int?>  {
    // Tomorrow 00:00 to the day after 00:00
    val c = Calendar.getInstance()
    c[Calendar.HOUR_OF_DAY] = 0
    c[Calendar.MINUTE] = 0
    c[Calendar.SECOND] = 0
    c[Calendar.MILLISECOND] = 0
    c.add(Calendar.DAY_OF_MONTH, 1)
    val from = c.timeInMillis
    c.add(Calendar.DAY_OF_MONTH, 1)
    val to: Long = c.timeInMillis
    return Triple(from, to, R.string.event_scheduled_tomorrow)
}

fun rangeWeek():  Triple<Long, Long, Int?>  {
    // Today 00:00 to one week later
    val c = Calendar.getInstance()
    c[Calendar.HOUR_OF_DAY] = 0
    c[Calendar.MINUTE] = 0
    c[Calendar.SECOND] = 0
    c[Calendar.MILLISECOND] = 0
    val from = c.timeInMillis
    // Adds seven days and rolls over month and year ends.
    c.add(Calendar.WEEK_OF_YEAR, 1)
    val to = c.timeInMillis
    return Triple(from, to, R.string.event_scheduled_week)
}

fun rangeNextWeekend():  Triple<Long, Long, Int?> {
    // Next Saturday 00:00 (yesterday if today is Sunday) to two days later
    val c = Calendar.getInstance()
    c[Calendar.HOUR_OF_DAY] = 0
    c[Calendar.MINUTE] = 0
    c[Calendar.SECOND] = 0
    c[Calendar.MILLISECOND] = 0
    var from: Long = 0
    // Ends within seven steps. On a Saturday, "from" is today and "to" is Monday 00:00. On a
    // Sunday, it steps back to Saturday, so "to" is Monday 00:00 too.
    while (true) {
        if (c[Calendar.DAY_OF_WEEK] == Calendar.SUNDAY) {
            c.add(Calendar.DAY_OF_MONTH, -1)
        }
        if (c[Calendar.DAY_OF_WEEK] == Calendar.SATURDAY) {
            from = c.timeInMillis
            break
        }
        c.add(Calendar.DAY_OF_MONTH, 1)
    }
    c.add(Calendar.DAY_OF_MONTH, 2)
    val to = c.timeInMillis
    return Triple(from, to, R.string.event_scheduled_weekend)
}
