package com.elmenix.android.mesagneeventi

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.activity.MainActivity
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.rv.SubEventListAdapter
import com.elmenix.android.mesagneeventi.utils.downloadJSON
import com.elmenix.android.mesagneeventi.utils.editEventSubsId
import com.elmenix.android.mesagneeventi.utils.getEditEventSubs
import com.elmenix.android.mesagneeventi.utils.getEventSubsJSON
import com.elmenix.android.mesagneeventi.utils.getPrefs
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NotificationsTest : AppTest() {
    @Before
    fun store() {
        startServer()
        downloadJSON(app)
    }

    private fun notifications(main: MainActivity): RecyclerView {
        main.navigation.selectedItemId = R.id.navigation_notifications
        waitFor { main.findViewById<RecyclerView>(R.id.list_eventi).adapter is SubEventListAdapter }
        return main.findViewById<RecyclerView>(R.id.list_eventi)!!
    }

    @Test
    fun aDownloadRecordsTheChangesOfSubscribedEventsOnly() {
        editEventSubsId(app, 1)
        editEventSubsId(app, 2)
        startServer { eventi ->
            eventi[0].asJsonObject.addProperty("locazione", "Chiostro")
            eventi[3].asJsonObject.addProperty("annullato", false)
        }
        getPrefs(app, "json").edit().putLong("json_timestamp", 1).commit()
        downloadJSON(app)
        val change = getEventSubsJSON(app).single()
        assertEquals(1, change._id)
        assertEquals("Chiostro", change.locazione)
        assertNull(change.data_ora_inizio)
        assertNull(change.annullato)
    }

    @Test
    fun theListShowsAChangeThatOpensItsEventOrUnsubscribes() {
        editEventSubsId(app, 1)
        getEditEventSubs(app, """{"_id":1,"nome":"Concerto di Natale","time":5,"locazione":"Chiostro"}""")
        // a change of an event that is hidden now opens nothing
        getEditEventSubs(app, """{"_id":5,"nome":"Prova riservata","time":4,"annullato":true}""")
        val main = launchMain()
        val list = notifications(main)
        waitFor { list.adapter!!.itemCount == 2 }
        val (row, hidden) = list.rows()
        hidden.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("Concerto di Natale", "Nuovo luogo: Chiostro"), row.texts())
        row.performClick()
        assertEquals(1, (shadowOf(main).nextStartedActivity.getSerializableExtra("event") as Evento)._id)
        row.performLongClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(DialogAction.POSITIVE).performClick()
        assertTrue(editEventSubsId(app).isEmpty())
    }

    @Test
    fun withNoChangesTheEmptyViewShows() {
        val main = launchMain()
        notifications(main)
        waitFor { main.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertTrue("Nessuna notifica" in main.findViewById<View>(R.id.empty_view).texts())
    }
}
