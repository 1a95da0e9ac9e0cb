/*
 * Callback through which a list adapter reports the tapped event.
 */
package com.elmenix.android.mesagneeventi.rv

import com.elmenix.android.mesagneeventi.model.Evento

interface ItemClickListener {
    fun onItemClick(evento: Evento)
}
