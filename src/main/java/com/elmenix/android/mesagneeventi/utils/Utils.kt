/*
 * Groups small helpers for the UI: a connectivity check, a random accent colour, a date-range
 * filter for events and View visibility shortcuts. It also builds the about dialog and loads
 * images through Picasso with fallbacks. filterEvent takes the Triple returned by the range
 * functions: start, end and an optional title string resource.
 */
package com.elmenix.android.mesagneeventi.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.model.Evento
import com.squareup.picasso.Callback
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

fun internetOK(context: Context?) : Boolean {
    val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = connectivityManager.activeNetworkInfo
    // Also returns true while a network is still connecting.
    return  activeNetwork != null && activeNetwork.isConnectedOrConnecting
}


fun randomColor(): String {
    val colors = arrayListOf("#F44336","#673AB7","#3F51B5","#2196F3",
            "#03A9F4","#00BCD4", "#4CAF50","#FFC107",
            "#FF9800","#FF5722")
    // shuffled gives a shuffled copy, so each of the ten colours is equally likely to be first.
    return colors.shuffled()[0]
}


/**
 * Closed-interval overlap test. For the range 100..200, an event 150..300 passes by its start,
 * 50..150 by its end, 50..300 by spanning the range, and 250..300 fails. As a side effect, it sets
 * the activity title when both the resource and the activity are given.
 */
fun filterEvent(event: Evento, triple: Triple<Long, Long, Int?>, activity: Activity? = null) : Boolean {
    triple.apply {
        if (third != null && activity != null) activity.title = activity.getString(third!!)
        return first <= event.data_ora_inizio && second >= event.data_ora_inizio || // inizia nell'intervallo
                first <= event.data_ora_fine && second >= event.data_ora_fine || // finisce nell'intervallo
                event.data_ora_inizio < first && event.data_ora_fine > second //  inizia prima finisce dopo
    }
}

//visibility
fun View.hide() {
    // GONE also removes the view from layout, not only from sight.
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun makeAboutDialog(context: Context) {
    val dialog = MaterialDialog.Builder(context)
            .customView(R.layout.app_info, true)
            .title(R.string.app_info)
            .positiveText(android.R.string.ok)
            .neutralText(R.string.share_app)
            .onNeutral { _: MaterialDialog, _: DialogAction ->
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_app_))
                sendIntent.type = "text/html"
                context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_app)))
            }.build()
    // These views come from the app_info custom layout, so the lookup must follow build().
    val website = dialog.findViewById(R.id.website1)
    website.setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("http://institute.example"))) }
    val websiteOfficial = dialog.findViewById(R.id.website2)
    websiteOfficial.setOnClickListener { context.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("http://town.example/"))) }
    dialog.show()
}

fun ImageView.loadImage(url: String?, placeholder: Int = R.drawable.placeholder,
        circle:Boolean = false, fit:Boolean = true) {
    val img = this
    img.apply {
        // A null url becomes "0". Otherwise an extra query parameter taken from getTimestamp is
        // appended, with "?" or "&" chosen by whether a query exists. For example, "a.jpg" becomes
        // "a.jpg?extra=T" and "a.jpg?x=1" becomes "a.jpg?x=1&extra=T".
        val addressUrl: String = if(url == null) "0"
        else
            "$url${(
                if(url.contains("?")) "&extra=${getTimestamp(context)}"
                else "?extra=${getTimestamp(context)}")}"

        // Try the offline cache first, then the network, then the placeholder
        with(Picasso.with(context).load(addressUrl)) {
            if(fit) fit().centerCrop()
            if(circle) transform(CircleTransform())
            // The first attempt may read only Picasso's disk cache, not the network.
            networkPolicy(NetworkPolicy.OFFLINE)
            // Skipping the memory cache makes each call reload instead of reusing a bitmap held in
            // memory.
            memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            into(img, object : Callback{
                override fun onSuccess() {
                }

                override fun onError() {
                    // The retry has no network policy, so it may download the image.
                    with(Picasso.with(context).load(addressUrl)) {
                        if(fit) fit().centerCrop()
                        if(circle) transform(CircleTransform())
                        into(img, object : Callback{
                            override fun onSuccess() {
                            }

                            override fun onError() {
                                // Both attempts failed, so the placeholder resource is shown with
                                // the same fit and circle options.
                                with(Picasso.with(context).load(placeholder)) {
                                    if(fit) fit().centerCrop()
                                    if(circle) transform(CircleTransform())
                                    into(img)
                                }
                            }

                        })
                    }
                }

            })
        }

    }

}

fun log(message: Any?): Int? {
    return null
}
