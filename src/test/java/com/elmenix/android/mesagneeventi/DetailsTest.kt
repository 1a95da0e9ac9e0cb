package com.elmenix.android.mesagneeventi

import com.elmenix.android.mesagneeventi.utils.downloadJSON
import kotlinx.android.synthetic.main.activity_details.*
import org.junit.Assert.assertEquals
import org.junit.Test

class DetailsTest : AppTest() {
    @Test
    fun showsTitleAndLocation() {
        startServer()
        downloadJSON(app)
        val details = launchDetails(1)
        assertEquals("Concerto di Natale", details.event_title.text.toString())
        assertEquals("Luogo: Piazza dei Commestibili", details.event_info_location.text.toString())
    }
}
