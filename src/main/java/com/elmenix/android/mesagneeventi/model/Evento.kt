/*
 * Evento holds one event's data and is Serializable, so it can be passed whole. isChanged compares
 * it with the event that has the same id in an earlier list. It records the differing place,
 * start, end and cancellation in a new SubEvent, so subEvent may be read only after isChanged has
 * run.
 */
package com.elmenix.android.mesagneeventi.model

import android.content.Context
import com.elmenix.android.mesagneeventi.utils.editEventComments
import java.io.Serializable

data class Evento(
    val _id: Int,
    val nome: String,
    val descrizione: Map<String, String>,
    val locazione: String,
    val categoria: String,
    val film_info: Map<String, Film>?,
    val immagine_poster: String? = "0",
    val immagine_alternativa: String? = "0",
    val telefono1: String?,
    val telefono2: String?,
    val data_ora_inizio: Long,
    var data_ora_fine: Long,
    val nascosto: Boolean,
    val annullato: Boolean,
    val prenotabile: Boolean,
    val prenotazione_url: String?,
    val prezzo_unico: Boolean,
    val prezzo_adulti: Float,
    val prezzo_bambini: Float,
    val prezzo_extra: Float,
    val posti_tot: Int,
    val rifiuta_commenti: Boolean,
    val commenti: ElencoCommenti?
) : Serializable {

    data class SubEvent(
        val _id: Int,
        val nome: String
    ) {
        /**
         * Set when the SubEvent is built, so each isChanged call gets a fresh timestamp.
         */
        val time: Long = System.currentTimeMillis()
        /**
         * These stay null when the field is unchanged.
         */
        var locazione: String? = null
        var data_ora_inizio: Long? = null
        var data_ora_fine: Long? = null
        var annullato: Boolean? = null
    }

    /**
     * Reading this before isChanged throws UninitializedPropertyAccessException.
     */
    lateinit var subEvent: SubEvent

    /**
     * Compares this event with the one having the same id in [oldList] and stores
     * the changed fields in [subEvent].
     */
    fun isChanged(oldList: List<Evento>): Boolean {
        // If oldList has no event with this id, indexing [0] throws IndexOutOfBoundsException.
        val evento = oldList.filter { it._id == _id }[0]
        var needUpdate = false
        subEvent = SubEvent(_id, nome)
        if (evento.locazione != locazione) {
            subEvent.locazione = locazione
            needUpdate = true
        }
        if (evento.data_ora_inizio != data_ora_inizio) {
            subEvent.data_ora_inizio = data_ora_inizio
            needUpdate = true
        }
        if (evento.data_ora_fine != data_ora_fine) {
            subEvent.data_ora_fine = data_ora_fine
            needUpdate = true
        }
        if (evento.annullato != annullato) {
            subEvent.annullato = annullato
            needUpdate = true
        }
        return needUpdate
    }

    /**
     * Matches the id as a string, so id 7 matches "7".
     */
    fun commentato(context: Context) = editEventComments(context).second.any { it == _id.toString() }
}
