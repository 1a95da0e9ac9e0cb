/*
 * Shows a list of events and lets the user narrow it by time range and category through a search
 * dialog. When the view is created it downloads the event JSON in the background if a connection
 * is available. It then reads the stored list into the shared companion field eventi on the UI
 * thread. Filtering never changes eventi: each filter builds a new list and passes it to
 * listEvents, which swaps the adapter data and toggles the empty view. The dialog buttons write
 * their choices into filterTime and filterCat, and the dialog's OK action reads them.
 */
package com.elmenix.android.mesagneeventi.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.activity.DetailsActivity
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.rv.EventListAdapter
import com.elmenix.android.mesagneeventi.rv.ItemClickListener
import com.elmenix.android.mesagneeventi.utils.downloadJSON
import com.elmenix.android.mesagneeventi.utils.filterEvent
import com.elmenix.android.mesagneeventi.utils.hide
import com.elmenix.android.mesagneeventi.utils.internetOK
import com.elmenix.android.mesagneeventi.utils.makeAboutDialog
import com.elmenix.android.mesagneeventi.utils.rangeNextWeekend
import com.elmenix.android.mesagneeventi.utils.rangeToday
import com.elmenix.android.mesagneeventi.utils.rangeTomorrow
import com.elmenix.android.mesagneeventi.utils.rangeWeek
import com.elmenix.android.mesagneeventi.utils.readJSON
import com.elmenix.android.mesagneeventi.utils.show

import com.google.android.material.snackbar.Snackbar

import kotlinx.android.synthetic.main.list_fragment.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.imageResource

class ListFragment : Fragment() {

