package com.elmenix.android.mesagneeventi.rv

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.ElencoCommenti
import com.elmenix.android.mesagneeventi.utils.randomColor

import kotlinx.android.synthetic.main.item_comment.view.*

import org.jetbrains.anko.textColor

/**
 * Displays the comments as given. The list is not copied or sorted.
 */
class CommentListAdapter(val list: List<ElencoCommenti.Commento>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // View Holder
    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

    //funzione chiamata quando viene richiesto un nuovo viewholder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false))

    //funzione chiamata dal framework per sapere quando è lunga la lista di elementi
    override fun getItemCount(): Int = list.size

    //funzione chiamata quando viene richiesto il binding
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Reads by the holder's layout position, not the position argument.
        val commento = list[holder.layoutPosition]

        // set comment's name
        holder.itemView.comment_name.text = commento.nome_cognome
        // set comment's text
        holder.itemView.comment_text.text = commento.testo
        // set comment's language
        holder.itemView.comment_language.text = commento.lingua
        // set cardview's background
        holder.itemView.comment_person_container.setCardBackgroundColor(Color.parseColor(randomColor()))
        // set rating bar's stars
        holder.itemView.comment_rating_bar.rating = commento.voto.toFloat()
        // set text color if its our comment
        if (commento.mioCommento(holder.itemView.context))
            // Red is applied only when mioCommento matches using this item's context. A rebound
            // holder gets the layout's white back.
            holder.itemView.comment_name.textColor = Color.RED
        else holder.itemView.comment_name.textColor = Color.WHITE
    }
}
