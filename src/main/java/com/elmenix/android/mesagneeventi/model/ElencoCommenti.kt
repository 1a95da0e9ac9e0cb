/*
 * Serializable list of an event's comments with a count and an average score. Each Commento can
 * test itself against the ids stored locally through editEventComments.
 */
package com.elmenix.android.mesagneeventi.model

import android.content.Context
import com.elmenix.android.mesagneeventi.utils.editEventComments
import java.io.Serializable

data class ElencoCommenti(val totale: Int = 0, val media: Float = 0f, val elenco: List<Commento>) :
    Serializable {

    /**
     * Ids are Long but are compared as strings, so an _id of 42 matches a stored "42".
     */
    data class Commento(
        val _id: Long,
        val evento_id: Long,
        val nome_cognome: String,
        val testo: String,
        val voto: Int,
        val lingua: String
    ) : Serializable {

        // True when this comment's id is among the ones stored locally
        fun mioCommento(context: Context) =
            editEventComments(context).first.any { it == _id.toString() }
    }
}