    private lateinit var adapter: EventListAdapter
    /**
     * Time range chosen in the search dialog, passed whole to filterEvent with each event; null
     * means no time constraint.
     */
    internal var filterTime: Triple<Long, Long, Int?>? = null
    /**
     * Tags of the category buttons currently selected; an empty list lets every category through.
     */
    internal var filterCat: List<String> = emptyList()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
        // Keeps this instance, with its filter fields, across configuration changes.
        retainInstance = true
        activity?.title = getString(R.string.app_name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_fragment, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Both menu resources are inflated into the same menu, so their items show together and
        // are all handled in onOptionsItemSelected.
        inflater.inflate(R.menu.list_menu, menu)
        inflater.inflate(R.menu.info, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts empty and is only filled by listEvents; a tapped event is sent to
        // DetailsActivity under the extra key "event".
        adapter = EventListAdapter(emptyList(), object : ItemClickListener {
            override fun onItemClick(evento: Evento) {
                startActivity(Intent(context, DetailsActivity::class.java).apply {
                    putExtra("event", evento)
                })
            }
        })
        list_eventi.adapter = adapter
        // The loading indicator stays up until the UI-thread block below hides it.
        loading.show()
        doAsync {
            when (internetOK(context)) {
                true -> context?.let { downloadJSON(it) }
                else ->
                    Snackbar.make(list_eventi, R.string.no_internet, Snackbar.LENGTH_SHORT).show()
            }
            // The list always comes from readJSON, whether or not the download above ran. The view
            // and adapter updates must run on the UI thread, and are dropped if the view is gone.
            activity?.runOnUiThread {
                if (this@ListFragment.view == null) return@runOnUiThread
                // When fromCalendar is set, the list already held in eventi is shown as is, then
                // eventi is reloaded and the flag cleared, so the next creation shows today's
                // events again.
                when (fromCalendar) {
                    false -> {
                        eventi = readJSON(context!!)
                        resetFilter()
                    }
                    else -> {
                        listEvents(eventi)
                        eventi = readJSON(context!!)
                        fromCalendar = false
                    }
                }
                loading.hide()
            }
        }
    }

    /**
     * Shows only the events filterEvent accepts for today's range, leaving eventi and the dialog
     * fields untouched.
     */
    internal fun resetFilter() {
        eventi.filter { filterEvent(it, rangeToday(), activity) }.apply { listEvents(this) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.search -> {
                // Each search starts with no filter, matching the cleared button tints set up
                // below.
                filterTime = null
                filterCat = emptyList()
                val dialog = MaterialDialog.Builder(context!!)
                    .title(R.string.search)
                    .customView(R.layout.filter_view, true)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .onPositive { _, _ ->
                        eventi.filter {
                            // The title is set inside the predicate, so it only changes when
                            // eventi has at least one event.
                            activity?.title = getString(R.string.event_scheduled_all)
                            val timeMatches = when (filterTime) {
                                null -> true
                                else -> filterEvent(it, filterTime!!, activity)
                            }
                            // For example, with filterTime null and filterCat ["x"], an event
                            // whose categoria is "x" passes and all others fail; with both empty,
                            // every event passes.
                            when (filterCat.isEmpty()) {
                                true -> timeMatches
                                else -> filterCat.contains(it.categoria) and timeMatches
                            }
                        }.apply { listEvents(this) }
                    }.build().apply {
                        // Resets a button to the unselected tint; null buttons, absent from the
                        // custom view, are skipped.
                        val clearButtonColor = { button: AppCompatButton? ->
                            button?.let {
                                it.supportBackgroundTintList =
                                    ContextCompat.getColorStateList(this@ListFragment.context!!, R.color.button_checkbox)
                            }
                        }
                        // The four time buttons act as a single choice: at most one is highlighted
                        // at a time.
                        val timeList = arrayListOf<AppCompatButton?>(
                            customView?.findViewById(R.id.filter_time_today),
                            customView?.findViewById(R.id.filter_time_tomorrow),
                            customView?.findViewById(R.id.filter_time_this_week),
                            customView?.findViewById(R.id.filter_time_next_weekend)
                        )
                        timeList.forEach { button ->
                            button?.setOnClickListener {
                                // Every time button is cleared before the tapped one is
                                // highlighted.
                                timeList.forEach { clearButtonColor(it) }
                                (it as AppCompatButton).apply {
                                    supportBackgroundTintList =
                                        ContextCompat.getColorStateList(this@ListFragment.context!!, R.color.colorAccent)
                                    // The previous range is kept so that a second tap on the same
                                    // button can be detected after filterTime is reassigned.
                                    val tempRange = filterTime
                                    when (id) {
                                        R.id.filter_time_today -> {
                                            filterTime = rangeToday()
                                        }
                                        R.id.filter_time_tomorrow -> {
                                            filterTime = rangeTomorrow()
                                        }
                                        R.id.filter_time_this_week -> {
                                            filterTime = rangeWeek()
                                        }
                                        R.id.filter_time_next_weekend -> {
                                            filterTime = rangeNextWeekend()
                                        }
                                    }
                                    // tapping the already selected range deselects it
                                    if (tempRange == filterTime) {
                                        clearButtonColor(this)
                                        filterTime = null
                                    }
                                }
                            }
                            // Every time button starts unselected when the dialog opens.
                            clearButtonColor(button)
                        }
                        val cat = arrayListOf<AppCompatButton?>(
                            customView?.findViewById(R.id.category_concerts),
                            customView?.findViewById(R.id.category_food_festivals),
                            customView?.findViewById(R.id.category_movies),
                            customView?.findViewById(R.id.category_initiatives),
                            customView?.findViewById(R.id.category_sport),
                            customView?.findViewById(R.id.category_parade),
                            customView?.findViewById(R.id.category_spectacles)
                        )
                        // Category buttons toggle independently; each button's tag string is the
                        // value compared with an event's categoria.
                        cat.forEach {
                            it?.setOnClickListener {
                                (it as AppCompatButton).apply {
                                    supportBackgroundTintList =
                                        ContextCompat.getColorStateList(this@ListFragment.context!!, R.color.colorAccent)
                                    // The accent is applied first and then removed again if the
                                    // tag was already selected, so the tap toggles both the tint
                                    // and membership in filterCat.
                                    if (filterCat.contains(tag.toString())) {
                                        clearButtonColor(this)
                                        filterCat = filterCat.minus(tag.toString())
                                    } else filterCat = filterCat.plus(tag.toString())
                                }
                            }
                            // Every category button starts unselected when the dialog opens.
                            clearButtonColor(it)
                        }
                        customView?.findViewById<AppCompatButton>(R.id.filter_remove)?.apply {
                            supportBackgroundTintList =
                                ContextCompat.getColorStateList(context!!, R.color.red500)
                            // Shows today's events and closes the dialog without running the OK
                            // action; the filter fields are cleared next time the search opens.
                            setOnClickListener {
                                resetFilter()
                                dismiss()
                            }
                        }
                    }
                dialog.show()
                return true
            }
            R.id.app_info -> {
                // Opens the about dialog; every menu item, handled or not, reports the event as
                // consumed.
                makeAboutDialog(context!!)
                return true
            }
            else -> return true
        }
    }

    internal fun listEvents(eventi: List<Evento>) {
        // The adapter's list is replaced and then the whole RecyclerView is told to redraw.
        adapter.list = eventi
        list_eventi.adapter?.notifyDataSetChanged()
        // An empty result hides the list and shows the empty view with its icon and the no-events
        // message; otherwise the list is shown again.
        if (eventi.isEmpty()) {
            empty_view.show()
            empty_icon.imageResource = R.drawable.ic_event
            empty_message.text = getString(R.string.error_no_events)
            list_eventi.hide()
        } else {
            empty_view.hide()
            list_eventi.show()
        }
    }

    /**
     * Being in the companion object, both values are shared by every ListFragment and outlive any
     * single instance of it.
     */
    companion object {
        var eventi: List<Evento> = emptyList()
        var fromCalendar = false
    }
}
