/*
 * Shows the details of one event that arrives as the serializable extra "event", and closes at
 * once if it is missing. onCreate stores the event in evento, sizes the window or toolbar, loads
 * the header image, wires the collapsing title and then calls populateViews to fill every section.
 * seFilm is the shared switch: each caller passes one branch for a film listed under the current
 * language and one for a plain event. The options menu reads the same event to hide the
 * subscription and booking items and to act on the calendar, notification and booking choices.
 */
package com.elmenix.android.mesagneeventi.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.Evento
import com.elmenix.android.mesagneeventi.model.Film
import com.elmenix.android.mesagneeventi.rv.CastListAdapter
import com.elmenix.android.mesagneeventi.rv.CommentListAdapter
import com.elmenix.android.mesagneeventi.utils.editEventComments
import com.elmenix.android.mesagneeventi.utils.editEventSubsId
import com.elmenix.android.mesagneeventi.utils.hide
import com.elmenix.android.mesagneeventi.utils.loadImage
import com.elmenix.android.mesagneeventi.utils.log
import com.elmenix.android.mesagneeventi.utils.parseDate
import com.elmenix.android.mesagneeventi.utils.show
import com.github.kittinunf.fuel.httpPut
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.activity_details.*
import org.jetbrains.anko.ctx
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Locale

class DetailsActivity : AppCompatActivity() {

