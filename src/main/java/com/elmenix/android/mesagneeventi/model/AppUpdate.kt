/*
 * Holds a version number and optional URL, which Gson parses from a Fuel response body in
 * Deserializer.
 */
package com.elmenix.android.mesagneeventi.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class AppUpdate(val version: Int = 0, val url: String?) {

    class Deserializer : ResponseDeserializable<AppUpdate> {
        /**
         * The !! throws if Gson returns null, as it does for an empty body.
         */
        override fun deserialize(content: String): AppUpdate =
            Gson().fromJson(content, AppUpdate::class.java)!!
    }
}
