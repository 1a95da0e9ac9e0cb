/*
 * Carries one film's details and cast as Serializable data, with helpers that turn the release
 * date into its leading four characters and the adult flag into an HTML badge.
 */
package com.elmenix.android.mesagneeventi.model

import java.io.Serializable

data class Film (
        private val adult: Int,
        val backdrop_path: String ="",
        val genres: String ="",
        val overview: String = "",
        val poster_path: String ="",
        private val release_date: String="",
        val video: String?,
        var cast: List<Cast>
) : Serializable {

    data class Cast(
            val character: String,
            val main : Boolean = false,
            val name: String,
            val profile_path: String?
    ) : Serializable

    fun releaseDate(): String {
        // Keeps the first four characters; a value shorter than four, such as the empty default,
        // throws.
        return this.release_date.substring(0, 4)
    }

    fun isAdult(): String {
        return when{
            // Only a value of exactly 1 yields the badge; any other number yields an empty string.
            adult == 1 -> "&bull; <font color='red'>+18</font>"
            else-> ""
        }
    }

    /**
     * TMDB API Constants
     * Queste costanti possono essere usate da qualsiasi parte dell'app per costruire l'url delle immagini stockate su TMDB
     */
    companion object TMDBConstants {
        const val IMAGE = "http://image.tmdb.org/t/p/w780/"
        const val SMALL_IMAGE = "http://image.tmdb.org/t/p/w185/"
    }
}