    /**
     * Set only in onCreate. The other methods use !! on it because onCreate finishes the activity
     * before any setup when it is null.
     */
    var evento: Evento? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_details)

        // A missing extras bundle or a missing key yields null. A value of another type makes the
        // cast throw instead.
        evento = intent?.extras?.getSerializable("event") as Evento?
        if (evento == null) {
            // Returning here keeps the toolbar setup and populateViews from running without an
            // event.
            finish()
            return
        }

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationIcon(R.drawable.ic_close)

        // On phones the lambda pushes the toolbar below the status bar. On tablets setFloating
        // resizes the window instead and skips the lambda.
        setFloating(toolbar, R.string.title_notifications) {
            // The platform dimension is looked up by name; an id of 0 means it was not found, so
            // the margin falls back to 0.
            val resourceId =
                resources.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0

            val params = toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams
            params.topMargin = height
            toolbar.layoutParams = params
        }

        // The header shows the film backdrop when film info exists for the current language,
        // otherwise the event's alternative image path appended to the fixed base address.
        seFilm(
            vero = { film ->
                val poster = findViewById<ImageView>(R.id.poster)
                poster.loadImage("${Film.IMAGE}${film.backdrop_path}")
            },
            falso = { evento ->
                val poster = findViewById<ImageView>(R.id.poster)
                poster.loadImage("http://www.municipality.example/app_images${evento.immagine_alternativa}")
            }
        )

        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            var scrollRange = -1
            var isShow = true

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // The scroll range is cached on the first callback and reused for all later
                // offsets.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // The offset runs from 0 when expanded down to minus the range when fully
                // collapsed. With a range of 400, an offset of -400 sums to 0 and shows the event
                // name. Any other offset clears the title once, and isShow stops repeated resets.
                if (scrollRange + verticalOffset == 0) {
                    collapsing_toolbar.title = evento?.nome
                    isShow = true
                } else if (isShow) {
                    collapsing_toolbar.title = " "
                    isShow = false
                }
            }
        })

        populateViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        this.menuInflater.inflate(R.menu.details_menu, menu)
        // Called with only a context, editEventSubsId returns the stored ids. The event's id is
        // checked as a string, so a subscribed event hides the turn-on item.
        if (evento?._id.toString() in editEventSubsId(ctx))
            menu?.findItem(R.id.turn_on_notifications)?.isVisible = false

        // The booking item appears only for events flagged prenotabile.
        if (!evento!!.prenotabile)
            menu?.findItem(R.id.event_booking)?.isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.turn_on_notifications -> {
                // Passing the event id as value stores it, so the next menu build hides this item.
                editEventSubsId(ctx, value = evento?._id)
                Toast.makeText(ctx, R.string.notifications_on, Toast.LENGTH_SHORT).show()
            }
            R.id.add_to_calendar -> {
                // The calendar insert carries the start time, name, the description for the
                // current language and the location. A phone extra is added only when telefono1 is
                // not null.
                val addEvent = Intent(Intent.ACTION_INSERT).apply {
                    data = CalendarContract.Events.CONTENT_URI
                    putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, evento?.data_ora_inizio)
                    putExtra(CalendarContract.Events.TITLE, evento?.nome)
                    putExtra(
                        CalendarContract.Events.DESCRIPTION,
                        evento?.descrizione?.get(getString(R.string.lang))
                    )
                    putExtra(CalendarContract.Events.EVENT_LOCATION, evento?.locazione)
                    evento?.telefono1?.let { putExtra(Intent.EXTRA_PHONE_NUMBER, it) }
                }
                startActivity(addEvent)
            }
            R.id.event_booking -> {
                // The website button is added only when prenotazione_url is not null, and it opens
                // that address with ACTION_VIEW.
                MaterialDialog.Builder(this).apply {
                    title(R.string.book_tickets)
                    theme(Theme.LIGHT)
                    customView(R.layout.tickets_details, true)
                    positiveText(android.R.string.ok)
                    evento?.prenotazione_url?.let {
                        neutralText(R.string.open_website)
                        onNeutral(MaterialDialog.SingleButtonCallback { _, _ ->
                            val goWebsite = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(it)
                            }
                            startActivity(goWebsite)
                        })
                    }
                }.build().apply {
                    // Each price is formatted with two decimals in the default locale, then a
                    // fixed character is appended. For example, 7.5 becomes "7.50", or "7,50" in
                    // an Italian locale.
                    customView?.findViewById<TextView>(R.id.price_ticket)?.text =
                        "${String.format("%.2f", evento?.prezzo_adulti)}${0x20AC.toChar()}"
                    customView?.findViewById<TextView>(R.id.price_ticket_reduced)?.text =
                        "${String.format("%.2f", evento?.prezzo_bambini)}${0x20AC.toChar()}"
                    customView?.findViewById<TextView>(R.id.price_ticket_extra)?.text =
                        "${String.format("%.2f", evento?.prezzo_extra)}${0x20AC.toChar()}"
                    // A total of 0 seats is shown as "-" rather than a number.
                    customView?.findViewById<TextView>(R.id.total_seats)?.text =
                        if (evento?.posti_tot == 0) "-" else
                            evento?.posti_tot.toString()
                }.show()
            }
        }

        // Returning true marks every item as handled, including ids not listed above.
        return true
    }

    /**
     * Because vero returns Unit, which is never null, the Elvis branch runs only when there is no
     * film info for the current language.
     */
    private fun seFilm(vero: (Film) -> Unit, falso: (Evento) -> Unit) {
        evento?.film_info?.get(getString(R.string.lang))?.let(vero) ?:
        falso(evento!!)
    }

    private fun populateViews() {
        // This resource value is the key for both the localized descriptions and film_info.
        val lang = getString(R.string.lang)

        event_title.text = evento?.nome
        event_main_info.text = evento?.categoria
        event_start_time.text = getString(
            R.string.event_info_timetables_start,
            parseDate(evento!!.data_ora_inizio)
        )

        // The end row is shown only when the end differs from the start; equal times hide it.
        if (evento?.data_ora_inizio != evento?.data_ora_fine)
            event_end_time.text = getString(
                R.string.event_info_timetables_end,
                parseDate(evento!!.data_ora_fine)
            )
        else event_end_time.hide()

        event_info_location.text =
            getString(R.string.event_info_location_detail, evento?.locazione)

        // The film branch fills the poster, trailer, description, cast and extra info. The event
        // branch handles the event's own images and description and always hides the cast section.
        seFilm(
            vero = { film ->
                event_film_poster.loadImage(
                    "${Film.SMALL_IMAGE}${film.poster_path}",
                    fit = false
                )
                film.video?.let { video ->
                    event_trailer.apply {
                        // The trailer button becomes visible only when the film has a video
                        // address, which is opened with ACTION_VIEW.
                        show()
                        setOnClickListener {
                            val goTrailer = Intent(Intent.ACTION_VIEW).apply {
                                data = Uri.parse(video)
                            }
                            startActivity(goTrailer)
                        }
                    }
                }

                event_description.text = "${evento?.descrizione?.get(lang) ?: ""}\n${film.overview}"

                if (film.cast.isEmpty())
                    event_film_cast_container.hide()
                else event_film_cast.adapter = CastListAdapter(film.cast)

                event_main_info.append(
                    " &bull; " + film.releaseDate() + " " +
                            "&bull; " + film.genres + " " + film.isAdult()
                )
            },
            falso = { evento ->
                if (evento.immagine_poster == null) {
                    // With no event poster, the overlay top is set to 0 so the scrolling content
                    // no longer overlaps the app bar.
                    event_film_poster.hide()
                    ((view_NestedScrollView.layoutParams as CoordinatorLayout.LayoutParams)
                        .behavior as AppBarLayout.ScrollingViewBehavior)
                        .setOverlayTop(0)
                    (event_film_title_container.layoutParams as LinearLayout.LayoutParams)
                        .apply {
                            // Margins on LayoutParams are raw pixels, not dp.
                            topMargin = 16
                        }.let { event_film_title_container.layoutParams = it }
                    (event_film_title_container.layoutParams as LinearLayout.LayoutParams)
                        .apply {
                            topMargin = 56
                            bottomMargin = 56
                        }
                } else {
                    // The card shows the event poster unscaled; it is loaded with fit set to
                    // false.
                    event_film_poster.loadImage(
                        "http://www.municipality.example/app_images${evento.immagine_poster}",
                        fit = false
                    )
                    // Without an alternative image the header shows the poster as well, because
                    // the earlier header load used immagine_alternativa.
                    if (evento.immagine_alternativa == null)
                        poster.loadImage(
                            "http://www.municipality.example/app_images" +
                                    evento.immagine_poster
                        )
                }

                if (evento.descrizione?.get(lang).isNullOrBlank())
                    event_description_parent.hide()
                else event_description.text = evento.descrizione?.get(lang)

                event_film_cast_container.hide()
            }
        )

        // This must stay after seFilm, because the film branch appends "&bull;" entities that only
        // render as bullets once the text is parsed as HTML.
        event_main_info.text = Html.fromHtml(event_main_info.text.toString())

        // The warning view is shown only when annullato is set.
        if (evento!!.annullato)
            event_warning.show()

        // The whole contacts block is hidden only when both numbers are null; each phone row is
        // also hidden on its own.
        if (evento?.telefono1 == null && evento?.telefono2 == null)
            event_info_contacts.hide()
        if (evento?.telefono1 == null)
            event_info_phone_1.hide()
        else event_info_phone_1.text = evento?.telefono1
        if (evento?.telefono2 == null)
            event_info_phone_2.hide()
        else event_info_phone_2.text = evento?.telefono2

        // The number is read from the button text at click time, and ACTION_DIAL opens the dialer
        // without placing a call.
        listOf(event_info_phone_1, event_info_phone_2).forEach { button ->
            button.setOnClickListener {
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${button.text}")))
            }
        }

        // With rifiuta_commenti set, the whole ratings section is hidden, including the comment
        // form.
        if (evento!!.rifiuta_commenti)
            event_info_ratings.hide()
        else {
            // Missing comment data counts as an average of 0 with 0 votes. When both are zero the
            // summary is hidden. An average of 4.333 with 3 votes shows "4.33 (3)".
            val ratingAvg = evento?.commenti?.media ?: 0F
            val howRates = evento?.commenti?.totale ?: 0
            if (ratingAvg == 0F && howRates == 0)
                event_info_ratings_info.hide()
            else {
                event_info_ratings_avg_bar.rating = ratingAvg
                event_info_ratings_avg.text =
                    "${String.format("%.2f", ratingAvg)} ($howRates)"
            }

            event_ratings.apply {
                // Vertical scrolling is turned off so the comment list scrolls together with the
                // enclosing scroll view.
                layoutManager = object: LinearLayoutManager(applicationContext) {
                    override fun canScrollVertically(): Boolean = false
                }
                adapter = CommentListAdapter(evento?.commenti?.elenco ?: listOf())
            }

            // When commentato returns true the form is hidden and no send listener is attached.
            if (evento!!.commentato(ctx)) {
                new_comment_container.hide()
            }
            else comment_send.setOnClickListener {
                val name = comment_name.text.toString()
                val comment = comment_text.text.toString()
                // The length limits of 500 and 2500 characters are checked before emptiness, and a
                // rating of 0 is rejected last.
                if (name.count() > 500 || comment.count() > 2500) {
                    Snackbar.make(comment_name, R.string.text_fields_large, Snackbar.LENGTH_LONG)
                        .show()
                    return@setOnClickListener
                }
                if (name.isEmpty() || comment.isEmpty()) {
                    Snackbar.make(comment_name, R.string.text_fields_empty, Snackbar.LENGTH_LONG)
                        .show()
                    return@setOnClickListener
                }
                if (comment_rating_bar.rating == 0F) {
                    Snackbar.make(comment_name, R.string.no_rating, Snackbar.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
                // The PUT runs off the main thread. The rating is truncated to an Int, so 3.5
                // becomes 3, and lingua is the display name of the default locale's language.
                doAsync {
                    val (_, response, result) = "/commenti.php".httpPut(listOf(
                        "nome_cognome" to name,
                        "testo" to comment,
                        "id" to evento?._id,
                        "voto" to comment_rating_bar.rating.toInt(),
                        "lingua" to Locale.getDefault().displayLanguage
                    )).responseString()
                    log(response)
                    uiThread {
                        // Only status 201 counts as success. The body is parsed as an integer and
                        // passed to editEventComments together with the event id, and the form is
                        // hidden.
                        if (response.statusCode == 201) {
                            new_comment_container.hide()
                            editEventComments(ctx, result.component1()?.toInt(), evento?._id)
                            Snackbar.make(comment_name, R.string.comment_sent,
                                Snackbar.LENGTH_LONG).show()
                        } else
                            Snackbar.make(comment_name, R.string.error,
                                Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun setFloating(toolbar: Toolbar, title: Int, notTablet: () -> Unit) {
        // The isTablet boolean resource decides the layout. Phones run notTablet and keep the
        // normal full-screen window.
        if (!resources.getBoolean(R.bool.isTablet)) {
            notTablet()
            return
        }

        // On tablets the window is resized to the floating dimensions and dims the activity behind
        // it by 0.7.
        window.attributes = window.attributes.apply {
            height = resources.getDimensionPixelSize(R.dimen.floating_height)
            width = resources.getDimensionPixelSize(R.dimen.floating_width)
            alpha = 1.0f
            dimAmount = 0.7f
            flags = flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        }

        // A title of 0 leaves the toolbar title unchanged.
        if (title != 0) {
            toolbar.setTitle(title)
        }

        // Touching outside the floating window finishes the activity.
        setFinishOnTouchOutside(true)
    }
}
