package com.elmenix.android.mesagneeventi

import android.content.Intent
import android.net.ConnectivityManager
import com.elmenix.android.mesagneeventi.service.BootReceiver
import com.elmenix.android.mesagneeventi.utils.downloadJSON
import com.elmenix.android.mesagneeventi.utils.readJSON
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetSocketAddress
import java.net.URI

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
    fun theBootReceiverIsRegistered() {
        val receivers = app.packageManager.queryBroadcastReceivers(Intent(Intent.ACTION_BOOT_COMPLETED), 0)
        assertEquals(listOf(BootReceiver::class.java.name), receivers.map { it.activityInfo.name })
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

    @Test
    fun anErrorStatusOrAnHtmlPageIsNotStored() {
        for ((status, body) in listOf(500 to "[]", 200 to "<!DOCTYPE html><html></html>")) {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", URI(app.getString(R.string.server_url)).port), 0)
            server.createContext("/json.php") {
                it.sendResponseHeaders(status, body.length.toLong())
                it.responseBody.use { out -> out.write(body.toByteArray()) }
            }
            server.start()
            ShadowToast.reset()
            try {
                assertFalse(downloadJSON(app))
            } finally {
                server.stop(0)
            }
            assertEquals("Problema con il server", ShadowToast.getTextOfLatestToast())
            assertTrue(readJSON(app).isEmpty())
        }
    }
}
