// Stand-in for the Crashlytics crash-report service, which is not served here: it only keeps the
// last value set under each key, in memory, and sends nothing anywhere.
package com.crashlytics.android

object Crashlytics {
    private val keys = HashMap<String, Any?>()

    @JvmStatic
    fun setString(key: String, value: String?) {
        keys[key] = value
    }

    @JvmStatic
    fun setInt(key: String, value: Int) {
        keys[key] = value
    }
}
