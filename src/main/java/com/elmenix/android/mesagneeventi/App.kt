package com.elmenix.android.mesagneeventi

import android.app.Application
import com.github.kittinunf.fuel.core.FuelManager

/**
 * Points the relative Fuel paths ("/json.php", "/commenti.php") at the events server named by
 * R.string.server_url.
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        FuelManager.instance.basePath = getString(R.string.server_url)
    }
}
