package com.elmenix.android.mesagneeventi.utils

import android.content.Context
import android.text.format.DateUtils
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.elmenix.android.mesagneeventi.model.Evento
import com.github.kittinunf.fuel.httpGet
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.prolificinteractive.materialcalendarview.CalendarDay
import org.jetbrains.anko.runOnUiThread
import java.util.Calendar
import java.util.TimeZone

/**
 * Days that have events, filled by caricaDate. An empty list makes it rebuild.
 */
var dates = ArrayList<CalendarDay>()

/**
 * @return Long from SharedPreferences
 */
fun getTimestamp(context: Context): Long {
    // Stored in Unix seconds. If nothing is saved, 1 is sent, so the server compares against
    // almost the epoch.
    return getPrefs(context, "json").getLong("json_timestamp", 1)
}

/**
 * Download "json" newer than the saved timestamp and store it
 * @return if download went well
 */
fun downloadJSON(context: Context): Boolean {
    if (!internetOK(context)) return false

    // Fuel's responseString() blocks until the reply arrives.
    val (request, response, result) = "/json.php".httpGet(arrayListOf("timestamp" to getTimestamp(context))).responseString()

    log(request)
    log(response)
    Crashlytics.setString("request", request.toString())
    Crashlytics.setString("request_headers", request.headers.toString())
    Crashlytics.setString("response", response.toString())
    Crashlytics.setString("response_headers", response.headers.toString())

    when (response.statusCode) {
        // 204 means nothing changed since the timestamp. Nothing is stored and false is returned.
        204 -> {
            log("JSON caricato. Nessuna modifica")
            return false
        }
        200 -> log("JSON caricato")
        else -> {
            context.runOnUiThread {
                Toast.makeText(context, "Problema con il server", Toast.LENGTH_LONG).show()
            }
            return false
        }
    }

    val (string, error) = result

    if (error != null) return false

    // A missing body is treated as an empty array.
    val json = string ?: "[]"

    // Rejects HTML pages and anything that isn't a JSON array.
    if (json.contains("javascript") || json.contains("DOCTYPE") || json.firstOrNull() != '[') {
        context.runOnUiThread {
            Toast.makeText(context, "Problema con il server", Toast.LENGTH_LONG).show()
        }
        return false
    }

    // Records what changed in each subscribed event, before the stored list is replaced.
    val oldList = readJSON(context)
    val subscribed = editEventSubsId(context)
    Gson().fromJson<List<Evento>>(json)
        .filter { it._id.toString() in subscribed && it.isChanged(oldList) }
        .forEach { getEditEventSubs(context, Gson().toJson(it.subEvent)) }

    val prefs = getPrefs(context, "json")
    with(prefs.edit()) {
        putString("json", json)
        // This device time is sent as the next request's timestamp.
        putLong("json_timestamp", System.currentTimeMillis() / 1000) // get unix timestamp in seconds
        apply()
    }

    // Forces caricaDate to rebuild from the new data.
    dates.clear()

    return true
}

fun caricaDate(context: Context) {
    if (dates.isNotEmpty()) return

    for (curr_event in readJSON(context)) {

        var calendar: Calendar

        // One day per step, from start to end of the event
        var day = curr_event.data_ora_inizio
        // Steps from the start day's midnight, so the last day is reached even when the event
        // ends earlier in the day than it started.
        day -= (day + TimeZone.getDefault().getOffset(day)) % DateUtils.DAY_IN_MILLIS
        // The +1 adds a day even when start equals end. For example, start 10:00 on day 0 and end
        // 12:00 on day 1 adds day 0 and day 1. Days shared by several events are added once per
        // event.
        while (day < curr_event.data_ora_fine + 1) {
            calendar = Calendar.getInstance()
            calendar.timeInMillis = day
            dates.add(CalendarDay.from(calendar))
            day += DateUtils.DAY_IN_MILLIS
        }

    }
}

/**
 * The reified T lets Gson see the full generic type, such as List<Evento>.
 */
inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson<T>(json, object : TypeToken<T>() {}.type)

/**
 * @return List of events from "json" from SharedPreferences
 */
fun readJSON(context: Context): List<Evento> {
    val prefs = getPrefs(context, "json")
    val json = prefs.getString("json", "[]")
    Crashlytics.setInt("json_length", json?.length ?: -1)
    Crashlytics.setString("json", json)
    Crashlytics.setString("gson_version", "2.8.6")
    // Gson returns null for empty input, which becomes an empty list. Events with nascosto set are
    // dropped.
    return (Gson().fromJson<List<Evento>>(json ?: "") ?: listOf()).filter { !it.nascosto }
}
