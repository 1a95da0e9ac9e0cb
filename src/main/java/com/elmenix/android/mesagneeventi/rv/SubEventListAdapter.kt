/*
 * Renders each Evento.SubEvent as a row with its name and a details block built only from the
 * fields that are non-null: start, end, location and the canceled flag. Tapping a row starts
 * DetailsActivity with the stored Evento whose _id matches the row's. Long-pressing shows a
 * confirmation dialog, and only the positive button calls editEventSubsId(context, event._id,
 * true).
 */
package com.elmenix.android.mesagneeventi.rv

import android.content.Intent
import android.text.Html
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.activity.DetailsActivity
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.utils.editEventSubsId
import com.elmenix.android.mesagneeventi.utils.parseDate
import com.elmenix.android.mesagneeventi.utils.readJSON

class SubEventListAdapter(
        var list: List<Evento.SubEvent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.item_sub_evento, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Fills the single placeholder of a string resource. The canceled messages pass "" as the
        // argument.
        val format = {res: Int, string: String -> holder.itemView.context.getString(res, string)}

        val context = holder.itemView.context
        val event = list[holder.layoutPosition]
        holder.itemView.findViewById<TextView>(R.id.event_title)?.text = event.nome
        val details = SpannableStringBuilder()
        if (event.data_ora_inizio != null)
            // Html.fromHtml treats the embedded "\n" as whitespace, so the separate append("\n")
            // is what actually breaks the line.
            details.append(Html.fromHtml("${format(R.string.event_info_changed_start_time, parseDate(event.data_ora_inizio!!))}\n")).append("\n")
        if (event.data_ora_fine != null)
            details.append(Html.fromHtml("${format(R.string.event_info_changed_finish_time, parseDate(event.data_ora_fine!!))}\n")).append("\n")
        if (event.locazione != null)
            details.append(Html.fromHtml(format(R.string.event_info_changed_location, event.locazione!!))).append("\n")
        // annullato has three states: null adds no line, and true or false picks the matching
        // message.
        if (event.annullato != null)
            details.append(Html.fromHtml(if (event.annullato == true) format(R.string.event_info_changed_canceled_true, "") else format(R.string.event_info_changed_canceled_false, ""))).append("\n")

        // Drops only the last separator. For example, with just a location set the text is a
        // single line; with no fields set it is empty.
        holder.itemView.findViewById<TextView>(R.id.event_description)?.text = details.removeSuffix("\n")

        holder.itemView.isLongClickable = true
        holder.itemView.setOnClickListener {
            val i = Intent(context, DetailsActivity::class.java)
            // Opens the parent event stored under the same _id. If no shown event has that id,
            // nothing opens.
            i.putExtra("event", readJSON(context).firstOrNull { it._id == event._id } ?: return@setOnClickListener)
            context.startActivity(i)
        }

        holder.itemView.setOnLongClickListener {
            MaterialDialog.Builder(context)
                    .title(R.string.are_you_sure)
                    .content(R.string.remove_sub)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .onPositive { _, _ ->
                        editEventSubsId(context, event._id, true)
                    }
                    .build()
                    .show()
            // Returning true consumes the long press, so the click listener does not also fire.
            true
        }

    }

    class VH(itemView: View) : RecyclerView.ViewHolder(itemView)

}
