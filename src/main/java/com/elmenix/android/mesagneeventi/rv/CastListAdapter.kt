package com.elmenix.android.mesagneeventi.rv

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.Film
import com.elmenix.android.mesagneeventi.utils.loadImage

import kotlinx.android.synthetic.main.item_cast.view.*

class CastListAdapter(private val cast: List<Film.Cast>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View Holder
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

    //funzione chiamata quando viene richiesto un nuovo viewholder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_cast, parent, false))

    //funzione chiamata dal framework per sapere quando è lunga la lista di elementi
    override fun getItemCount(): Int = cast.size

    //funzione chiamata quando viene richiesto il binding
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads by the holder's layout position, not the position argument.
        val actor = cast[holder.layoutPosition]


        // impostiamo  il testo del cast e del ruolo
        holder.itemView.cast_character?.apply {
            // Shows the actor and the role, e.g. name "A" and character "B" give "A (B)".
            text = "${actor.name} (${actor.character})"
            if (actor.main)
                // Bold is applied only for main cast members; a rebound holder is reset to normal.
                setTypeface(null, Typeface.BOLD)
            else setTypeface(null, Typeface.NORMAL)
        }

        // carichiamo l'immagine dell'attore
        holder.itemView.cast_icon?.apply {
            // profile_path is nullable and is interpolated as is.
            loadImage("${Film.SMALL_IMAGE}${actor.profile_path}", R.drawable.placeholder2, true)
        }
    }
}
