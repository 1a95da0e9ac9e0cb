package com.elmenix.android.mesagneeventi

import android.net.ConnectivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {
    private val today = listOf("Concerto di Natale", "La pellicola", "Corteo storico")

    @Test
    fun startListsTodaysEventsFromTheServer() {
        startServer()
        val main = launchMain()
        assertEquals(today, listed(main))
        assertEquals("Eventi di oggi", main.title)
    }

    @Test
    fun aLoadWithNoChangeKeepsTheStoredList() {
        startServer()
        listed(launchMain())
        startServer { eventi -> eventi.add(eventi[0].deepCopy().apply { asJsonObject.addProperty("_id", 9) }) }
        assertEquals(today, listed(launchMain()))
    }

    @Test
    fun withNoConnectionTheStoredListShows() {
        startServer()
        listed(launchMain())
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val main = launchMain()
        assertEquals(today, listed(main))
        waitFor { "Nessuna connessione" in main.window.decorView.texts() }
    }
}
