/*
 * Keeps small sets of ids and strings in private SharedPreferences files named "comments" and
 * "event_subs". Each edit function reads the stored set, copies it and returns it unchanged when
 * no value is passed. Otherwise it changes the copy and writes it back with the androidx edit
 * extension. getEventSubsJSON reads the "event_subs" key that getEditEventSubs fills and parses
 * those entries into sorted SubEvent objects.
 */
package com.elmenix.android.mesagneeventi.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.elmenix.android.mesagneeventi.model.Evento
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The default name matches the file name Android gives the app's default shared preferences.
 */
fun getPrefs(context: Context, name: String = "${context.packageName}_preferences"):
        SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)!!

fun editEventComments(context: Context, commentId: Int? = null, eventId: Int? = null):Pair<Set<String>,Set<String?>> {
    // The set from getStringSet must not be modified, so it is copied with toMutableSet before any
    // add.
    val commentsId = getPrefs(context, "comments")
            .getStringSet("comments_id", mutableSetOf())!!.toMutableSet()
    val eventsId = getPrefs(context, "comments")
            .getStringSet("events_id", mutableSetOf())!!.toMutableSet()
    // A null commentId makes this a plain read.
    if (commentId == null) {
        return Pair(commentsId,eventsId)
    }
    commentsId.add(commentId.toString())
    eventsId.add(eventId?.toString())

    val prefs = getPrefs(context, "comments")
    prefs.edit {
        putStringSet("comments_id", commentsId)
        putStringSet("events_id", eventsId)
    }
    return Pair(commentsId,eventsId)

}

/**
 * With a null value this only reads; otherwise the remove flag chooses between removal and
 * addition. Adding an id that is already there, or removing a missing one, leaves the set the same
 * but still writes it.
 */
fun editEventSubsId(context: Context, value: Int? = null,remove: Boolean = false): Set<String> {
    val eventSubs = getPrefs(context, "event_subs")
            .getStringSet("event_subs_id", mutableSetOf())!!.toMutableSet()
    if (value == null) {
        return eventSubs
    }
    if(remove) {
        eventSubs.remove(value.toString())
    } else{
        eventSubs.add(value.toString())
    }

    val prefs = getPrefs(context, "event_subs")
    prefs.edit {
        putStringSet("event_subs_id", eventSubs)
    }
    // edit applies the change in memory at once, so this fresh read already holds the change.
    return getPrefs(context, "event_subs")
            .getStringSet("event_subs_id", mutableSetOf())!!
}

/**
 * Entries are stored as raw strings, so identical strings collapse into one entry.
 */
fun getEditEventSubs(context: Context, value: String? = null): Set<String> {
    val eventSubs = getPrefs(context, "event_subs")
            .getStringSet("event_subs", mutableSetOf())!!.toMutableSet()
    if (value == null) {
        return eventSubs
    }
    eventSubs.add(value)

    val prefs = getPrefs(context, "event_subs")
    prefs.edit {
        putStringSet("event_subs", eventSubs)
    }
    return getPrefs(context, "event_subs")
            .getStringSet("event_subs", mutableSetOf())!!
}

fun getEventSubsJSON(context: Context): List<Evento.SubEvent> {
    // Stored entries are JSON objects; join them into a JSON array
    val es = getPrefs(context, "event_subs")
            .getStringSet("event_subs",mutableSetOf())!!
    var res = "["
    es.forEach {
        res += "$it,"
    }
    // For {"{a}","{b}"}, res is "[{a},{b}," and the trim gives "[{a},{b}]". An empty set leaves
    // "[" of length 1, which becomes "[]".
    if (res.length > 1)
        res = res.substring(0,res.length-1)
    res += "]"
    // Set order is unspecified, so the final order comes only from sorting by time. The elvis
    // covers a null result from Gson.
    return (Gson().fromJson<List<Evento.SubEvent>>(res,object: TypeToken<List<Evento.SubEvent>>(){}.type)?: listOf())
            .sortedByDescending { it.time }
}

/**
 * Runs the caller's editor block inside one edit call, so its changes are applied together.
 */
fun editPrefs(prefs: SharedPreferences, func:SharedPreferences.Editor.() -> Unit) {
    prefs.edit {
        func()
    }
}
