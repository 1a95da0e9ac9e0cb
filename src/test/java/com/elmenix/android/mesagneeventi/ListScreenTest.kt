package com.elmenix.android.mesagneeventi

import android.content.Intent
import android.os.Looper
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.fragment.ListFragment
import com.elmenix.android.mesagneeventi.utils.caricaDate
import com.elmenix.android.mesagneeventi.utils.dates
import com.elmenix.android.mesagneeventi.utils.downloadJSON
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.Calendar

class ListScreenTest : AppTest() {
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    private fun tap(vararg ids: Int) = ids.forEach { dialog().customView!!.findViewById<android.view.View>(it).performClick() }

    @Test
    fun searchFiltersByCategoryAndTimeAndRemoveRestoresToday() {
        startServer()
        val main = launchMain()
        listed(main)
        shadowOf(main).clickMenuItem(R.id.search)
        tap(R.id.category_food_festivals, R.id.filter_time_tomorrow)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(listOf("Sagra della frisella"), listed(main))
        assertEquals("Eventi di domani", main.title)

        // a second tap on a range deselects it
        shadowOf(main).clickMenuItem(R.id.search)
        tap(R.id.category_sport, R.id.filter_time_tomorrow, R.id.filter_time_tomorrow)
        dialog().getActionButton(DialogAction.POSITIVE).performClick()
        assertEquals(listOf("Torneo di calcetto"), listed(main))

        shadowOf(main).clickMenuItem(R.id.search)
        tap(R.id.filter_remove)
        assertEquals(3, listed(main).size)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun aboutDialogOpensFromBothScreens() {
        startServer()
        val main = launchMain()
        shadowOf(main).clickMenuItem(R.id.app_info)
        val about = dialog()
        about.customView!!.findViewById<android.view.View>(R.id.website1).performClick()
        assertEquals("http://institute.example", shadowOf(main).nextStartedActivity.dataString)
        about.getActionButton(DialogAction.NEUTRAL).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).nextStartedActivity.action)

        main.navigation.selectedItemId = R.id.navigation_notifications
        waitFor { main.title == "Notifiche" }
        shadowOf(main).clickMenuItem(R.id.app_info)
        assertNotSame(about, dialog())
    }

    @Test
    fun aListHandedOverFromTheCalendarShowsOnceUnfiltered() {
        startServer()
        downloadJSON(app)
        ListFragment.eventi = listOf(storedEvent(6))
        ListFragment.fromCalendar = true
        assertEquals(listOf("Torneo di calcetto"), listed(launchMain()))
        assertFalse(ListFragment.fromCalendar)
    }

    @Test
    fun caricaDateFillsTheDaysWithEvents() {
        startServer()
        downloadJSON(app)
        dates.clear()
        caricaDate(app)
        val days = (0..4).map { Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, it) } }
            .map { CalendarDay.from(it) in dates }
        assertEquals(listOf(true, true, false, true, false), days)
    }

    @Test
    fun aFilmsOwnPosterComesFirst() {
        startServer { eventi -> eventi[1].asJsonObject.addProperty("immagine_poster", "/locandina.jpg") }
        Picasso.with(app).isLoggingEnabled = true
        listed(launchMain())
        waitFor { ShadowLog.getLogsForTag("Picasso").any { "app_data/locandina.jpg" in it.msg } }
    }

    @Test
    fun leavingAScreenBeforeItsLoadEndsDropsItsResult() {
        startServer()
        val main = launchMain()
        listed(main)
        // Each screen's load hands its result to the main looper, which runs it only after the
        // screen has been left.
        for (screen in listOf(R.id.navigation_notifications, R.id.navigation_events, R.id.navigation_notifications)) {
            main.navigation.selectedItemId = screen
            main.supportFragmentManager.executePendingTransactions()
            Thread.sleep(500)
        }
        shadowOf(Looper.getMainLooper()).idle()
        waitFor { main.findViewById<android.view.View>(R.id.empty_view).visibility == android.view.View.VISIBLE }
    }
}
