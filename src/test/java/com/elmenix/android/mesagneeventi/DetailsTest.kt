package com.elmenix.android.mesagneeventi

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.provider.CalendarContract
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.activity.DetailsActivity
import com.elmenix.android.mesagneeventi.utils.downloadJSON
import com.elmenix.android.mesagneeventi.utils.editEventComments
import com.elmenix.android.mesagneeventi.utils.editEventSubsId
import com.elmenix.android.mesagneeventi.utils.getPrefs
import kotlinx.android.synthetic.main.activity_details.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DetailsTest : AppTest() {
    /** A row holder bound to the first item and then, as when recycled, to the second. */
    @Suppress("UNCHECKED_CAST")
    private fun reboundRow(list: RecyclerView): View {
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0); adapter.bindViewHolder(it, 1) }.itemView
    }

    @Before
    fun store() {
        startServer()
        downloadJSON(app)
    }

    @Test
    fun aFilmShowsItsCastTrailerAndInfo() {
        val details = launchDetails(2)
        assertEquals(2, details.event_film_cast.adapter!!.itemCount)
        val actor = reboundRow(details.event_film_cast).findViewById<TextView>(R.id.cast_character)
        assertEquals(Typeface.NORMAL, actor.typeface?.style ?: Typeface.NORMAL)
        assertEquals("Film • 2019 • Commedia • +18", details.event_main_info.text.toString())
        assertTrue(details.event_description.text.endsWith("Una storia di paese."))
        details.event_trailer.performClick()
        assertEquals("https://video.example/trailer", shadowOf(details).nextStartedActivity.dataString)
        assertEquals(View.GONE, details.event_info_contacts.visibility)
    }

    @Test
    fun anEventWithoutPosterShowsItsDetailsPhonesAndComments() {
        val details = launchDetails(1)
        assertEquals("Concerto di Natale", details.event_title.text.toString())
        assertEquals("Luogo: Piazza dei Commestibili", details.event_info_location.text.toString())
        assertEquals(View.GONE, details.event_film_poster.visibility)
        assertEquals(View.GONE, details.event_film_cast_container.visibility)
        assertEquals("Coro e orchestra in piazza.", details.event_description.text.toString())
        assertEquals("4.50 (2)", details.event_info_ratings_avg.text.toString())
        assertEquals(2, details.event_ratings.adapter!!.itemCount)
        details.event_info_phone_1.performClick()
        assertEquals("tel:0831111111", shadowOf(details).nextStartedActivity.dataString)
        assertEquals(View.GONE, details.event_info_phone_2.visibility)
        assertEquals(View.VISIBLE, launchDetails(4).event_warning.visibility)
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun onATabletTheScreenFloats() {
        val window = launchDetails(1).window.attributes
        assertEquals(app.resources.getDimensionPixelSize(R.dimen.floating_width), window.width)
        assertTrue(window.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
    }

    private fun send(details: DetailsActivity, name: String, text: String, rating: Float) {
        details.comment_name.setText(name)
        details.comment_text.setText(text)
        details.comment_rating_bar.rating = rating
        shadowOf(details).setCurrentFocus(details.comment_text)
        details.comment_send.performClick()
    }

    @Test
    fun aSentCommentHidesTheFormAndShowsAsOwn() {
        var details = launchDetails(2)
        send(details, "Ada Neri", "Da rivedere", 4f)
        waitFor { details.new_comment_container.visibility == View.GONE }
        assertTrue("Commento inviato" in details.window.decorView.texts())
        assertEquals(setOf("3"), editEventComments(app).first)

        getPrefs(app, "json").edit().putLong("json_timestamp", 1).commit()
        downloadJSON(app)
        details = launchDetails(2)
        assertEquals(View.GONE, details.new_comment_container.visibility)
        val name = details.event_ratings.rows().single().findViewById<TextView>(R.id.comment_name)
        assertEquals("Ada Neri", name.text.toString())
        assertEquals(Color.RED, name.currentTextColor)
        editEventComments(app, 1, 1)
        assertEquals(Color.WHITE, reboundRow(launchDetails(1).event_ratings).findViewById<TextView>(R.id.comment_name).currentTextColor)
    }

    @Test
    fun aCommentWithAnEmptyFieldIsNotSent() {
        val details = launchDetails(2)
        send(details, "Ada Neri", "", 4f)
        waitFor { "Compila nome e commento" in details.window.decorView.texts() }
        assertEquals(View.VISIBLE, details.new_comment_container.visibility)
        assertTrue(editEventComments(app).first.isEmpty())
    }

    @Test
    fun turningOnNotificationsStoresTheSubscriptionAndHidesTheItem() {
        shadowOf(launchDetails(1)).clickMenuItem(R.id.turn_on_notifications)
        assertEquals("Notifiche attivate", ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("1"), editEventSubsId(app))
        assertFalse(shadowOf(launchDetails(1)).optionsMenu.findItem(R.id.turn_on_notifications).isVisible)
    }

    @Test
    fun addToCalendarHandsTheEventsFields() {
        val details = launchDetails(1)
        shadowOf(details).clickMenuItem(R.id.add_to_calendar)
        val intent = shadowOf(details).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Concerto di Natale", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(storedEvent(1).data_ora_inizio, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals("Piazza dei Commestibili", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION))
        assertEquals("Coro e orchestra in piazza.", intent.getStringExtra(CalendarContract.Events.DESCRIPTION))
        assertEquals("0831111111", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))
    }

    @Test
    fun theBookingDialogShowsPricesAndSeats() {
        assertFalse(shadowOf(launchDetails(1)).optionsMenu.findItem(R.id.event_booking).isVisible)
        val details = launchDetails(3)
        shadowOf(details).clickMenuItem(R.id.event_booking)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertEquals(listOf("10.00€", "5.00€", "2.50€", "-"), dialog.customView!!.texts())
        dialog.getActionButton(DialogAction.NEUTRAL).performClick()
        assertEquals("https://tickets.example/sagra", shadowOf(details).nextStartedActivity.dataString)
    }
}
