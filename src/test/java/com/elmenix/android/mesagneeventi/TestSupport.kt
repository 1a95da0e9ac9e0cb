package com.elmenix.android.mesagneeventi

import android.content.Intent
import android.os.Looper
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elmenix.android.mesagneeventi.activity.DetailsActivity
import com.elmenix.android.mesagneeventi.activity.MainActivity
import com.elmenix.android.mesagneeventi.model.Evento
import androidx.recyclerview.widget.RecyclerView
import com.elmenix.android.mesagneeventi.utils.rangeToday
import com.elmenix.android.mesagneeventi.utils.readJSON
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import eventsserver.EventsServer
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URI

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    private var server: EventsServer? = null

    /**
     * Serves stubs/server/eventi.json through the stand-in, its first day moved to today, on the
     * port that R.string.server_url names; [edit] may change the events first.
     */
    fun startServer(edit: (JsonArray) -> Unit = {}) {
        server?.stop()
        val doc = JsonParser.parseString(File("stubs/server/eventi.json").readText()).asJsonObject
        val eventi = doc.getAsJsonArray("eventi").map { it.asJsonObject }
        val day0 = eventi.minOf { it["data_ora_inizio"].asLong } / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS
        val shift = rangeToday().first - day0
        eventi.forEach { e -> listOf("data_ora_inizio", "data_ora_fine").forEach { e.addProperty(it, e[it].asLong + shift) } }
        edit(doc.getAsJsonArray("eventi"))
        val file = File.createTempFile("eventi", ".json").apply { deleteOnExit(); writeText(doc.toString()) }
        file.setLastModified(System.currentTimeMillis() - 60_000)
        server = EventsServer(file, URI(app.getString(R.string.server_url)).port)
    }

    @After
    fun stopServer() {
        server?.stop()
        server = null
    }

    fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Opens the details of a stored event as a tap on its row does. */
    fun launchDetails(id: Int): DetailsActivity = Robolectric.buildActivity(DetailsActivity::class.java,
        Intent(app, DetailsActivity::class.java).putExtra("event", storedEvent(id))).setup().get()

    fun storedEvent(id: Int): Evento = readJSON(app).first { it._id == id }

    /** The titles of the rows the list screen shows, once it shows some. */
    fun listed(main: MainActivity): List<String> {
        val list = main.findViewById<RecyclerView>(R.id.list_eventi)
        waitFor { list.adapter!!.itemCount > 0 }
        return list.rows().map { it.findViewById<TextView>(R.id.event_title).text.toString() }
    }
}

/** Runs the main looper until [condition] holds, for up to ten seconds. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Lays the list out on a tall area and gives its rows. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 480, 4000)
    return (0 until childCount).map { getChildAt(it) }
}

/** The texts of the shown TextViews under this view. */
fun View.texts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString())
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}
