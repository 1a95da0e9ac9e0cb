/*
 * Shows the user's event subscriptions as a list, or an empty-state message when there are none.
 * onViewCreated attaches an empty SubEventListAdapter, shows the loading indicator and reads the
 * list returned by getEventSubsJSON on a background thread. The result goes back to the UI thread
 * and into listEvents, which swaps the adapter's list and toggles between the list and the empty
 * view. The adapter field is only set in onViewCreated, so listEvents must not run before it. The
 * options menu adds an info item that opens the about dialog.
 */
package com.elmenix.android.mesagneeventi.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.rv.SubEventListAdapter
import com.elmenix.android.mesagneeventi.utils.getEventSubsJSON
import com.elmenix.android.mesagneeventi.utils.hide
import com.elmenix.android.mesagneeventi.utils.makeAboutDialog
import com.elmenix.android.mesagneeventi.utils.show
import kotlinx.android.synthetic.main.list_fragment.view.*
import org.jetbrains.anko.doAsync

class NotificationFragment : Fragment() {
    private lateinit var adapter: SubEventListAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this call onCreateOptionsMenu is never invoked and the info item would not
        // appear.
        setHasOptionsMenu(true)
        activity?.title = getString(R.string.title_notifications)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.list_fragment, container, false)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.info, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starting empty lets the RecyclerView have an adapter before data arrives; listEvents
        // later replaces its list.
        adapter = SubEventListAdapter(emptyList())

        requireView().list_eventi
            .addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))

        requireView().list_eventi.adapter = adapter
        // The subscriptions are read off the main thread; if the activity or the view is gone when
        // they arrive, the result is dropped.
        requireView().loading.show()
        doAsync {
            val eventi = getEventSubsJSON(context!!)
            activity?.runOnUiThread {
                // Without this check, requireView() in listEvents would throw once the view has
                // been destroyed.
                if (this@NotificationFragment.view == null) return@runOnUiThread
                listEvents(eventi)
                // Hidden only after listEvents, so the spinner stays until either the list or the
                // empty view is shown.
                requireView().loading.hide()
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.app_info)
            makeAboutDialog(context!!)

        // The super result is returned even for the info item, so the selection is not reported as
        // handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Needs a live view and an initialised adapter, because every requireView() call throws
     * otherwise.
     */
    fun listEvents(eventi: List<Evento.SubEvent>) {
        adapter.list = eventi

        requireView().list_eventi?.adapter?.notifyDataSetChanged()

        // For example, zero subscriptions shows the notifications icon and message and hides the
        // list.
        if (eventi.isEmpty()) {
            requireView().empty_view.show()
            requireView().empty_icon.setImageResource(R.drawable.ic_notifications)
            requireView().empty_message.text = getString(R.string.error_no_notifications)
            requireView().list_eventi.hide()
        } else {
            requireView().empty_view.hide()
            requireView().list_eventi.show()
        }
    }
}
