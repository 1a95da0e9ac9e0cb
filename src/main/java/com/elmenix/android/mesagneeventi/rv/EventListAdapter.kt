package com.elmenix.android.mesagneeventi.rv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.model.Film
import com.elmenix.android.mesagneeventi.utils.hide
import com.elmenix.android.mesagneeventi.utils.loadImage
import com.elmenix.android.mesagneeventi.utils.show

import kotlinx.android.synthetic.main.item_evento.view.*

/**
 * @param listener passiamo un'interfaccia di tipo ItemClickListener per poter intercettare il click dell'utente sugli eventi nella lista, questo parametro è opzionale
 */
class EventListAdapter(var list: List<Evento>, private val listener: ItemClickListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Any view type other than VIEW_TYPE_NORMAL inflates the film layout.
    private val VIEW_TYPE_NORMAL = 0
    private val VIEW_TYPE_FILM = 1

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)
    class FilmVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_NORMAL) {
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_evento, parent, false))
        }else {
            FilmVH(LayoutInflater.from(parent.context).inflate(R.layout.item_evento_film, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        val evento = list[position]
        // Any event with a poster image uses the film layout, even if its category is not "Film".
        return if (evento.categoria == "Film" || evento.immagine_poster != null)
            VIEW_TYPE_FILM
        else VIEW_TYPE_NORMAL
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val evento = list[holder.layoutPosition]
        // This resource value is the key into descrizione and film_info, so text follows the app's
        // locale.
        val prefLang = holder.itemView.context.getString(R.string.lang)

        // impostiamo  il testo del titolo
        holder.itemView.event_title?.text = evento.nome

        // A null, missing or blank description for this language hides the view instead of showing
        // empty text.
        if (evento.descrizione[prefLang].isNullOrBlank())
            holder.itemView.event_description?.hide()
        else
            holder.itemView.event_description?.apply{
            show()
            text = evento.descrizione[prefLang]
        }

        // gestiamo la visibilità del messaggio di avviso evento annullato
        if (evento.annullato) holder.itemView.event_warning_canceled?.show()
        else holder.itemView.event_warning_canceled?.hide()

        // prendiamo l'url dell'immagine da caricare
        val url =
        // se è un film usiamo il poster di TMDB
                (if (evento.categoria == "Film") "${Film.SMALL_IMAGE}${evento.film_info?.get(prefLang)?.poster_path}"
                // altrimenti l'immagine alternativa, se presente
                else (evento.immagine_alternativa?.let{ "http://www.events-town.example/app_data$it" }  ?: "0"))
                .let {
                    // l'immagine poster, se presente, ha la precedenza
                    evento.immagine_poster?.let{"http://www.events-town.example/app_data$it"} ?: it}
        // carichiamo l'immagine
        holder.itemView.event_image?.apply {
            // immagine_poster overrides every other source, including for films. Otherwise films
            // use the TMDB poster for this language, and other events use immagine_alternativa or
            // the fallback "0". Stored paths are appended directly, so poster "/p.jpg" gives
            // ".../app_data/p.jpg".
            loadImage(url)
        }
        // registriamo il click listener solo se presente
        listener?.apply {
            // A handler is only attached when a listener was supplied.
            holder.itemView.setOnClickListener {
                // Passes the Evento captured at bind time.
                onItemClick(evento)
            }
        }
    }
}
